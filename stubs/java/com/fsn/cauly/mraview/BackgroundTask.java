package com.fsn.cauly.mraview;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Stand-in of the Cauly SDK's background task (not the real SDK): runs its work off the UI
 * thread, then hands itself to its listener on the main thread unless cancelled. With a query
 * set, the work is a GET from the ad server (the stand-in at ad.cauly.example).
 */
public class BackgroundTask extends AdEvent {
	static final String SERVER = "http://ad.cauly.example:10050/";

	Executor executor = new Executor() {
		@Override
		public void execute(Runnable r) {
			new Thread(r).start();
		}
	};
	Object listener;
	volatile boolean cancelled;
	public String query, response;

	public void setExecutor(Executor executor) {
		if (executor != null) {
			this.executor = executor;
		}
	}

	/** An AdEventListener, or the view whose onLoadResult takes the result. */
	public void setListener(Object listener) {
		this.listener = listener;
	}

	public void setSource(Object source) {
	}

	/** The work, which the subclasses override. */
	public void runTask() throws Exception {
		if (query != null) {
			try (InputStream in = new URL(SERVER + query).openStream()) {
				response = new String(in.readAllBytes(), "UTF-8");
			}
		}
	}

	public void execute() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					runTask();
				} catch (Exception e) {
					resultCode = -1;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver();
					}
				});
			}
		});
	}

	public void load() {
		execute();
	}

	public void start() {
		execute();
	}

	public void send() {
		execute();
	}

	public void cancel() {
		cancelled = true;
	}

	void deliver() {
		if (cancelled) {
			return;
		}
		if (listener instanceof AdEventListener) {
			((AdEventListener) listener).onEvent(this);
		} else if (listener instanceof AdBase) {
			((AdBase) listener).onLoadResult(this);
		}
	}

	/** The server's reply, or an empty object when there is none. */
	public JSONObject json() {
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
