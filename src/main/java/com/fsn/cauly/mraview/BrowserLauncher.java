/*
 * Runnable, posted to the UI thread by MraContentView, that opens the content view's current ad
 * item in an embedded browser on the given activity.
 */
package com.fsn.cauly.mraview;

import android.app.Activity;

class BrowserLauncher implements  Runnable {

	final MraContentView contentView;
	final Activity activity;

	BrowserLauncher(MraContentView contentView, Activity activity) {
		this.contentView = contentView;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		EmbeddedBrowser performer = new EmbeddedBrowser(activity);
		performer.show(contentView.adContext, contentView.adItem, 1);
	}
}
