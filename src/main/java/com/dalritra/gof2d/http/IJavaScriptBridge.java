package com.dalritra.gof2d.http;

/**
 * What a page's window.android calls reach, through GofJavaScriptBridge.
 */
public interface IJavaScriptBridge {
	/**
	 * Both are called on the script bridge's thread, not the UI thread.
	 */
	void jsOnClose(String closeArg);
	void jsCallAppMethod(String method, String params);
}
