package com.lanlevan.main.util;

import android.content.Context;

import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.libs.StringUtil;

/**
 * App facts the old screens ask for.
 */
public class CommonUtil {

    /**
     * The installed version name, "1.0" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    /**
     * Logged in means a stored user code, the same key AppPrefs.isLoggedIn reads.
     */
    public static boolean isLogin(Context context) {
        return !StringUtil.isEmpty(SharepreferenceUtil.getUserCode(context));
    }
}
