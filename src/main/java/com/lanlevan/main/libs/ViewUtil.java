/*
 * Generic findViewById wrappers whose unchecked cast lets callers assign results without a cast; a
 * wrong type fails at the caller's assignment, not inside these methods.
 */
package com.lanlevan.main.libs;

import android.app.Activity;
import android.view.View;

public class ViewUtil {

    @SuppressWarnings("unchecked")
    public static <T> T findViewById(Activity rootActivity, int id) {
        return (T)rootActivity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T> T findViewById(View rootView, int id) {
        return (T)rootView.findViewById(id);
    }

}
