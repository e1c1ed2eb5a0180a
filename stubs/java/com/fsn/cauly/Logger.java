package com.fsn.cauly;

import android.util.Log;

/**
 * Stand-in of the Cauly SDK's public logger (not the real SDK): writes to the Android log.
 */
public class Logger {
	public enum LogLevel {
		Debug
	}

	public static void writeLog(LogLevel level, String msg) {
		Log.d("Cauly", msg);
	}
}
