/*
 * Exposes two methods to JavaScript in an Android WebView, forwarding each call and its strings to
 * the IJavaScriptBridge listener, or ignoring it when the listener is null.
 */
package com.dalritra.gof2d.http;

import android.webkit.JavascriptInterface;

public class GofJavaScriptBridge {

	IJavaScriptBridge mListener;

	public GofJavaScriptBridge(IJavaScriptBridge listener) {
		super();
		mListener = listener;
	}
	
	@JavascriptInterface
	public void jsOnClose(String closeArg) {
		if (mListener != null) mListener.jsOnClose(closeArg);
	}
	@JavascriptInterface
	public void jsCallAppMethod(String method, String params) {
		if (mListener != null) mListener.jsCallAppMethod(method, params);
	}
}
