/*
 * Robolectric tests that drive the main activity through its tab buttons, camera button, back key
 * and the Mine page's delete guide. Each test starts the activity with ScreenTests.startMain,
 * after setUp has brought up the server through ScreenTests.server. The second test also checks
 * the persisted AppPrefs first-delete flag, so its result depends on state that outlives the
 * activity.
 */
package com.lanlevan.main.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.NewMine.NewFragmentMine;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.takephoto.ActivityPano;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The main screen's pager, tab buttons, camera button, double-back exit and first-delete guide. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the returned server is ignored because these tests make no server
        // assertions.
        ScreenTests.server();
    }

    @Test
    public void tabsSwitchPagesTheCameraButtonOpensCaptureAndBackTwiceExits() {
        ActivityMain main = ScreenTests.startMain();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The pager holds exactly two pages, Find at index 0 and Mine at index 1, and the activity
        // opens on Find.
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof NewFragmentFind);
        assertTrue(adapter.getItem(1) instanceof NewFragmentMine);
        assertEquals(0, pager.getCurrentItem());

        // A tab button moves the pager straight to its page, and isMineTabSelected follows the
        // Mine click.
        main.findViewById(R.id.main_mine).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.isMineTabSelected());
        main.findViewById(R.id.main_find).performClick();
        assertEquals(0, pager.getCurrentItem());

        main.findViewById(R.id.main_takephoto).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPano.class.getName(), capture.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check; 0 is the capture mode the camera
        // button sends.
        assertEquals(0, capture.getIntExtra("takephotomodel", -1));

        // Advances 3000 ms before the first back press so it starts from a settled state. That
        // press only shows the exit toast, and the second press, 500 ms later, finishes the
        // activity.
        ScreenTests.idle(3000);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.out), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        ScreenTests.idle(500);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFirstVisitToMineShowsTheDeleteGuideOnce() {
        ActivityMain main = ScreenTests.startMain();
        View guide = main.findViewById(R.id.mine_delete_guide_rl);
        assertEquals(View.GONE, guide.getVisibility());

        // The guide appears on the first visit to Mine and is checked while the pager is still on
        // its way there.
        ScreenTests.tapOnScreen(main.findViewById(R.id.main_mine));
        assertEquals(View.VISIBLE, guide.getVisibility());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        for (int frame = 0; frame < 90; frame++) { // the pager's scroll to Mine (nothing draws here to run it), then
            ScreenTests.idle(16);                  // the Find tab's first-run guide is due: it stays off the Mine page
            pager.computeScroll();
        }
        // Dismissing the guide with its know button hides it.
        ScreenTests.tapOnScreen(main.findViewById(R.id.guide_know));
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount()); // no layer left
        // The dismissal is persisted as isFirstToDelete false, which is why the revisit below
        // keeps the guide gone.
        assertFalse(AppPrefs.isFirstToDelete());

        // Leaving Mine and coming back must not show the guide a second time.
        main.findViewById(R.id.main_find).performClick();
        main.findViewById(R.id.main_mine).performClick();
        assertEquals(View.GONE, guide.getVisibility());
    }
}
