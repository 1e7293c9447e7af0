/*
 * Thin wrappers over android.util.Log. d and debug both log at debug level, while log writes at
 * verbose level.
 */
package com.player.util;

import android.util.Log;

/**
 * Log output of the player engine.
 */
public class AppLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logException(String tag, Exception e) {
        // String.valueOf turns a null exception message into the text "null", so the entry still
        // carries the stack trace.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
