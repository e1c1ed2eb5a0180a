/*
 * Callbacks CaulySquareCloseAd makes for a load result, a load failure and the ad closing; each
 * passes the instance it concerns.
 */
package com.fsn.cauly;

public interface CaulySquareCloseAdListener {
	void onReceiveCloseAd(CaulySquareCloseAd adView, boolean isSuccess);
	void onFailedToReceiveCloseAd(CaulySquareCloseAd adView, int errorCode, String errorMsg);
	void onClosedCloseAd(CaulySquareCloseAd adView);
}
