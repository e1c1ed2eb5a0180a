package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's expand tracker (not the real SDK).
 */
public class ExpandTracker {
	public static void track(AdContext context, AdItem item, String action) {
		ActionTracker.track(context, item, action, null);
	}
}
