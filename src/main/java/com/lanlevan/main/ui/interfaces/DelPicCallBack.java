/*
 * Callback with three hooks keyed by position, one also taking a View.
 */
package com.lanlevan.main.ui.interfaces;

import android.view.View;

public interface DelPicCallBack {
    void delPic( int pos);
    void moveView(View view, int i);
    void getItemId(int pos);
}
