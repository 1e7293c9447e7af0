package com.lanlevan.main.libs;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanlevan.main.application.App;

/**
 * Screen and soft keyboard helpers.
 */
public class DTUtils {

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * Height of the status bar in pixels, from the system dimension status_bar_height (0 when the
     * system has none).
     */
    public static int getStatusHeight() {
        int resourceId = App.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? App.getAppContext().getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard when hidden and hides it when shown, for the given input view.
     */
    public static void toggleKeyBoard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private static DisplayMetrics getMetrics() {
        return App.getAppContext().getResources().getDisplayMetrics();
    }
}
