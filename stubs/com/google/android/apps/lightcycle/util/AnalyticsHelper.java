// Stand-in for the LightCycle capture library's AnalyticsHelper: writes pages and events to the Android log, sends nothing.
package com.google.android.apps.lightcycle.util;

import android.content.Context;
import android.util.Log;

public class AnalyticsHelper {
    private static final String TAG = "LightCycleAnalytics";
    private static AnalyticsHelper instance;

    public enum Page {
        END_CAPTURE
    }

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void trackPage(Page page) {
        Log.i(TAG, "page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + " = " + value);
    }
}
