package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fsn.cauly.mraview.AdConfig;
import com.fsn.cauly.mraview.AdContext;
import com.fsn.cauly.mraview.AdItem;
import com.fsn.cauly.mraview.IntentLauncher;

/**
 * Stand-in of the Cauly SDK's MRAID web view (not the real SDK): loads the ad's page, reports
 * its load, links and errors to the listener, and gives the page a small "mraid" bridge (open,
 * event, close).
 */
public class BDMRAView extends WebView {
	final AdItem item;
	MraViewListener listener;
	MraAdListener adListener;
	AdContext adContext;

	public BDMRAView(Context context, AdItem item, int initScale, AdConfig config) {
		super(context);
		this.item = item;
		if (initScale > 0) {
			setInitialScale(initScale);
		}
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "mraid");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished();
				listener.onReady();
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return listener.openEmbedBrowser(url, view.getUrl()) || listener.openEmbedUrl(url, BDMRAView.this.item.readyPe);
			}

			@Override
			public void onReceivedError(WebView view, int code, String description, String url) {
				listener.onError(code, description);
			}
		});
	}

	public void init(MraHandler handler, AdContext context) {
		adContext = context;
	}

	public void setAdListener(MraAdListener adListener, AdContext context) {
		this.adListener = adListener;
		adContext = context;
	}

	public void setListener(MraViewListener listener) {
		this.listener = listener;
	}

	/** 1: a store or intent link, opened here (a click); 0: for the embedded browser. */
	public int handleUrl(String url) {
		if (url.startsWith("market:") || url.startsWith("intent:")) {
			IntentLauncher.openUrl(getContext(), item, url, null);
			return 1;
		}
		return 0;
	}

	public void stop() {
		stopLoading();
	}

	@JavascriptInterface
	public void open(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!listener.openExternal(url)) {
					listener.openUrl(url);
				}
			}
		});
	}

	@JavascriptInterface
	public void event(final String name, final String data) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onMraEvent(MraEvent.valueOf(name), data);
			}
		});
	}

	@JavascriptInterface
	public void close() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onClose();
				listener.onViewClosed();
			}
		});
	}
}
