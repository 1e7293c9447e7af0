/*
 * Wraps an Android Dialog and exposes it through DialogInterface and chained setters. The setters
 * only record the content view, the cancelable flag, the gravity and the width fraction. create
 * applies them to the dialog and its window, so it has to run before show for them to take effect.
 */
package com.lanlevan.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanlevan.main.R;

public class DTDialog implements DialogInterface {
    private Context mContext;
    private Dialog  mDialog;
    private View    mView;
    private boolean mCancelable     = true;
    private int     mGravity        = Gravity.CENTER;
    /**
     * Fraction of the screen width taken by the window; the default 0 means 70 percent.
     */
    private float   mWidthPercentage;

    public DTDialog(Context context) {
        mContext = context;
        // The one-argument constructor uses the DTDialog style, while the other takes any theme.
        mDialog = new Dialog(context, R.style.DTDialog) {
        };
    }

    public DTDialog(Context context, int themeResId) {
        mContext = context;
        mDialog = new Dialog(context, themeResId);
    }

    public DTDialog setView(View view) {
        mView = view;
        return this;
    }

    public DTDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public DTDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public DTDialog setWidthPercentage(float widthPercentage) {
        mWidthPercentage = widthPercentage;
        return this;
    }

    public DTDialog create() {
        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();

        mDialog.setCancelable(mCancelable);
        if (mView != null) mDialog.setContentView(mView);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Example on a 1080 px wide screen: a fraction of 0 gives 756 px and 0.5 gives 540 px,
        // while the height follows the content.
        layoutParams.width   = mWidthPercentage == 0 ? (int) (metric.widthPixels * 0.7) : (int) (metric.widthPixels * mWidthPercentage);
        layoutParams.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = mGravity;
        window.setAttributes(layoutParams);

        return this;
    }

    public Dialog getDialog() {return mDialog;}

    public Context getContext() {return mContext;}

    public void hide() {mDialog.hide();}

    @Override
    public void cancel() {mDialog.cancel();}

    @Override
    public void dismiss() {mDialog.dismiss();}

    public void show() {mDialog.show();}

    public boolean isShowing() {return mDialog.isShowing();}
}
