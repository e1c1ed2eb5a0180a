package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in of the AdPOPcorn SDK's click tracker: the ad server is not rebuilt, so each event is
 * written to logcat under the tag ClickTracker.
 */
public class ClickTracker {
	private static final ClickTracker instance = new ClickTracker();

	public static ClickTracker getInstance(Context context) {
		return instance;
	}

	public void trackEvent(String action, String label) {
		Log.i("ClickTracker", action + " " + label);
	}
}
