/*
 * Exercises a WheelView of five items, "a" to "e", measured and laid out at 300 by 500 inside a
 * FrameLayout. It is driven through setCurrentItem, an adapter swap and vertical drags. The
 * changing listener records every change of the current item as "old>new", so the tests check the
 * final item and each step taken.
 */
package com.lanlevan.main.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanlevan.main.widget.wheel.adapters.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private WheelView wheel;
    private final List<String> changes = new ArrayList<String>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        wheel = new WheelView(context);
        new FrameLayout(context).addView(wheel);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[]{"a", "b", "c", "d", "e"}));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView changed, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 500);
    }

    @Test
    public void setCurrentItemStaysInBoundsAndReportsEachChange() {
        // Traced from 0: setting 3 gives "0>3"; the repeat of 3 changes nothing and adds no event;
        // 12 is held to the last index 4, giving "3>4"; and -4 is held to 0, giving "4>0".
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(12);
        wheel.setCurrentItem(-4);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[0>3, 3>4, 4>0]", changes.toString());

        // A shorter adapter moves the current item to its last, without an event.
        wheel.setCurrentItem(4);
        changes.clear();
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[]{"x", "y"}));
        assertEquals(1, wheel.getCurrentItem());
        assertEquals(0, changes.size());
    }

    @Test
    public void draggingScrollsItemByItemAndStopsAtTheEnds() {
        // Dragging up shows the later items, one per item height, and stops at the last one.
        touch(MotionEvent.ACTION_DOWN, 250, 0);
        // touch takes y before the time step: the down event is at y 250 with no step, and each
        // move then goes 10 pixels up and 10 ms later. The drag goes far past the height of all
        // five items, yet the wheel steps one item at a time and stops at index 4.
        for (int y = 240; y >= -2000; y -= 10) {
            touch(MotionEvent.ACTION_MOVE, y, 10);
        }
        assertEquals(4, wheel.getCurrentItem());
        assertEquals("[0>1, 1>2, 2>3, 3>4]", changes.toString());

        // Dragging down goes back to the first one and no further.
        changes.clear();
        for (int y = -1990; y <= 1000; y += 10) {
            touch(MotionEvent.ACTION_MOVE, y, 10);
        }
        touch(MotionEvent.ACTION_UP, 1000, 10);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[4>3, 3>2, 2>1, 1>0]", changes.toString());
    }

    /**
     * Starts at the uptime when the test object is built; touch adds each step before building its
     * event, so event times never go down.
     */
    private long time = SystemClock.uptimeMillis();

    private void touch(int action, float y, long step) {
        time += step;
        MotionEvent event = MotionEvent.obtain(time, time, action, 150, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }
}
