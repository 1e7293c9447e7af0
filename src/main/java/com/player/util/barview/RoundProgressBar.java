/*
 * Draws a circular progress ring: a full background circle, then an arc whose sweep is
 * progress/max of 360 degrees starting at twelve o'clock, then the whole-number percent centered
 * inside. setMax and setProgress may come from any thread, so they change progress and max under
 * the object's lock and use postInvalidate. onDraw copies both under the same lock before drawing.
 */
package com.player.util.barview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, with the percentage
 * written in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int cricleColor = Color.DKGRAY;
    private int progressColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private float textSize = 15;
    private float roundWidth = 5;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
        invalidate();
    }

    /**
     * Values below 1 are ignored.
     */
    public synchronized void setMax(int max) {
        if (max > 0) {
            this.max = max;
            // Keeps progress within the new max: progress 80 followed by setMax(50) becomes 50.
            this.progress = Math.min(progress, max);
            postInvalidate();
        }
    }

    /**
     * Clamped to 0..max. May be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The stroke is centered on the radius, so half its width is taken off to keep the ring
        // inside the view: a 100x60 px view with width 5 gives min(50, 30) - 2.5 = 27.5.
        float radius = Math.min(centerX, centerY) - roundWidth / 2f;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        int current;
        int total;
        synchronized (this) {
            current = progress;
            total = max;
        }
        paint.setColor(progressColor);
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Example: progress 25 of 100 sweeps 90 degrees, from the top round to three o'clock.
        canvas.drawArc(oval, -90, 360f * current / total, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The percent is truncated, not rounded: 2 of 3 shows 66%.
        String text = (int) (100f * current / total) + "%";
        float textWidth = paint.measureText(text);
        canvas.drawText(text, centerX - textWidth / 2f, centerY + textSize / 2f, paint);
    }
}
