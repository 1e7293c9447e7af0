/*
 * Thin wrappers over android.util.Log at debug, info and error levels; each passes msg through
 * String.valueOf, so a null message is logged as the text "null".
 */
package com.lanlevan.main.libs;

import android.util.Log;

/**
 * Log calls of both app versions, written to android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
