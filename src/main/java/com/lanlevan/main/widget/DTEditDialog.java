/*
 * Replaces the message area of DTCommonDialog with an EditText whose hint comes from setHint.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * 带有编辑框的自定义Dialog,用来获取提示的输入信息
 */
public class DTEditDialog extends DTCommonDialog {

    private EditText et;
    private String hint;

    public DTEditDialog(Context context) {
        super(context);
    }

    @Override
    public View getInnerView() {
        et = new EditText(getContext());
        et.setHint(hint);
        return et;
    }

    /**
     * et exists only after create has called getInnerView, and setHint must also come before
     * create.
     */
    public String getEtContent(){
        return et.getText().toString();
    }

    public DTEditDialog setHint(String hint){
        this.hint = hint;
        return this;
    }
}
