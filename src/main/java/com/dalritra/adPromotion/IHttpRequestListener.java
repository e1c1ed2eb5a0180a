package com.dalritra.adPromotion;

/**
 * Set on an HttpRequestThread, and its callback runs on the UI thread.
 */
public interface IHttpRequestListener {
	/** The trimmed body of the reply, or "Errorcode:-3" when the request failed. */
	void onResponse(String result);
}
