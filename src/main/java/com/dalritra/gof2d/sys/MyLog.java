package com.dalritra.gof2d.sys;

import android.util.Log;

/**
 * LogCat経由でデバッグログを出力するクラス<br>
 */
public class MyLog {

    private static final String LogTag = "MyLog";

    private static boolean isLogEnabled = false;

    public static void e(String tag, String log) {
        // Always logged, unlike k, which logs only when enabled.
        Log.e(tag, log);
    }

    public static void k(String log) {
        // Logged at error level so the output shows up under logcat filters.
        if (isLogEnabled) Log.e(LogTag, log);
    }

    public static void k(String tag, String log) {
        if (isLogEnabled) Log.e(tag, log);
    }

    public static void log(String log) { k(log); }

    public static void log(String tag, String log) { k(tag, log); }

    public static void i(String tag, String log) { k(tag, log); }

    public static void d(String tag, String log) { k(tag, log); }

    public static void logError(String tag, String log) { e(tag, log); }

    /**
     * The flag is static and not synchronised, so it applies to every caller.
     */
    public static void enable(boolean enable) {
        isLogEnabled = enable;
    }

    public static boolean isEnabled() {
        return isLogEnabled;
    }
}
