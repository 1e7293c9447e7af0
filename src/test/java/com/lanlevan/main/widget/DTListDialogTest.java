/*
 * Opens a list dialog with two items in a bare Robolectric activity, taps the second row of its
 * list and checks what the item listener receives. The listener must get the very dialog object
 * that was set up and position 1, and must be called once. Each idle() runs the work posted to the
 * main looper, so that show and dismiss have taken effect before the asserts.
 */
package com.lanlevan.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lanlevan.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DTListDialogTest {

    @Test
    public void aTappedItemIsReportedWithTheDialogAndItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> positions = new ArrayList<Integer>();
        final DTListDialog dialog = new DTListDialog(activity);
        dialog.setItems(new String[]{"camera", "album"}, new DTListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DTListDialog clicked, View view, int position) {
                assertSame(dialog, clicked);
                positions.add(position);
                // The final isShowing check depends on this dismiss made from inside the listener.
                clicked.dismiss();
            }
        });
        dialog.create().show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        ListView listView = (ListView) dialog.getDialog().findViewById(R.id.lv);
        assertEquals(2, listView.getAdapter().getCount());
        // The row view passed is null; position 1 and id 1 pick "album", the second of the two
        // items.
        listView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, (int) positions.get(0));
        assertEquals(1, positions.size());
        assertFalse(dialog.isShowing());
    }
}
