package com.dalritra.gof2d.http;

/**
 * Events of the app's web views (GLWebView, GofWebDialog, GLMonWebView, GLMultiWebView).
 */
public interface IWebViewListener {
	void onPageLoadStart(String url);
	void onPageLoadFinish(String url);
	boolean onPageError(String url, int errorcode, String message);
	/** True when the listener handled the URL and the web view must not load it. */
	boolean onShouldStartLoad(String url);
	/**
	 * Called once the view is gone; null unless a page closed it with a value.
	 */
	void onDismiss(String dismiss_value);
	int onJavaScriptCall(String functionName, String arg);
}
