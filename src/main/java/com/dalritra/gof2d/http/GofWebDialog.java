/*
 * The constructor builds the whole view tree from the settings' Opt bits, captured once in
 * view_opt, so later changes to mSettings.Opt affect only onBackPressed. Page events flow from the
 * WebViewClient to the loading indicator and the IWebViewListener, and JavaScript calls arrive
 * through the IJavaScriptBridge methods. Every close path ends in close(), which dismisses on the
 * UI thread and then reports onDismiss.
 */
package com.dalritra.gof2d.http;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.GofDefine;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.myView.MyLoadingView;

/**
 * A web page in a dialog: what GLWebView does over the game view, with an optional title bar
 * (option bit 0x40; height and colours with 0x2000) holding a close button, and the window placed
 * on the settings' area when bit 4 is set (otherwise the caller stretches it to full screen).
 */
public class GofWebDialog extends Dialog implements IJavaScriptBridge
{
	public GofWebViewSettings mSettings;
	Activity ownerActivity;
	IWebViewListener mListener;
	WebView wv;
	TextView titleView = null;

	/**
	 * The URL is loaded as given, with no encoding step, and the dialog is returned without being
	 * shown.
	 */
	public static GofWebDialog createWebView(Activity owner, String encoded_url, IWebViewListener listener, GofWebViewSettings settings)
	{
		GofWebDialog dlg = new GofWebDialog(owner, listener, settings);
		dlg.wv.loadUrl(encoded_url);
		return dlg;
	}

	GofWebDialog(Activity owner, IWebViewListener listener, GofWebViewSettings settings)
	{
		super(owner);
		ownerActivity = owner;
		mListener = listener;
		mSettings = settings;
		final int view_opt = settings.Opt;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Because the dialog is not cancelable, neither the back key nor a touch outside cancels
		// it; onBackPressed below handles back.
		setCancelable(false);

		LinearLayout layout = new LinearLayout(owner);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A bar is built whenever settings.title is non-null. The title takes all the width left
		// of the close button (zero width, weight 1).
		if (settings.title != null)
		{
			LinearLayout bar = new LinearLayout(owner);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			titleView = new TextView(owner);
			titleView.setText(settings.title);
			ImageButton close = new ImageButton(owner);
			close.setImageResource(GofUtil.getResId(owner, "drawable", GofDefine.RES_DRAWABLE_WEBVIEW_CLOSE));
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { Close(); }
			});
			bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			bar.addView(close);
			// With 0x2000 set, the bar uses titleHeight in pixels and the title colours; otherwise
			// it wraps its content and keeps the default colours.
			if ((view_opt & 0x2000) != 0)
			{
				bar.setBackgroundColor(settings.titleBgColor);
				titleView.setTextColor(settings.titleTextColor);
				layout.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, settings.titleHeight);
			}
			else
				layout.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		wv = new WebView(owner);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDefaultTextEncodingName("EUC_KR");
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setBackgroundColor(settings.bgColor);
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// With 0x10000 set, the user can cancel the indicator, which closes the whole
				// dialog.
				if ((view_opt & 0x10000) != 0)
				{
					MyLoadingView.showIndicator(ownerActivity, false, true, new MyLoadingView.ICancelListener() {
						public void onCanceled() { Close(); }
					});
				}
				else
					MyLoadingView.showIndicator(ownerActivity, false, false, null);
				if (mListener != null) mListener.onPageLoadStart(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Order matters: 0x4000 blocks every navigation the page starts, 2 sends it to the
				// external browser, and only after both does the listener decide. Returning false
				// lets the WebView load the URL.
				if ((view_opt & 0x4000) != 0)
					return true;
				if ((view_opt & 2) != 0)
				{
					GofManager.getInstance().openUrlWithBrowser(url);
					return true;
				}
				return (mListener != null) ? mListener.onShouldStartLoad(url) : false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				MyLoadingView.hideIndicator();
				if (mListener != null) mListener.onPageLoadFinish(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				MyLoadingView.hideIndicator();
				if (mListener != null) mListener.onPageError(failingUrl, errorCode, description);
			}
		});
		// Unless 0x1000 is set, pages reach this dialog as window.android.
		if ((view_opt & 0x1000) == 0) wv.addJavascriptInterface(new GofJavaScriptBridge(this), "android");
		// Zero height with weight 1 makes the page fill whatever space the title bar leaves.
		layout.addView(wv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		// Bit 4 takes effect only when an Area is also set. The window is then pinned top-left at
		// the Area's size; for example, Area (100,50)-(500,350) gives a 400×300 window at x=100,
		// y=50.
		if ((view_opt & 4) != 0 && settings.Area != null)
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.x = settings.Area.left;
			lp.y = settings.Area.top;
			lp.width = settings.Area.width();
			lp.height = settings.Area.height();
			getWindow().setAttributes(lp);
		}
		// A transparent window background keeps the dialog frame from showing around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void loadUrl(String url, boolean is_encoded, String title)
	{
		// An unencoded URL goes through GofUtil.urlencode first, and a null title keeps the
		// current one.
		wv.loadUrl(is_encoded ? url : GofUtil.urlencode(url));
		if (titleView != null && title != null) titleView.setText(title);
	}

	@Override
	public void onBackPressed()
	{
		// With 0x8000 set, back is ignored entirely. Otherwise the history is walked back first,
		// and at the first page 0x800 keeps the dialog open.
		if ((mSettings.Opt & 0x8000) != 0) return;
		if (wv.canGoBack()) wv.goBack();
		else if ((mSettings.Opt & 0x800) == 0) Close();
	}

	public void Close()
	{
		close(null);
	}

	private void close(final String closeArg)
	{
		// WebView JavaScript interface calls arrive on a background thread, so dismissing and
		// reporting are moved to the UI thread. The listener hears onDismiss only after dismiss().
		ownerActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				dismiss();
				if (mListener != null) mListener.onDismiss(closeArg);
			}
		});
	}

	public void jsOnClose(String closeArg)
	{
		close(closeArg);
	}

	public void jsCallAppMethod(String method, String params)
	{
		if (mListener != null) mListener.onJavaScriptCall(method, params);
	}
}
