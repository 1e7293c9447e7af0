/*
 * Decodes the android:src resource once, in the constructor, into a Movie and measures the view to
 * the movie's size. Each draw picks the movie time from the milliseconds since the first draw,
 * scales the frame to fit and centres it, then schedules the next draw while the view is visible;
 * that rescheduling is what keeps the loop running.
 */
package com.lanlevan.main.widget.GifView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the GIF named by android:src in a loop, scaled to fit the view and centred, for as long as
 * the view is shown.
 */
public class GifView extends View {

    /**
     * Loop length in milliseconds used when the movie reports no duration, which also keeps the
     * modulo below from dividing by zero.
     */
    private static final int DEFAULT_FRAME_DURATION = 1000;
    /**
     * A single attribute, so index 0 of the TypedArray is android:src.
     */
    private static final int[] ATTRS = {android.R.attr.src};

    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A movie is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // 0 means no src was given; movie then stays null, and measuring falls back to the default
        // while nothing is drawn.
        int resId = a.getResourceId(0, 0);
        a.recycle();
        if (resId != 0) {
            InputStream in = getResources().openRawResource(resId);
            movie = Movie.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize lets the parent's spec win; under wrap_content the view asks for the movie's
        // own pixel size, capped by the space offered.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // startTime 0 marks that no frame has been drawn yet, so the first draw becomes time zero.
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_FRAME_DURATION;
        // With a duration of 800 ms and 2100 ms elapsed, the movie is set to 500 ms.
        movie.setTime((int) ((now - startTime) % duration));
        // The smaller ratio keeps the whole frame visible at its own aspect; a 200x100 movie in a
        // 300x300 view gets scale 1.5, is drawn 300x150 and moves down 75.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
