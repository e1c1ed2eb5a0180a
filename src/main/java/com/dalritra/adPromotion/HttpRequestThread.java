/*
 * Runs one blocking GET in run() and hands the outcome back through a main-looper Handler, so
 * onResponse always runs on the main thread. The listener is read only when that posted callback
 * runs; if none is set by then, the result is dropped.
 */
package com.dalritra.adPromotion;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one URL on its own thread and hands the trimmed body to its listener on the UI thread, or
 * "Errorcode:-3" when the request fails.
 */
public class HttpRequestThread extends Thread {
	private static final int TIME_OUT = 8000;

	private final String mUrl;
	private IHttpRequestListener mListener = null;

	public HttpRequestThread(String url) {
		mUrl = url;
	}

	public void setHttpRequestListener(IHttpRequestListener listener) {
		mListener = listener;
	}

	@Override
	public void run() {
		String result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// An HTTP error status makes getInputStream throw, so error replies also end as
			// Errorcode:-3.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				body.write(buf, 0, n);
			in.close();
			result = body.toString("UTF-8").trim();
		} catch (Exception e) {
			// This also covers a malformed URL, and a connect or read that stalls past 8000 ms.
			result = "Errorcode:-3";
		}

		final String response = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) mListener.onResponse(response);
			}
		});
	}
}
