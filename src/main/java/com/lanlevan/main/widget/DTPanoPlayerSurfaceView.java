/*
 * Extends PanoPlayerSurfaceView to detect taps on its own. dispatchTouchEvent records the time and
 * raw X of each press and, on release, reports a click to the stored listener when both the
 * elapsed time and the horizontal travel are small. setOnClickListener only stores the listener
 * and does not pass it to the superclass.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.player.renderer.PanoPlayerSurfaceView;

public class DTPanoPlayerSurfaceView extends PanoPlayerSurfaceView {

    private boolean isInterceptEvent;

    private static final int CLICK_INTERVAL = ViewConfiguration.getTapTimeout();
    private long downTime;     //按压的时间
    private int downRawX;      //X轴按压的位置

    public View.OnClickListener mClicklistener;      //点击事件

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClicklistener = l;
    }

    public DTPanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按下到抬起的时间与水平位移都很小时视为一次点击
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downRawX = (int) event.getRawX();
                break;

            case MotionEvent.ACTION_UP:
                int upRawX = (int) event.getRawX();
                long upTime = System.currentTimeMillis();
                // Example: with a tap timeout of 100 ms, a release 80 ms later and 30 px away
                // counts as a click, while 120 ms or 60 px does not; vertical movement is not
                // checked.
                if (upTime - downTime < CLICK_INTERVAL && Math.abs(upRawX - downRawX) < 50) {
                    if (mClicklistener != null) {
                        mClicklistener.onClick(this);
                    }
                }
                break;
        }
        // Tap detection above still runs when interception is on; only delivery to the superclass
        // is skipped.
        if (isInterceptEvent) return false;
        return super.dispatchTouchEvent(event);
    }

    public boolean isInterceptEvent() {
        return isInterceptEvent;
    }

    public void setInterceptEvent(boolean isIntercptEvent) {
        this.isInterceptEvent = isIntercptEvent;
    }

}
