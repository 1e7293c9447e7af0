// Stand-in for the LightCycle capture library's UiUtil.
package com.google.android.apps.lightcycle.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;

public class UiUtil {
    public static void switchSystemUiToLightsOut(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public static void lockCurrentScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
