/*
 * A ScrollView that leaves mostly horizontal drags to its children. It sums the absolute x and y
 * movement since ACTION_DOWN, and while the x total is larger it declines to intercept; otherwise
 * ScrollView's own interception decides.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DTScrollView extends ScrollView {

    private float xDistance, yDistance, xLast, yLast;

    public DTScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Example: a touch down at (0,0) that moves to (30,10) gives x 30 > y 10, so the
                // child keeps the touch; a later move to (35,60) makes y 60 > x 35, and ScrollView
                // may take over.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // 横向滑动时不拦截，交给子View处理
                if (xDistance > yDistance) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
