package com.fsn.cauly.mraview;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Stand-in of the Cauly SDK's in-app browser (not the real SDK): the item's landing page in a
 * full-screen dialog.
 */
public class EmbeddedBrowser {
	final Activity activity;

	public EmbeddedBrowser(Activity activity) {
		this.activity = activity;
	}

	public void show(AdContext context, AdItem item, int mode) {
		open(context, item, mode);
	}

	public void open(AdContext context, AdItem item, int mode) {
		WebView web = new WebView(activity);
		web.setWebViewClient(new WebViewClient());
		HashMap<String, String> headers = new HashMap<String, String>();
		if (item.referer != null) {
			headers.put("Referer", item.referer);
		}
		web.loadUrl(item.landingUrl, headers);
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
		dialog.setContentView(web);
		dialog.show();
	}
}
