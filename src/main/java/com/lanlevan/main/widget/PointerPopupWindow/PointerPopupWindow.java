package com.lanlevan.main.widget.PointerPopupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup shown under an anchor view, with a pointer image above its content that points at the
 * anchor's centre. A touch outside dismisses it.
 */
public class PointerPopupWindow extends PopupWindow {

    private final LinearLayout container;
    private final ImageView pointerView;

    public PointerPopupWindow(Context context, int width) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        pointerView = new ImageView(context);
        container.addView(pointerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(container);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The content goes under the pointer; it replaces any content set before.
     */
    @Override
    public void setContentView(View contentView) {
        while (container.getChildCount() > 1) {
            container.removeViewAt(1);
        }
        container.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPointerImageRes(int resId) {
        pointerView.setImageResource(resId);
    }

    /**
     * Shows the popup under anchor, centred on it and moved by xOffset and yOffset, but kept
     * marginLeft and marginRight inside the screen's edges. The pointer stays over the anchor's
     * centre.
     */
    public void showAsPointer(View anchor, int marginLeft, int marginRight, int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        int x = anchorCenterX - getWidth() / 2 + xOffset;
        x = Math.max(marginLeft, Math.min(x, screenWidth - marginRight - getWidth()));

        pointerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pointerView.getLayoutParams();
        params.leftMargin = Math.max(0, anchorCenterX - x - pointerView.getMeasuredWidth() / 2);
        pointerView.setLayoutParams(params);

        showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + anchor.getHeight() + yOffset);
    }
}
