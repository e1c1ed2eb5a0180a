/*
 * Static LogCat wrapper: both forms of log write only after enable(true), while logError always
 * writes.
 */
package com.dalritra.gof2d.sys;

import android.util.Log;

/**
 * LogCat経由でデバッグログを出力するクラス<br>
 */
public class MyLog {

    private static final String LogTag = "MyLog";

    /**
     * Starts false, so every log call is silent until enable(true) is called.
     */
    private static boolean isLogEnabled = false;

    public static void logError(String tag, String log) {
        // Always logged, unlike log, which logs only when enabled.
        Log.e(tag, log);
    }

    public static void log(String log) {
        // Ordinary messages also go out through Log.e, so enabled output appears at error level
        // under the MyLog tag.
        if (isLogEnabled) Log.e(LogTag, log);
    }

    public static void log(String tag, String log) {
        if (isLogEnabled) Log.e(tag, log);
    }

    public static void enable(boolean enable) {
        isLogEnabled = enable;
    }

    public static boolean isEnabled() {
        return isLogEnabled;
    }
}
