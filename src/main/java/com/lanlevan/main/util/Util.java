package com.lanlevan.main.util;

import android.content.Context;

import com.lanlevan.main.libs.NetworkUtil;

/**
 * The old screens' name of the network check.
 */
public class Util {

    public static boolean isNetworkAvaliable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
