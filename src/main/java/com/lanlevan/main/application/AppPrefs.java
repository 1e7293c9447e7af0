/*
 * Typed getters and setters over one private SharedPreferences file, each tied to a fixed key.
 * Every flag and toggle reads as true until written, and the user code and update info default to
 * an empty string. Setters use apply, which updates the in-memory values at once and writes to
 * disk in the background, so a getter called right after sees the new value. Login state comes
 * from the stored user code, while hasUserInfo looks at the user table through AppController
 * instead.
 */
package com.lanlevan.main.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.StringUtil;

import java.util.List;

/**
 * 应用程序配置
 */
public class AppPrefs {
    /**
     * SharedPreferences文件名称
     */
    private static final String PREF_NAME = "detu_sharePreference";

    /**
     * Looked up on each call through App's context; the platform caches one instance per file
     * name, so repeated lookups are cheap.
     */
    private static SharedPreferences getPreferences() {
        return App.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstTakePano() {
        SharedPreferences perferences = getPreferences();
        return perferences.getBoolean("firsttakepano", true);
    }

    public static void setFirstTakePano(boolean firstTake) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("firsttakepano", firstTake);
        editor.apply();
    }

    public static boolean isFirstToDelete() {
        SharedPreferences perferences = getPreferences();
        return perferences.getBoolean("firsttodelete", true);
    }
    
    public static void setFirstToDelete(boolean firstTake) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("firsttodelete", firstTake);
        editor.apply();
    }

    /**
     * Reads and clears in one step. On a fresh install the first call returns true and stores
     * false, and every later call returns false. The write is skipped once the flag is already
     * false.
     */
    public static boolean consumeFirstWatchPano() {
        SharedPreferences perferences = getPreferences();
        boolean firstWatch = perferences.getBoolean("firstwatchpano", true);
        if (firstWatch){
            SharedPreferences.Editor editor = perferences.edit();
            editor.putBoolean("firstwatchpano", false);
            editor.apply();
        }
        return firstWatch;
    }
    /**
     * Writes only false, and no method in this class writes true back, so isFirstWatchFind stays
     * false once cleared.
     */
    public static void clearFirstWatchFind(){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("firstwatchfind", false);
        editor.apply();
    }

    public static boolean isFirstWatchFind() {
        SharedPreferences perferences = getPreferences();
        return perferences.getBoolean("firstwatchfind", true);
    }

    public static void setUserCode(String usercode) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("usercode", usercode);
        editor.apply();
    }

    public static String getUserCode() {
        return getPreferences().getString("usercode", "");
    }
    
    public static void setUpDataInfo(String upDataInfo) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("upDataInfo", upDataInfo);
        editor.apply();
    }

    public static String getUpDataInfo() {
        return getPreferences().getString("upDataInfo", "");
    }
    
    public static void setOnCheckedSystemToast(boolean isOnChecked) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("onCheckedSystemToast", isOnChecked);
        editor.apply();
    }

    public static boolean isOnCheckedSystemToast() {
        return getPreferences().getBoolean("onCheckedSystemToast", true);
    }
    
    public static void setOnCheckedFriendToast(boolean isOnChecked) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("onCheckedFriendToast", isOnChecked);
        editor.apply();
    }

    public static boolean isOnCheckedFriendToast() {
        return getPreferences().getBoolean("onCheckedFriendToast", true);
    }

    public static void setOnCheckedShutterSound(boolean isOnChecked) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("onCheckedShutterSound", isOnChecked);
        editor.apply();
    }

    public static boolean isOnCheckedShutterSound() {
        return getPreferences().getBoolean("onCheckedShutterSound", true);
    }
    
    public static void setOnCheckedAutoSave(boolean isOnChecked) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("onCheckedAutoSave", isOnChecked);
        editor.apply();
    }

    public static boolean isOnCheckedAutoSave() {
        return getPreferences().getBoolean("onCheckedAutoSave", true);
    }
    
    public static boolean isGyroEnable() {
        return getPreferences().getBoolean("isGyroEnable", true);
    }

    public static void setGyroEnable(boolean isGyroEnable) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("isGyroEnable", isGyroEnable);
        editor.apply();
    }

    /**
     * Falls back to "1.0" when the package info lookup throws, such as NameNotFoundException for
     * an unknown package.
     */
    public static String getVersionName() {
        String strVersion = "1.0";
        try {
            strVersion = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    /**
     * Logged in means StringUtil.isEmpty rejects the stored user code, whose default is an empty
     * string.
     */
    public static boolean isLoggedIn() {
        return !StringUtil.isEmpty(AppPrefs.getUserCode());
    }
    
    /**
     * True when the user table holds at least one row. Only the first row is read, and its
     * presence alone decides the result.
     */
    public static boolean hasUserInfo() {
        List<NetIdentity.DataUserInfo> userinfos = AppController.getInstance().getUserDao().queryAll();
        NetIdentity.DataUserInfo userinfo = null;
        if(userinfos.size() > 0)
        {
            userinfo = userinfos.get(0);
        }
        return userinfo != null;
    }
}
