package com.fsn.cauly.mraview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in of the Cauly SDK's intent launcher (not the real SDK): opens an ad's link.
 */
public class IntentLauncher {
	/** Throws when nothing can open the link. */
	public static void launch(Activity activity, AdItem item, String url, String referer) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean openUrl(Context context, AdItem item, String url, String referer) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static void openYoutube(Activity activity, String url, String referer) {
		openUrl(activity, null, url, referer);
	}

	public static boolean openBrowser(Activity activity, AdItem item, String url, String referer) {
		return openUrl(activity, item, url, referer);
	}
}
