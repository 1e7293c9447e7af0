/*
 * Draws a full faint ring with a white arc on top whose sweep is progress/100 of a turn.
 * setProgress clamps the value and requests a redraw, and onDraw rebuilds the geometry from the
 * view's current size on every pass.
 */
package com.lanlevan.main.widget.CircularProgressView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress of a task in percent: a grey ring that fills clockwise from the top.
 */
public class TasksCompletedView extends View {

    private static final int MAX_PROGRESS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private int progress;

    public TasksCompletedView(Context context) {
        this(context, null);
    }

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * progress in percent, clamped to 0..100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so half of it is taken off to keep the ring inside
        // the view; a 100x80 view with a 9px stroke gives 40 - 4.5 = 35.5.
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth / 2f;
        if (radius <= 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // White at alpha 80 of 255 is the track under the arc.
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(Color.WHITE);
        // -90 degrees starts the arc at the top; progress 25 gives a sweep of 360 * 25 / 100 = 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX_PROGRESS, false, paint);
    }
}
