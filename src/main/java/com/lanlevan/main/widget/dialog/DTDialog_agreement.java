/*
 * Wraps a plain Dialog directly, without fragments. The setters store the view, gravity, width
 * share and cancelability. create() writes those values onto the Dialog and its window, and show()
 * only shows the wrapped Dialog, so create() must run before show(). Settings changed after
 * create() take effect only if create() is called again.
 */
package com.lanlevan.main.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanlevan.main.R;

public class DTDialog_agreement implements DialogInterface{

    private boolean mCancelable;
    private int mGravity;
    private float mWidthPercentage;
    private View mView;
    private Context mContext;
    private Dialog mDialog;

    public DTDialog_agreement(Context context) {
        this.mCancelable = true;
        this.mGravity = Gravity.CENTER;
        this.mContext = context;
        // The default style is R.style.DTDialog; the two-argument constructor takes any theme
        // instead.
        this.mDialog = new Dialog(context, R.style.DTDialog) {
        };
    }

    public DTDialog_agreement(Context context, int themeResId) {
        this.mCancelable = true;
        this.mGravity = Gravity.CENTER;
        this.mContext = context;
        this.mDialog = new Dialog(context, themeResId);
    }

    public DTDialog_agreement setView(int layoutResID) {
        this.mView = View.inflate(this.mContext, layoutResID, null);
        return this;
    }

    public DTDialog_agreement setView(View view) {
        this.mView = view;
        return this;
    }

    public <T> T findViewById(int id) {
        return this.mView == null?null:(T)this.mView.findViewById(id);
    }

    public DTDialog_agreement setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    public DTDialog_agreement setGravity(int gravity) {
        this.mGravity = gravity;
        return this;
    }

    public DTDialog_agreement setWidthPercentage(float widthPercentage) {
        this.mWidthPercentage = widthPercentage;
        return this;
    }

    public DTDialog_agreement create() {
        DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
        // Cancelability reaches the Dialog only here, not in setCancelable.
        this.mDialog.setCancelable(this.mCancelable);
        if(this.mView != null) {
            this.mDialog.setContentView(this.mView);
        }

        Window window = this.mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // E.g. on a 1080x1920 screen the width is 972 with no share set and 864 with a share of
        // 0.8; the height below comes to 1113.
        layoutParams.width = this.mWidthPercentage == 0.0F?(int)(displayMetrics.widthPixels * 0.9):(int)(displayMetrics.widthPixels * this.mWidthPercentage);
        // A fixed height whatever the content, unlike the fragment-based dialogs, which wrap
        // content.
        layoutParams.height = (int)(displayMetrics.heightPixels * 0.58);
        layoutParams.gravity = this.mGravity;
        window.setAttributes(layoutParams);
        return this;
    }

    public Dialog getDialog() {
        return this.mDialog;
    }

    public Context getContext() {
        return this.mContext;
    }

    public void hide() {
        // Hiding keeps the Dialog for a later show(), while dismiss takes its window down.
        this.mDialog.hide();
    }

    @Override
    public void cancel() {
        this.mDialog.cancel();
    }

    @Override
    public void dismiss() {
        this.mDialog.dismiss();
    }

    public void show() {
        this.mDialog.show();
    }

    public boolean isShowing() {
        return this.mDialog.isShowing();
    }
}
