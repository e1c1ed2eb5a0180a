package com.tellatia.point;

import android.util.Log;

/**
 * Stand-in of the point site SDK's debug log: writes to logcat.
 */
public class CoolsharpLog {
	public static void writeLog(String msg) {
		Log.d("CoolsharpLog", msg);
	}
}
