/*
 * Builds a two-choice dialog on DTDialog_9, with a title and left and right text buttons. The
 * constructor inflates dialog_choise and looks up the three text views. The setters only store
 * text and listeners. show() starts the base show, then writes the stored text and installs the
 * click handlers. Each button runs its stored listener, if there is one, and then dismisses the
 * dialog.
 */
package com.lanlevan.main.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.main.R;

public class DTChoiseDialog extends DTDialog_9 {

    private String choiseTitle;
    private String choiseLeft;
    private String choiseRight;
    private View.OnClickListener clickListener_left;
    private View.OnClickListener clickListener_right;
    private TextView dialog_choise_title;
    private TextView dialog_choise_left;
    private TextView dialog_choise_right;

    public DTChoiseDialog(Context context) {
        super(context);
        this.setView(R.layout.dialog_choise);//添加自定义的布局
        // findViewById searches the view set just above by setView, so these lookups must come
        // after it.
        dialog_choise_title = (TextView) findViewById(R.id.dialog_choise_title);//找到对应的控件根据id
        dialog_choise_left = (TextView) findViewById(R.id.dialog_choise_left);
        dialog_choise_right = (TextView) findViewById(R.id.dialog_choise_right);
    }

    public DTChoiseDialog setTitle(String title) {
        choiseTitle = title;
        return this;
    }

    public DTChoiseDialog setTitle(int resid) {
        return this.setTitle(this.getContext().getString(resid));
    }

    public DTChoiseDialog setLeft(String left,View.OnClickListener clickListener) {
        choiseLeft = left;
        clickListener_left = clickListener;
        return this;
    }
    public DTChoiseDialog setLeft(View.OnClickListener clickListener) {
        clickListener_left = clickListener;
        return this;
    }
    /**
     * Stores the listener, then the String overload stores it again together with the resolved
     * text.
     */
    public DTChoiseDialog setLeft(int resid,View.OnClickListener clickListener) {
        clickListener_left = clickListener;
        return this.setLeft(this.getContext().getString(resid),clickListener);
    }

    public DTChoiseDialog setRight(String right,View.OnClickListener clickListener) {
        choiseRight = right;
        clickListener_right = clickListener;
        return this;
    }
    /**
     * Changes only the listener; the button keeps its layout text or any text set earlier.
     */
    public DTChoiseDialog setRight(View.OnClickListener clickListener) {
        clickListener_right = clickListener;
        return this;
    }
    public DTChoiseDialog setRight(int resid,View.OnClickListener clickListener) {
        clickListener_right = clickListener;
        return this.setRight(this.getContext().getString(resid),clickListener);
    }

    @Override
    public void show() {
        // Calling super first is fine: the views have existed since the constructor, and the
        // fragment transaction commits later, so the text and handlers below are in place before
        // the fragment attaches the view.
        super.show();
        // A null field keeps the text from the layout.
        if (null != choiseTitle) {
            dialog_choise_title.setText(choiseTitle);
        }
        if (null != choiseLeft) {
            dialog_choise_left.setText(choiseLeft);
        }
        if (null != choiseRight) {
            dialog_choise_right.setText(choiseRight);
        }
        // The handlers read the listener fields at click time, so a listener changed after show()
        // still takes effect.
        dialog_choise_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != clickListener_left) {
                    clickListener_left.onClick(view);
                }
                // Dismisses even when no listener is set, so every tap on either button closes the
                // dialog.
                DTChoiseDialog.this.dismiss();
            }
        });
        dialog_choise_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != clickListener_right) {
                    clickListener_right.onClick(view);
                }
                DTChoiseDialog.this.dismiss();
            }
        });
    }
}
