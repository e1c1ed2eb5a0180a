package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's event reporter (not the real SDK).
 */
public class EventReporter {
	public static void report(AdContext context, AdItem item, String action) {
		ActionTracker.track(context, item, action, null);
	}
}
