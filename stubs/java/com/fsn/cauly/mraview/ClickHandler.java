package com.fsn.cauly.mraview;

import android.content.Context;

/**
 * Stand-in of the Cauly SDK's offer click handler (not the real SDK): reports the click and
 * opens the offer's link.
 */
public class ClickHandler {
	final Context context;

	public ClickHandler(Context context) {
		this.context = context;
	}

	public void handleClick(AdContext adContext, AdItem item, int source) {
		new AdClickRequest(adContext, item.adId, "offerwall").execute();
		IntentLauncher.openUrl(context, item, item.linkUrl, null);
	}
}
