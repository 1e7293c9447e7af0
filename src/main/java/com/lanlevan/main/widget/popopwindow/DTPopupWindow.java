/*
 * Dims the activity window with a translucent overlay and shows a caller-supplied view just above
 * an anchor view. showAtLocation attaches the overlay to the activity's decor view, clears it,
 * then adds the content at margins derived from the anchor's position in the window. dismiss and
 * isShowing both test whether the overlay is a child of that same decor view. When the content
 * view's context is not an Activity, the overlay is never attached and isShowing returns false.
 */
package com.lanlevan.main.widget.popopwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;

public class DTPopupWindow extends RelativeLayout {
    private View mContentView;
    private Context mContext;
    private int mWidth;
    private int mHeight;

    @SuppressLint("NewApi")
    public DTPopupWindow(View view, int width, int height,
                         boolean autoDismissFlag) {
        super((view.getContext()));
        mContentView = view;
        mContext = view.getContext();
        mWidth = width;
        mHeight = height;

        // With the flag set, a tap on the dim background or on the content view removes the
        // overlay, and any click listener already on the content view is replaced.
        if (autoDismissFlag) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        this.setBackgroundColor(mContext.getResources().getColor(R.color.color_000000_80));
    }

    /**
     * 显示在指定view的上方
     */
    public void showAtLocation(View v) {
        init();
        if (mContentView != null) {

            LayoutParams params = new LayoutParams(mWidth, mHeight);
            Point point = getLeftAndTopPoint(v);
            // After init's removeAllViews the content is normally absent, so it is re-added with
            // fresh margins on each call.
            if (this.indexOfChild(mContentView) == -1) {
                params.leftMargin = point.x;
                params.topMargin = point.y;
                this.addView(mContentView, params);
            }
        }
    }

    /**
     * 设置为和显示activity大小一样
     */
    private void init() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            Display dis = activity.getWindowManager().getDefaultDisplay();
            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    dis.getWidth() * 2, dis.getHeight() * 2);
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // This guard keeps the overlay from being attached twice when it is shown again
            // without a dismiss.
            if (parent.indexOfChild(this) == -1) {
                parent.addView(this, params);
            }
            // Clearing here gives each show an empty overlay, so content from an earlier call is
            // dropped.
            this.removeAllViews();
        }

    }

    public boolean isShowing() {
        if (mContext instanceof Activity) {
            ViewGroup parent = (ViewGroup) ((Activity) mContext).getWindow()
                    .getDecorView();
            return parent.indexOfChild(this) != -1;
        }
        return false;
    }

    public void dismiss() {
        if (mContext instanceof Activity) {
            ViewGroup parent = (ViewGroup) ((Activity) mContext).getWindow()
                    .getDecorView();
            if (parent.indexOfChild(this) != -1) {
                parent.removeView(this);
            }
        }
    }

    private Point getLeftAndTopPoint(View v) {
        Point point = new Point();
        int[] relativeLocation = new int[2];
        v.getLocationInWindow(relativeLocation);
        point.x = relativeLocation[0];
        // Subtracting the popup height puts its bottom edge on the anchor's top edge: an anchor at
        // y=500 with mHeight 200 gives topMargin 300, while x stays the anchor's left edge.
        point.y = relativeLocation[1] - mHeight;
        return point;
    }

}
