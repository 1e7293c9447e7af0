/*
 * Robolectric test that ActivityTest, started with no extras, hides R.id.rl_titlebar and inflates
 * its layout as the first child of R.id.rl_container, whose own first child shows the text "测试".
 */
package com.lanlevan.main.ui.test;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test screen, started by Intent, shows its layout without the title bar. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTestTest {

    @Test
    public void showsItsLayoutWithoutTheTitleBar() throws Exception {
        ScreenTests.server();
        ActivityTest activity = Robolectric.buildActivity(ActivityTest.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_titlebar).getVisibility());
        // The inflated layout's root is the container's first child, and its first child is the
        // label that is checked.
        View content = ((android.view.ViewGroup) activity.findViewById(R.id.rl_container)).getChildAt(0);
        assertEquals("测试", ((TextView) ((android.view.ViewGroup) content).getChildAt(0)).getText().toString());
    }
}
