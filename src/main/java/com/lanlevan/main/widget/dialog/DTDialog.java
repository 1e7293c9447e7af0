/*
 * Builds a dialog on a support DialogFragment. DTDialog holds the settings: view, gravity, width
 * share, cancelability and listeners. Its inner DTDialogFragment reads those settings back through
 * its host field. show() commits the fragment through the FragmentActivity's fragment manager. In
 * onActivityCreated the fragment puts the host's view into its dialog and sizes the window, so
 * field-only setters must be called before that point.
 */
package com.lanlevan.main.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.LogUtil;

public class DTDialog implements DialogInterface{

    private Context mContext;
    private View mView;
    private int mGravity;
    private boolean mCancelable;
    /**
     * 0 means unset; the fragment then uses 0.7 of the relevant screen side.
     */
    private float mWidthPercentage;

    private DTDialogFragment mDialogFragment;
    /**
     * Captured at construction and used later to compute the window width.
     */
    private DisplayMetrics mDisplayMetrics;

    private OnDismissListener mOnDismissListener;
    private OnShowListener mOnShowListener;

    public DTDialog(Context context) {
        mCancelable = true;
        mGravity = Gravity.CENTER;
        mContext = context;
        // One fragment per dialog, linked back to this object so it can read the settings.
        mDialogFragment = new DTDialogFragment();
        mDialogFragment.host = this;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    public DTDialog(Context context, int themeResId) {
        mCancelable = true;
        mGravity = Gravity.CENTER;
        mContext = context;
        mDialogFragment = new DTDialogFragment();
        mDialogFragment.host = this;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    public Context getContext() {
        return mContext;
    }

    public DTDialog setView(View view) {
        mView = view;
        return this;
    }

    public DTDialog setView(int layoutResID) {
        mView = View.inflate(mContext, layoutResID, null);
        return this;
    }

    public View getView() {
        return mView;
    }

    public DTDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        // Forwarded at once, because the fragment keeps its own cancelable flag and applies it to
        // its dialog.
        mDialogFragment.setCancelable(mCancelable);
        return this;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public DTDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public DTDialog setWidthPercentage(float widthPercentage) {
        mWidthPercentage = widthPercentage;
        return this;
    }

    /**
     * 显示弹窗, 并带有动画效果
     */
    public void show() {
        // With any other kind of context nothing happens and no dialog appears; the fragment is
        // added under the tag "dialog".
        if (mContext instanceof FragmentActivity) {
            FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
            // 4097: 打开Fragment的过渡动画
            transaction.setTransition(4097);
            mDialogFragment.show(transaction, "dialog");
        }
    }

    /**
     * 从当前引用的View中找到对应id的子View
     * @param id 子View的id
     * @return 子View
     */
    public <T> T findViewById(int id) {
        // Returns null before a view is set; the cast is unchecked, so a wrong T fails only where
        // the result is used.
        return mView == null ? null : (T) mView.findViewById(id);
    }

    public boolean isShowing() {
        // Follows the fragment's dialog, which exists only once the show transaction has run
        // (it commits asynchronously). The fragment itself has no view, so isVisible() stays false.
        return mDialogFragment.getDialog() != null && mDialogFragment.getDialog().isShowing();
    }

    @Override
    public void dismiss() {
        // Dismissing through the fragment removes it from its manager, and its dialog's dismissal
        // then reaches onDismiss and the dismiss listener.
        mDialogFragment.dismiss();
    }

    @Override
    public void cancel() {
        // Handled exactly like dismiss, so only the dismiss listener is told.
        mDialogFragment.dismiss();
    }

    public DTDialog setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    public DTDialog setOnShowListener(OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
        return this;
    }

    @SuppressLint("ValidFragment")
    public static class DTDialogFragment extends DialogFragment {
        /**
         * Set only by the outer constructor; a fragment the framework recreates through the empty
         * constructor has it null.
         */
        private DTDialog host;

        public DTDialogFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 2: 无边框样式
            setStyle(2, android.R.style.Theme_Holo_Dialog_NoActionBar);
        }

        /**
         * Runs after the fragment's dialog has been created and before onStart shows it, so the
         * content and the window attributes are set here.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            LogUtil.i(getTag(), "onActivityCreated()");

            // Rebuilt by the framework (rotation, process restore) without its host, it has no
            // view to show: its dialog stays unshown and it removes itself before it starts.
            if (host == null) {
                setShowsDialog(false);
                super.onActivityCreated(savedInstanceState);
                dismiss();
                return;
            }

            final Dialog dialog = getDialog();

            // 设置Dialog的内容页面
            // After a dismiss the view still sits in the earlier dialog's frame, so a new show
            // takes it out first.
            if (host.mView.getParent() != null) {
                ((ViewGroup) host.mView.getParent()).removeView(host.mView);
            }
            // mView must be set before show(), since both this line and the parent check above use
            // it without a null test.
            dialog.setContentView(host.mView);

            // 设置Dialog的LayoutParams（位置和尺寸）
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = host.mGravity;

            // 横屏时按屏幕高度计算宽度
            if (DTUtils.isLandscape(getActivity())) {
                // In landscape the width is measured against heightPixels, the shorter side, e.g.
                // 1080 with no share gives 756 and a share of 0.8 gives 864.
                layoutParams.width = host.mWidthPercentage == 0 ? (int) (host.mDisplayMetrics.heightPixels * 0.7) : (int) (host.mDisplayMetrics.heightPixels * host.mWidthPercentage);
            } else {
                layoutParams.width = host.mWidthPercentage == 0 ? (int) (host.mDisplayMetrics.widthPixels * 0.7) : (int) (host.mDisplayMetrics.widthPixels * host.mWidthPercentage);
            }
            // The height follows the content.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Also runs when the dialog closes through back press or an outside touch, because the
            // fragment is its dialog's dismiss listener.
            super.onDismiss(dialog);
            if (host.mOnDismissListener != null) {
                host.mOnDismissListener.onDismiss(host);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // onStart runs again each time the activity returns to the foreground, so the show
            // listener can fire more than once for a single show().
            if (host.mOnShowListener != null) {
                host.mOnShowListener.onShow(host);
            }
        }
    }

}
