/*
 * Wraps an Android Dialog the same way as DTDialog, but with a default width of 90 percent of the
 * screen. It can inflate its content from a layout id and lets callers look up views inside that
 * content. create applies the cancelable flag, content view, width and gravity to the dialog
 * window.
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

public class DTDialogNoLP implements DialogInterface {
    private Context mContext;
    private Dialog  mDialog;
    private View    mView;
    private boolean mCancelable     = true;
    private int     mGravity        = Gravity.CENTER;
    private float   mWidthPercentage;

    public DTDialogNoLP(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.DTDialog) {
        };
    }

    public DTDialogNoLP(Context context, int themeResId) {
        mContext = context;
        mDialog = new Dialog(context, themeResId);
    }

    public DTDialogNoLP setView(int layoutResID) {
        // The layout is inflated without a parent, so the root's layout attributes are not
        // applied; the window width set in create governs the size.
        mView = View.inflate(mContext, layoutResID, null);
        return this;
    }

    public DTDialogNoLP setView(View view) {
        mView = view;
        return this;
    }

    public <T> T findViewById(int layoutResID) {
        // Returns null until a view is set. The result type comes from the caller's assignment, so
        // a mismatched type fails with ClassCastException at that assignment.
        return mView == null ? null : (T) mView.findViewById(layoutResID);
    }

    public DTDialogNoLP setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public DTDialogNoLP setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public DTDialogNoLP setWidthPercentage(float widthPercentage) {
        mWidthPercentage = widthPercentage;
        return this;
    }

    public DTDialogNoLP create() {
        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();

        mDialog.setCancelable(mCancelable);
        if (mView != null) mDialog.setContentView(mView);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Example: a 1080 px wide screen gives 972 px when the fraction is 0, or 756 px with 0.7.
        layoutParams.width   = mWidthPercentage == 0 ? (int) (metric.widthPixels * 0.9) : (int) (metric.widthPixels * mWidthPercentage);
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
