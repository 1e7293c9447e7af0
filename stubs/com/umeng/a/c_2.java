// Stand-in for the Umeng analytics agent (MobclickAgent): logs sessions and page times to the Android log, sends nothing.
package com.umeng.a;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;
    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

    /**
     * Whether activities are timed by themselves; off when the caller reports pages with
     * a(String)/b(String).
     */
    public static void d(boolean enabled) {
        activityDurationTrack = enabled;
    }

    /** A session resumes in the given context. */
    public static void b(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
        if (activityDurationTrack) {
            a(context.getClass().getSimpleName());
        }
    }

    /** The session of the given context pauses. */
    public static void a(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
        if (activityDurationTrack) {
            b(context.getClass().getSimpleName());
        }
    }

    /** A page starts being shown. */
    public static synchronized void a(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
        Log.i(TAG, "onPageStart " + page);
    }

    /** A page stops being shown; its time on screen is logged when its start was seen. */
    public static synchronized void b(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            Log.i(TAG, "onPageEnd " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        } else {
            Log.i(TAG, "onPageEnd " + page);
        }
    }
}
