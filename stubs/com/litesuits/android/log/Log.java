// Stand-in for LiteSuits' Log: writes to android.util.Log.
package com.litesuits.android.log;

public class Log {
    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
