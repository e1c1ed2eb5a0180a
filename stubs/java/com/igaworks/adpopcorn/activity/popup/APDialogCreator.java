package com.igaworks.adpopcorn.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in of the AdPOPcorn SDK's dialog maker, holding only the coupon box: a dialog with a web
 * view that fetches the advertising id on a worker thread (DeviceIdFetchTask), then loads the
 * coupon page on the UI thread (CouponUrlLoader). Not the SDK's own code.
 */
public class APDialogCreator {

	/** The app's key and user, turned into the coupon page's query. */
	public static class RequestParameter {
		private final String appKey;
		private final String usn;

		public RequestParameter(String appKey, String usn) {
			this.appKey = appKey;
			this.usn = usn;
		}

		/** URL-safe Base64 of the app, user and device fields. */
		String buildQueryString(Context context, int type, String extra) {
			String query = "appkey=" + appKey + "&usn=" + usn + "&package=" + context.getPackageName() + "&model=" + Build.MODEL
					+ "&os=" + Build.VERSION.RELEASE + "&type=" + type + "&extra=" + extra;
			return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		}
	}

	static class Logger {
		void log(String tag, String msg, int level) {
			Log.println(level, tag, msg);
		}
	}

	public static class CouponBoxDialog extends Dialog {
		Context context;
		RequestParameter requestParameter;
		int couponBoxColor;
		WebView webView;
		Logger logger = new Logger();

		public CouponBoxDialog(Context context, RequestParameter requestParameter) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			this.context = context;
			this.requestParameter = requestParameter;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			webView = new WebView(context);
			setContentView(webView);
			new Thread(new DeviceIdFetchTask(this)).start();
		}

		void loadCouponPage() {
			new Handler(Looper.getMainLooper()).post(new CouponUrlLoader(this));
		}
	}
}
