/*
 * Lays out a SwipeMenuListView of three text rows in a 480 by 800 frame, each row carrying a menu
 * of two items 100 pixels wide, and checks menu item taps and a left swipe. The tests reach into
 * each row view directly: child 0 holds the row content and child 1 holds the menu items.
 * Synthetic touch events go through dispatchTouchEvent. Clicks are recorded as
 * "position:index:item count" strings.
 */
package com.lanlevan.main.widget.swipe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.lanlevan.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<String>();
    private SwipeMenuListView listView;

    private void showList() {
        listView = new SwipeMenuListView(activity);
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Two items of width 100 give a total menu width of 200, which matches the -200
                // translation checked after the swipe.
                for (int i = 0; i < 2; i++) {
                    SwipeMenuItem item = new SwipeMenuItem(activity);
                    item.setBackground(new ColorDrawable(0xff35373c));
                    item.setWidth(100);
                    item.setTitle(R.string.delete);
                    menu.addMenuItem(item);
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicks.add(position + ":" + index + ":" + menu.getMenuItems().size());
            }
        });
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"first", "second", "third"}));
        FrameLayout root = new FrameLayout(activity);
        root.addView(listView);
        activity.setContentView(root);
        // Measuring and laying out by hand gives the rows real sizes as children of the list
        // before the tests touch them.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The menu items of a row are the children of its second child. */
    private View menuItem(int row, int index) {
        return ((ViewGroup) ((ViewGroup) listView.getChildAt(row)).getChildAt(1)).getChildAt(index);
    }

    private View content(int row) {
        return ((ViewGroup) listView.getChildAt(row)).getChildAt(0);
    }

    @Test
    public void aMenuItemTapReportsTheRowPositionAndTheItemIndex() {
        showList();
        // Row 2, item 1 gives "2:1:2" and row 0, item 0 gives "0:0:2", in tap order; the trailing
        // 2 is the menu's item count.
        menuItem(2, 1).performClick();
        menuItem(0, 0).performClick();
        assertEquals("[2:1:2, 0:0:2]", clicks.toString());
    }

    @Test
    public void swipingLeftOpensTheRowsMenuAndATapElsewhereClosesIt() {
        showList();
        // One and a half row heights down lands in the middle of row 1, given rows of equal height
        // starting at the top.
        int y = content(1).getHeight() + content(1).getHeight() / 2;
        long time = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, 400, y, time);
        // Twenty moves of 10 pixels, each 10 ms apart, take the finger from x 400 to 200, a 200
        // pixel drag to the left.
        for (int x = 390; x >= 200; x -= 10) {
            send(MotionEvent.ACTION_MOVE, x, y, time += 10);
        }
        send(MotionEvent.ACTION_UP, 200, y, time += 10);
        assertEquals(-200f, content(1).getTranslationX(), 0);
        assertEquals(0f, content(0).getTranslationX(), 0);

        // A tap at y 10 falls in row 0, away from the open row, and closes row 1's menu.
        send(MotionEvent.ACTION_DOWN, 100, 10, time += 100);
        send(MotionEvent.ACTION_UP, 100, 10, time += 10);
        assertEquals(0f, content(1).getTranslationX(), 0);
    }

    private void send(int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
    }
}
