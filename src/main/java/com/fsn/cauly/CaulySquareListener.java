/*
 * Callbacks that CaulySquare passes on from its proxies: the offer list, the offer status, the
 * offerwall and offer details opening and closing, and whether the offerwall is new. items is null
 * when the list response failed or could not be parsed.
 */
package com.fsn.cauly;

import java.util.ArrayList;

public interface CaulySquareListener {
	void onOfferListReceived(int retCode, String retmsg, ArrayList<CaulySquareAd> items);
	void onOfferStatusReceived(int retCode, String retMsg);
	void onOpenOfferwall();
	void onCloseOfferwall(int retCode, String retMsg);
	void onOpenOfferDetails();
	void onCloseOfferDetails(int retCode, String retMsg);
	void onIsNewOfferwall(boolean isNew);
	
}
