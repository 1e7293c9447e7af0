/*
 * Builds a standard dialog with a title, a content area and up to two buttons, on top of the
 * DTDialog wrapper. The chained setters only store text and listeners. create inflates
 * layout_dialog, fills it from those fields and inserts the view from getInnerView into the
 * content container. It then hands the layout to DTDialog.create, which sizes the window.
 * Subclasses change the content by overriding getInnerView, as DTEditDialog does.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;

public class DTCommonDialog extends DTDialog {

    private String                       mTitle;
    private String                       mMessage;
    private String                       mPositiveTitle;
    private String                       mNegativeTitle;

    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public DTCommonDialog(Context context) {
        super(context);
    }

    public DTCommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DTCommonDialog setTitle(int titleID) {
        return setTitle(getContext().getString(titleID));
    }

    public DTCommonDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public DTCommonDialog setMessage(int messageID) {
        return setMessage(getContext().getString(messageID));
    }

    public DTCommonDialog setPositiveListener(String title, DialogInterface.OnClickListener listener) {
        mPositiveTitle = title;
        // With no listener given, the button falls back to one that only dismisses the dialog.
        mPositiveListener = listener != null ? listener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        return this;
    }

    public DTCommonDialog setPositiveListener(int titleID, DialogInterface.OnClickListener listener) {
        return setPositiveListener(getContext().getString(titleID), listener);
    }

    public DTCommonDialog setNegativeListener(String title, DialogInterface.OnClickListener listener) {
        mNegativeTitle = title;
        mNegativeListener = listener != null ? listener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        return this;
    }

    public DTCommonDialog setNegativeListener(int titleID, DialogInterface.OnClickListener listener) {
        return setNegativeListener(getContext().getString(titleID), listener);
    }

    /**
     * create reads the fields once, so setters called after it do not change the views it built.
     */
    @Override
    public DTDialog create() {
        View view = View.inflate(getContext(), R.layout.layout_dialog, null);

        TextView tvTitle        = ViewUtil.findViewById(view, R.id.tv_title);
        LinearLayout llContent  = ViewUtil.findViewById(view, R.id.ll_container);
        View viewVertical       = ViewUtil.findViewById(view, R.id.view_vertical);
        Button buttonNegative   = ViewUtil.findViewById(view, R.id.bt_negative);
        Button buttonPositive   = ViewUtil.findViewById(view, R.id.bt_positive);

        // The default getInnerView returns a message TextView; the null check lets a subclass
        // return null and leave the container empty.
        View contentView = getInnerView();
        if (contentView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llContent.addView(contentView, layoutParams);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons and picks the callback by view id.
                // DTCommonDialog.this is passed as the DialogInterface, so calling dismiss inside
                // a callback closes the wrapped Dialog.
                switch (v.getId()) {
                    case R.id.bt_negative:
                        if (mNegativeListener != null) mNegativeListener.onClick(DTCommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        break;
                    case R.id.bt_positive:
                        if (mPositiveListener != null) mPositiveListener.onClick(DTCommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                        break;
                }
            }
        };

        // A button shows only when its title was set, and the divider only when both were. For
        // example, after only setPositiveListener there is a single positive button and no
        // divider.
        viewVertical.setVisibility(mPositiveTitle != null && mNegativeTitle != null ? View.VISIBLE : View.GONE);
        buttonPositive.setVisibility(mPositiveTitle != null ? View.VISIBLE : View.GONE);
        buttonNegative.setVisibility(mNegativeTitle != null ? View.VISIBLE : View.GONE);

        tvTitle.setText(mTitle);
        buttonPositive.setOnClickListener(listener);
        buttonNegative.setOnClickListener(listener);
        buttonPositive.setText(mPositiveTitle);
        buttonNegative.setText(mNegativeTitle);

        // setView must run before super.create, which installs the view as content and applies
        // width and gravity.
        super.setView(view);
        return super.create();
    }

    /**
     * Called from create, so the message shown is mMessage as it stood at that moment.
     */
    protected View getInnerView() {
        TextView tv = (TextView) View.inflate(getContext(), R.layout.layout_dialog_default_messge, null);
        tv.setText(mMessage);
        return tv;
    }
}
