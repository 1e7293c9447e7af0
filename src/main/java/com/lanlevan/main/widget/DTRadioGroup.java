/*
 * A RadioGroup whose buttons can be frozen. While setItemClickable(false) is in effect,
 * onInterceptTouchEvent claims every touch so the child buttons get none; with true, the default,
 * normal RadioGroup handling applies.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioGroup;

public class DTRadioGroup extends RadioGroup {

    private boolean isItemCanClick = true;

    public DTRadioGroup(Context context) {
        super(context);
    }

    public DTRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不可点击时拦截所有触摸事件，子项收不到点击
        if (!isItemCanClick) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    public void setItemClickable(boolean clickable) {
        isItemCanClick = clickable;
    }

}
