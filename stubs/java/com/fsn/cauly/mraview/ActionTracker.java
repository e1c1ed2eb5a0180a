package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's action tracker (not the real SDK): sends the action and its
 * parameters as a TrackingRequest.
 */
public class ActionTracker {
	public static void track(AdContext context, AdItem item, String action, String params) {
		new TrackingRequest(context, action, item.adId, params).send();
	}
}
