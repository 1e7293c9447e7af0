/*
 * Adds SlidingMenuFragment over a started main screen with a stored user, then clicks its list
 * items by position and checks what each one does. Positions 6 and 7 swap pages into the content
 * frame, 0 and 1 start screens, and 5 with no user code shows the login prompt. The header follows
 * the stored user code, and the setSlidingStyle broadcast makes it update.
 */
package com.lanlevan.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.ui.imagemosaic.ImageMosaicActivity;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.setting.AboutActivity;
import com.lanlevan.main.ui.setting.DesignFragment;
import com.lanlevan.main.ui.setting.FeedFragemnt;
import com.lanlevan.main.ui.takephoto.ActivityPano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The old side menu in the main screen: its header and its items. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuFragmentTest {

    @Test
    public void theMenuShowsTheUserAndOpensItsPagesAndScreens() throws Exception {
        ScreenTests.server();
        AppPrefs.clearFirstWatchFind(); // the Find tab's first-run guide, seen on an earlier start, covers no page here
        ActivityMain main = ScreenTests.startMain();
        File head = new File(main.getCacheDir(), "menu_head.jpg");
        Files.write(head.toPath(), ScreenTests.jpeg(40, 40));
        // The user code, nickname and head photo are stored before the fragment is added, so its
        // header comes up in the logged-in state.
        SharepreferenceUtil.setUserCode(main, "code-37");
        SharepreferenceUtil.setNickname(main, "侧栏");
        SharepreferenceUtil.setHeadphoto(main, head.toURI().toString());
        SlidingMenuFragment menu = new SlidingMenuFragment();
        // commitNow runs the add at once, so the fragment's view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        View header = menu.getView();
        assertEquals(View.VISIBLE, header.findViewById(R.id.menu_logining).getVisibility());
        assertEquals("侧栏", ((TextView) header.findViewById(R.id.menu_name)).getText().toString());
        ListView items = header.findViewById(R.id.menu_list);

        // Position 6 swaps a DesignFragment into content_frame, and the menu records 6 as its
        // current index.
        items.performItemClick(null, 6, 0);
        ScreenTests.idle(10);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DesignFragment);
        assertEquals(6, menu.getCurrentFragmentIndex());
        header.setVisibility(View.GONE); // the menu closed: the page shows over the main pager and takes its touches
        // The tap goes through the window, so it reaches the about button only if the design page
        // is on top.
        ScreenTests.tapOnScreen(main.findViewById(R.id.about));
        assertEquals(AboutActivity.class.getName(), ScreenTests.started(main).getComponent().getClassName());
        header.setVisibility(View.VISIBLE);
        // Position 7 replaces that page with a visible FeedFragemnt.
        items.performItemClick(null, 7, 0);
        ScreenTests.idle(10);
        assertTrue(menu.getCurrentFragment() instanceof FeedFragemnt);
        assertTrue(menu.getCurrentFragment().isVisible());

        // Positions 0 and 1 start whole screens instead of swapping pages.
        items.performItemClick(null, 0, 0);
        assertEquals(ActivityPano.class.getName(), ScreenTests.started(main).getComponent().getClassName());
        items.performItemClick(null, 1, 0);
        assertEquals(ImageMosaicActivity.class.getName(), ScreenTests.started(main).getComponent().getClassName());

        SharepreferenceUtil.setUserCode(main, "");
        // With the user code emptied, the broadcast makes the header switch to its log-in view.
        main.sendBroadcast(new Intent("setSlidingStyle"));
        ScreenTests.idle(10);
        assertEquals(View.VISIBLE, header.findViewById(R.id.menu_tologin).getVisibility());
        // Position 5 with no user shows the login message and leaves the feed page current.
        items.performItemClick(null, 5, 0);
        assertEquals(main.getString(R.string.login_msg),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(menu.getCurrentFragment() instanceof FeedFragemnt);
    }
}
