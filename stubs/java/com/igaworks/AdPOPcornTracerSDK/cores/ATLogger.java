package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in of the AdPOPcorn tracer SDK's logger: logs to logcat, and shows debug toasts only
 * when enabled (off by default) and only on a thread with a Looper.
 */
public class ATLogger {
	private static boolean toastLog = false;

	public static void EnableToastLog() {
		toastLog = true;
	}

	public static void DisableToastLog() {
		toastLog = false;
	}

	public static void ToastLog(String msg, Context context) {
		Log.d("[TRACER]", msg);
		if (toastLog && context != null && Looper.myLooper() != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void Logging(String tag, StackTraceElement[] trace, String message, int level) {
		Log.e(tag, (trace.length > 0 ? trace[0] + ": " : "") + message);
	}
}
