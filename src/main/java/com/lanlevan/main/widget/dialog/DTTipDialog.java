/*
 * Shows a tip dialog with a title, a message and OK/cancel buttons. The constructor inflates the
 * layout into a view, keeps references to its children and installs that view through setView, so
 * the setters change the widgets immediately, whether the dialog is showing or not.
 */
package com.lanlevan.main.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;

/**
 * 带标题、消息和确定/取消按钮的提示Dialog
 */
public class DTTipDialog extends DTDialog_9 {

    private TextView tv_message, tv_title;
    private Button bt_ok, bt_cancel;

    public DTTipDialog(Context context) {
            super(context, R.layout.dialog_tip);
            // The children are looked up in this same inflated view, the one handed to setView, so
            // the stored references point at the widgets actually displayed.
            View view = View.inflate(context, R.layout.dialog_tip, null);
            tv_message = (TextView) ViewUtil.findViewById(view, R.id.message);
            tv_title = (TextView) ViewUtil.findViewById(view, R.id.title);
            bt_ok = (Button) ViewUtil.findViewById(view, R.id.bt_ok);
            bt_cancel = (Button) ViewUtil.findViewById(view, R.id.bt_cancel);
        setView(view);

    }

    public void updataMessage(String message){
        tv_message.setText(message);

    }


    public void updataMessage(int messageId){
        tv_message.setText(messageId);

    }

    public void setTitle(int titleId){
        tv_title.setText(titleId);

    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }


    /**
     * A null listener is ignored, so any handler set earlier stays in place.
     */
    public void setOnPositiveClickListener(View.OnClickListener listener) {
        if (listener != null) {
            bt_ok.setOnClickListener(listener);
        }
    }

    public void setOnNegativeClickListener(View.OnClickListener listener) {
        if (listener != null) {
            bt_cancel.setOnClickListener(listener);
        }
    }


}
