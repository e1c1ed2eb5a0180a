package com.dalritra.gof2d.http;

import android.webkit.JavascriptInterface;

/**
 * Forwards page calls to the registered listener; calls are dropped when it is null.
 */
public class GofJavaScriptBridge {

	IJavaScriptBridge mListener;

	public GofJavaScriptBridge(IJavaScriptBridge listener) {
		super();
		mListener = listener;
	}
	
	@JavascriptInterface
	public void jsOnClose(String urlStr) {
		if (mListener != null) mListener.jsOnClose(urlStr);
	}
	@JavascriptInterface
	public void jsCallAppMethod(String jsonArrayStr, String pakageName) {
		if (mListener != null) mListener.jsCallAppMethod(jsonArrayStr, pakageName);
	}
}
