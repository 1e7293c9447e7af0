/*
 * A SwipeRefreshLayout that leaves mostly horizontal drags to its children. During a gesture it
 * adds up the absolute x and y movement from ACTION_DOWN on. While the x total exceeds the y total
 * it refuses to intercept, so a refresh pull can only start from a mainly vertical drag.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DTSwipeRefreshLayout extends SwipeRefreshLayout {

    private float xDistance, yDistance, xLast, yLast;

    public DTSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting each gesture from zero keeps the direction of one swipe from affecting
                // the next.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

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
