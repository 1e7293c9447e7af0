/*
 * Builds a dialog with a title, a close item, an editable text field and a confirm button,
 * configured through chained setters. The setters only store values in fields, and show() copies
 * each non-null one into the views, so values set after show() appear only on the next show(). The
 * close item dismisses the dialog, while the confirm button forwards its click to the stored
 * listener and does not dismiss on its own.
 */
package com.lanlevan.main.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.widget.DTMenuItem;

/**
 * 带标题和修改的Dialog
 */
public class DTEditTextDialog extends DTDialog_9 {
    private TextView dialog_edittext_title;
    private DTMenuItem dialog_edittext_xx;
    public EditText dialog_edittext_et;
    public EditText getDialog_edittext_et() {
        return dialog_edittext_et;
    }
    private Button dialog_edittext_ok;

    private String      edittextTitle;  // 标题
    private String      edittextHint;   // EdirText的hint
    private String      edittextText;   // EditText的text
    private String      edittextOk;     // 确定Button的text
    private View.OnClickListener clickListener_ok; // 确定按钮事件

    public DTEditTextDialog(Context context) {
        super(context);
        setView(R.layout.dialog_edittext);
        dialog_edittext_title = (TextView) findViewById(R.id.dialog_edittext_title);
        dialog_edittext_xx = (DTMenuItem) findViewById(R.id.dialog_edittext_xx);
        dialog_edittext_et = (EditText) findViewById(R.id.dialog_edittext_et);
        dialog_edittext_ok = (Button) findViewById(R.id.dialog_edittext_ok);
    }

    public DTEditTextDialog setTitle (String title) {
        this.edittextTitle = title; return this;
    }
    /**
     * Resource-id overloads resolve the string through the dialog's context and delegate to the
     * String version, so chaining behaves the same either way.
     */
    public DTEditTextDialog setTitle (int titleId) {
        return setTitle(getContext().getString(titleId));
    }

    public DTEditTextDialog setEdittextHint (String hint) {
        this.edittextHint = hint; return this;
    }
    public DTEditTextDialog setEdittextHint (int hintId) {
        return setEdittextHint(getContext().getString(hintId));
    }

    public DTEditTextDialog setEdittextText (String text) {
        this.edittextText = text; return this;
    }
    public DTEditTextDialog setEdittextText (int textId) {
        return setEdittextText(getContext().getString(textId));
    }

    /**
     * Stores both label and handler; a null label keeps the layout's own button text when shown.
     */
    public DTEditTextDialog setOk (String ok, View.OnClickListener clickListener) {
        this.edittextOk = ok; this.clickListener_ok = clickListener; return this;
    }
    /**
     * Replaces only the handler; the label stays as set earlier or as the layout defines it.
     */
    public DTEditTextDialog setOk (View.OnClickListener clickListener) {
        this.clickListener_ok = clickListener; return this;
    }
    public DTEditTextDialog setOk (int okId, View.OnClickListener clickListener) {
        this.clickListener_ok = clickListener;
        return setOk(getContext().getString(okId), clickListener);
    }


    /**
     * Runs super.show() first, then applies the stored values; a null field leaves the view
     * untouched, so setEdittextText(null) does not clear text typed earlier.
     */
    @Override public void show () {
        super.show();
        if (edittextTitle != null) {
            dialog_edittext_title.setText(edittextTitle);
        }
        if (edittextHint != null) {
            dialog_edittext_et.setHint(edittextHint);
        }
        if (edittextText != null) {
            dialog_edittext_et.setText(edittextText);
        }
        if (edittextOk != null){
            dialog_edittext_ok.setText(edittextOk);
        }
        dialog_edittext_xx.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DTEditTextDialog.this.dismiss();
            }
        });
        // The wrapper reads clickListener_ok on every click, so a setOk call made after show()
        // still takes effect; with no listener the click does nothing.
        dialog_edittext_ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (DTEditTextDialog.this.clickListener_ok != null) {
                    DTEditTextDialog.this.clickListener_ok.onClick(v);
                }
            }
        });
    }


}
