// Stand-in for the Umeng analytics agent (MobclickAgent): logs sessions and page times to the Android log, sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;
    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

    /**
     * Whether activities are timed by themselves; off when the caller reports pages with
     * onPageStart/onPageEnd.
     */
    public static void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    /** A session resumes in the given context. */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
        if (activityDurationTrack) {
            onPageStart(context.getClass().getSimpleName());
        }
    }

    /** The session of the given context pauses. */
    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
        if (activityDurationTrack) {
            onPageEnd(context.getClass().getSimpleName());
        }
    }

    /** A page starts being shown. */
    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
        Log.i(TAG, "onPageStart " + page);
    }

    /** A page stops being shown; its time on screen is logged when its start was seen. */
    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            Log.i(TAG, "onPageEnd " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        } else {
            Log.i(TAG, "onPageEnd " + page);
        }
    }
}
