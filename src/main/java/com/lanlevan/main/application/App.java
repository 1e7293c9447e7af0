package com.lanlevan.main.application;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lanlevan.main.BuildConfig;
import com.lanlevan.main.app.DeTuApplication;
import com.player.panorama.PanoPlayer;

/**
 * The one application class. DeTuApplication's start-up (push, folders, native library, default
 * tags, map SDK, image loader, temp cleanup) runs through super.onCreate; before it the static
 * context is set and AppController gets this instance for its database helper; after it the
 * panorama player's engine is set up.
 */
public class App extends DeTuApplication {

    public static boolean isDebug = BuildConfig.DEBUG;

    private static App instance;

    /**
     * Filled by the screens that measure the display, e.g. the photo picker.
     */
    private static final DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public void onCreate() {
        instance = this;
        AppController.setApp(this);
        super.onCreate();
        PanoPlayer.initialize(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getVersionName() {
        return AppPrefs.getVersionName();
    }

    public static String getAppPackage() {
        return getAppContext().getPackageName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
}
