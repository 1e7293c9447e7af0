// Stand-in for the LightCycle capture library's LG: debug log.
package com.google.android.apps.lightcycle.util;

import android.util.Log;

public class LG {
    private static final String TAG = "LightCycle";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
