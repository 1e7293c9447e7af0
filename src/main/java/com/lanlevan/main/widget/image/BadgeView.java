/*
 * Shows a short bold white label on a rounded background over another view. The constructor styles
 * the text, keeps it GONE, and then attachTo puts a FrameLayout into the target's parent at the
 * target's index with the target's layout params. The target goes inside that frame, filling it,
 * and the badge goes on top. show and hide only toggle visibility, setBadgePosition rewrites the
 * badge's FrameLayout gravity, and setBadgeBackgroundColor recolours the one GradientDrawable in
 * place.
 */
package com.lanlevan.main.widget.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge laid over a target view. The target is moved into a FrameLayout that takes
 * its place and layout params in its parent, and the badge sits in that frame at one of five
 * positions. The badge starts hidden.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#CCFF0000");

    /**
     * Kept as a field so setBadgeBackgroundColor can change its colour without replacing the
     * background.
     */
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        // Horizontal padding only, so the badge is as tall as its text line.
        int padding = dip(5);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(dip(8));
        background.setColor(DEFAULT_BACKGROUND_COLOR);
        setBackgroundDrawable(background);
        setVisibility(GONE);
        // Top-right is the starting position. The params are FrameLayout ones because the badge
        // lives in the container frame, and setBadgePosition casts them back.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        setLayoutParams(params);
        attachTo(target);
    }

    private void attachTo(View target) {
        // With no target, or a target not yet in a ViewGroup, the badge is never added to any
        // hierarchy, and show makes nothing appear.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and params are read before removal so the frame can take the exact slot and
        // size the target had.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        // The target fills the frame, so the frame keeps the size the target had.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it is drawn on top of it.
        container.addView(this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    /**
     * One of the POSITION_ constants; any other value leaves the badge where it is.
     */
    public void setBadgePosition(int position) {
        // The cast holds because the constructor set FrameLayout params. The same object is edited
        // and then set again so that a new layout is requested.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_TOP_RIGHT:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                return;
        }
        setLayoutParams(params);
    }

    private int dip(int value) {
        // The cast truncates, so 5 dp at a density of 1.5 gives 7 pixels, not 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
