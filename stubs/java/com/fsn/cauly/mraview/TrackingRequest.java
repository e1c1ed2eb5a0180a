package com.fsn.cauly.mraview;

import android.net.Uri;

/**
 * Stand-in of the Cauly SDK's tracking request (not the real SDK): reports an action of an ad
 * to the ad server.
 */
public class TrackingRequest extends BackgroundTask {
	public TrackingRequest(AdContext context, String action, String id, String code) {
		query = "track?app_code=" + context.appCode + "&action=" + action + "&id=" + id + "&code=" + Uri.encode(code);
	}
}
