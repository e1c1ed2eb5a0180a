package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;

import com.fsn.cauly.mraview.IntentLauncher;

/**
 * Stand-in of the Cauly SDK's web page launcher (not the real SDK): opens the page in the browser.
 */
public class WebLauncher {
	public static void openUrl(Context context, String url) {
		IntentLauncher.openUrl(context, null, url, null);
	}
}
