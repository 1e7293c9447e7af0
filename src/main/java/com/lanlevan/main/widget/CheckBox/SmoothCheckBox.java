/*
 * Draws the check box from one float, fill, which runs from 0 to 1. setChecked either sets fill at
 * once or runs a ValueAnimator from the current fill to the target, storing each value and
 * redrawing. onDraw reads fill to pick the ring colour, the radius of the filled disc and the
 * alpha of the tick, so every value between 0 and 1 draws a frame between the two states.
 */
package com.lanlevan.main.widget.CheckBox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round check box: an outlined circle when unchecked, a filled circle with a white tick when
 * checked. setChecked can grow or shrink the fill in an animation.
 */
public class SmoothCheckBox extends View {

    private static final long ANIMATION_DURATION = 300;
    private static final int CHECKED_COLOR = Color.rgb(60, 185, 160);
    private static final int UNCHECKED_COLOR = Color.rgb(223, 223, 223);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    /**
     * 2dp in pixels, fixed at construction; the ring is inset by it and the tick is drawn at one
     * and a half times it.
     */
    private final float strokeWidth;
    /** 0 is empty, 1 is fully filled and ticked. */
    private float fill;
    /**
     * The running animation, if any, kept so that the next setChecked can cancel it.
     */
    private ValueAnimator animator;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setChecked(boolean checked, boolean animate) {
        // Cancelling first stops an older animation from writing fill after this call, so two
        // quick calls never leave two animators updating the same field.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (!animate) {
            fill = target;
            invalidate();
            return;
        }
        // Starting from the current fill rather than from 0 or 1 lets an interrupted animation
        // turn back smoothly; unchecking at fill 0.4 animates from 0.4 to 0 over the full 300 ms.
        animator = ValueAnimator.ofFloat(fill, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fill = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The stroke is centred on the circle's path, so the radius is pulled in to keep it inside
        // the view; a 48x40 view with a 4px stroke gives min(24, 20) - 4 = 16.
        float radius = Math.min(centerX, centerY) - strokeWidth;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The ring takes the checked colour as soon as fill is above zero, so during an uncheck
        // animation it stays that colour until fill reaches 0.
        paint.setColor(fill > 0 ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawCircle(centerX, centerY, radius, paint);
        if (fill <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius * fill, paint);
        tick.reset();
        // Tick points are fractions of the radius, so the tick scales with the view; with radius
        // 16 centred at (24, 20) it runs from (16.8, 20) to (22.4, 25.6) to (32, 15.2).
        tick.moveTo(centerX - radius * 0.45f, centerY);
        tick.lineTo(centerX - radius * 0.1f, centerY + radius * 0.35f);
        tick.lineTo(centerX + radius * 0.5f, centerY - radius * 0.3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 1.5f);
        paint.setColor(Color.WHITE);
        // The tick fades in with the fill; fill 0.5 gives alpha 127.
        paint.setAlpha((int) (255 * fill));
        canvas.drawPath(tick, paint);
    }
}
