/*
 * Callbacks come in six success and failure pairs, one pair per request. Some carry the result
 * string or an int code, and the interface does not define what those values mean.
 */
package com.dalritra.adPromotion;

/**
 * Results of adPromotionAct's requests; its caller hands one in with setAdPromotionListener.
 */
public interface IAdPromotionListener {
	void onRegisterPPISuccess();
	void onRegisterPPIFailure();
	void onRequestRewardListSuccess(String result);
	void onRequestRewardListFailure(String result);
	void onRequestAdWebSuccess();
	void onRequestAdWebFailure(int code);
	void onRequestEndRewardSuccess();
	void onRequestEndRewardFailure(int code);
	void onRequestIsPlayedAppSuccess(int code);
	void onRequestIsPlayedAppFailure();
	void onRegisterRewardSuccess();
	void onRegisterRewardFailure(int code);
}
