/*
 * Provides a Dialog subclass built through a static Builder. The Builder collects a title,
 * message, button labels and listeners, a custom view, gravity, a cancelable flag and a width
 * fraction. create makes a new dialog in the DTDialog style, fills it with either the custom view
 * or the standard layout_dialog, and then sizes its window. Each create call returns a separate
 * dialog made from the same settings.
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
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;

public class DTDialogBackup extends Dialog {

    public DTDialogBackup(Context context) {
        super(context);
    }

    /**
     * Lets the Builder choose the style; the Builder always passes R.style.DTDialog.
     */
    public DTDialogBackup(Context context, int style) {
        super(context, style);
    }

    public static class Builder {
        private Context                         mContext;
        private View                            mView;
        private String                          mTitle;
        private String                          mMessage;
        private String                          mPositiveTitle;
        private String                          mNegativeTitle;
        private boolean                         mCancelable     = true;
        private int                             mGravity        = Gravity.CENTER;
        /**
         * A width fraction of 0 means the default, 70 percent of the screen width.
         */
        private float                           mWidthPercentage;
        private DialogInterface.OnClickListener   mPositiveListener;
        private DialogInterface.OnClickListener   mNegativeListener;


        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleID) {
            return setTitle(mContext.getString(titleID));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageID) {
            return setMessage(mContext.getString(messageID));
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setWidthPercentage(float widthPercentage) {
            mWidthPercentage = widthPercentage;
            return this;
        }

        public Builder setPositiveListener(String title, DialogInterface.OnClickListener listener) {
            mPositiveTitle = title;
            // A null listener is replaced by one that only dismisses, so the button still closes
            // the dialog.
            mPositiveListener = listener != null ? listener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            return this;
        }

        public Builder setPositiveListener(int titleID, DialogInterface.OnClickListener listener) {
            return setPositiveListener(mContext.getString(titleID), listener);
        }

        public Builder setNegativeListener(String title, DialogInterface.OnClickListener listener) {
            mNegativeTitle = title;
            mNegativeListener = listener != null ? listener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            return this;
        }

        public Builder setNegativeListener(int titleID, DialogInterface.OnClickListener listener) {
            return setNegativeListener(mContext.getString(titleID), listener);
        }

        /**
         * Each call builds a new dialog from the current settings, so later setter calls affect
         * only dialogs created afterwards.
         */
        public DTDialogBackup create() {
            DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
            // Declared final so the click listener below can pass this dialog to the stored
            // listeners.
            final DTDialogBackup dialog = new DTDialogBackup(mContext, R.style.DTDialog);
            dialog.setCancelable(mCancelable);

            // Shared by both buttons and dispatched on view id, with the dialog itself passed as
            // the DialogInterface.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.bt_negative:
                            if (mNegativeListener != null) mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            break;
                        case R.id.bt_positive:
                            if (mPositiveListener != null) mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            break;
                    }
                }
            };

            // A custom view replaces the whole standard layout, so the title, message, buttons and
            // their listeners are not used in that case.
            if (mView != null) {
                dialog.setContentView(mView);
            } else {
                View view = View.inflate(mContext, R.layout.layout_dialog, null);

                TextView tvTitle        = ViewUtil.findViewById(view, R.id.tv_title);
                TextView tvMessage      = ViewUtil.findViewById(view, R.id.tv_message);
                View viewVertical       = ViewUtil.findViewById(view, R.id.view_vertical);
                Button buttonNegative   = ViewUtil.findViewById(view, R.id.bt_negative);
                Button buttonPositive   = ViewUtil.findViewById(view, R.id.bt_positive);

                // Buttons appear only for labels that were set, and the divider only when both
                // were; with no labels, neither button is visible.
                viewVertical.setVisibility(mPositiveTitle != null && mNegativeTitle != null ? View.VISIBLE : View.GONE);
                buttonPositive.setVisibility(mPositiveTitle != null ? View.VISIBLE : View.GONE);
                buttonNegative.setVisibility(mNegativeTitle != null ? View.VISIBLE : View.GONE);

                tvTitle.setText(mTitle);
                tvMessage.setText(mMessage);
                buttonPositive.setOnClickListener(listener);
                buttonNegative.setOnClickListener(listener);
                buttonPositive.setText(mPositiveTitle);
                buttonNegative.setText(mNegativeTitle);
                dialog.setContentView(view);
            }

            // The window attributes are set after the content view. For example, a 1080 px screen
            // gives 756 px with a fraction of 0 and 972 px with 0.9.
            Window window           = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            
            layoutParams.width   = mWidthPercentage == 0 ? (int) (metric.widthPixels * 0.7) : (int) (metric.widthPixels * mWidthPercentage);
            layoutParams.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = mGravity;
            window.setAttributes(layoutParams);

            return dialog;
        }
    }
}
