package com.fsn.cauly.blackdragoncore.utils;

import android.util.Log;

/**
 * Stand-in of the Cauly SDK's core logger (not the real SDK): writes to the Android log.
 */
public class Logger {
	public static void log(LogLevel level, String msg) {
		Log.println(level == LogLevel.Verbose ? Log.VERBOSE : Log.DEBUG, "Cauly", msg);
	}
}
