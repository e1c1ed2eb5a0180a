package com.fsn.cauly;

/**
 * Stand-in of the Cauly SDK's display ad listener (not the real SDK), the twin of
 * CaulySquareCloseAdListener.
 */
public interface CaulySquareDisplayAdListener {
	void onReceiveDisplayAd(CaulySquareDisplayAd ad, boolean isSuccess);
	void onFailedToReceiveDisplayAd(CaulySquareDisplayAd ad, int errorCode, String errorMsg);
	void onClosedDisplayAd(CaulySquareDisplayAd ad);
}
