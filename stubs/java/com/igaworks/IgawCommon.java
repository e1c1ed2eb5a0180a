package com.igaworks;

import android.content.Context;

/**
 * Stand-in of the AdBrix tracking service's client (not the real SDK or service): it keeps the
 * app's start and the sessions it is told of on this device and sends nothing.
 */
public class IgawCommon {
	private static Context appContext = null;
	private static int openSessions = 0;

	public static void startApplication(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void startSession(Context context) {
		openSessions++;
	}

	public static void endSession() {
		if (openSessions > 0) openSessions--;
	}

	public static boolean isStarted() {
		return appContext != null;
	}

	public static int getOpenSessions() {
		return openSessions;
	}
}
