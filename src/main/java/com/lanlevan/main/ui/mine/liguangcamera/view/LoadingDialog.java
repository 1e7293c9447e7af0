package com.lanlevan.main.ui.mine.liguangcamera.view;

import android.content.Context;

import com.lanlevan.main.widget.DTProgressDialog;

/**
 * The app's progress dialog, laid out at once so that show() can follow the constructor.
 */
public class LoadingDialog extends DTProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        create();
    }
}
