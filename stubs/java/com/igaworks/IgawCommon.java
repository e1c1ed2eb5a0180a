package com.igaworks;

import android.content.Context;

/**
 * Stand-in of the AdBrix tracking service's client (not the real SDK or service): it keeps the
 * count of the sessions it is told of on this device and sends nothing.
 */
public class IgawCommon {
	private static int openSessions = 0;

	public static void startApplication(Context context) {
	}

	public static void startSession(Context context) {
		openSessions++;
	}

	public static void endSession() {
		if (openSessions > 0) openSessions--;
	}

	public static int getOpenSessions() {
		return openSessions;
	}
}
