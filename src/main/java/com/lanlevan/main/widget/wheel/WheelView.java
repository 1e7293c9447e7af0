package com.lanlevan.main.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lanlevan.main.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items; the item in the middle row is the current one. Dragging or
 * flinging scrolls through the adapter's items and stops at the first and the last. Every change
 * of the current item, by scrolling or by setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int COLOR_CURRENT = Color.rgb(51, 51, 51);
    private static final int COLOR_OTHER = Color.rgb(153, 153, 153);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Scroller scroller;
    private final int minimumFlingVelocity;
    private final int itemHeight;

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem;
    /** How far the items are drawn below their rest position, in pixels. */
    private int scrollingOffset;
    private float lastTouchY;
    private int lastScrollerY;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.rgb(221, 221, 221));
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Shows adapter's items. The current item is kept where the new items allow it, else it
     * becomes the last item.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        scrollingOffset = 0;
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index current; an index outside the items is taken as the nearest end.
     * A change is reported to the changing listeners. Without items nothing happens.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Moves the items down by delta pixels (up when negative). Each whole item height moved
     * changes the current item by one, up to the first or the last item.
     */
    private void scrollItems(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int itemsMoved = scrollingOffset / itemHeight;
        int position = Math.max(0, Math.min(currentItem - itemsMoved, count - 1));
        itemsMoved = currentItem - position;
        int offset = scrollingOffset - itemsMoved * itemHeight;
        setCurrentItem(position);
        // The wheel stops at its ends: the first item is not dragged down, the last not up.
        if ((position == 0 && offset > 0) || (position == count - 1 && offset < 0)) {
            offset = 0;
        }
        scrollingOffset = offset;
        invalidate();
    }

    /**
     * Settles the wheel on the item nearest to the middle row.
     */
    private void justify() {
        if (scrollingOffset > itemHeight / 2) {
            setCurrentItem(currentItem - 1);
        } else if (scrollingOffset < -itemHeight / 2) {
            setCurrentItem(currentItem + 1);
        }
        scrollingOffset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollItems((int) (event.getY() - lastTouchY));
                lastTouchY += (int) (event.getY() - lastTouchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minimumFlingVelocity) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            scrollItems(delta);
            lastScrollerY = y;
            // A fling that reached an end stops there.
            if (scrollingOffset == 0 && ((delta > 0 && currentItem == 0) || (delta < 0 && currentItem == getItemsCount() - 1))) {
                scroller.forceFinished(true);
            }
        }
        if (scroller.isFinished()) {
            justify();
        } else {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2 + 1;
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f + scrollingOffset;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            textPaint.setColor(i == currentItem ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawText(text.toString(), centerX, baseline + (i - currentItem) * itemHeight, textPaint);
        }
    }
}
