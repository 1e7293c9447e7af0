/*
 * Drives the main screen's Find tab against the replacement server, whose state each test fills
 * before the screen starts. ScreenTests supplies the server, the looper idling and awaiting, item
 * clicks and the started-intent lookups. The count helper turns each row's adapter into a number
 * the awaits can poll. The first test fills the subject channel and the carousel, then clicks rows
 * and banner pages and checks toasts or started intents. The second withholds a location and then
 * grants one, and the third walks the guide's three steps and checks the stored flag and the
 * scroll positions.
 */
package com.lanlevan.main.ui.Newfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.find.ActivityWebView;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.widget.GuideView.GuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The Find tab's rows from the server, opening an item, the banner items, the nearby row, guide, scroll-to-top. */
@RunWith(RobolectricTestRunner.class)
public class NewFragmentFindTest {

    private static final int SUBJECT = 23; // the channel of the five subject rows

    /**
     * Returns -1 while the list has no adapter yet, so an await on >= 0 waits for the first load;
     * with three works and the footer the adapter holds 4 items and this gives 3.
     */
    private static int count(ActivityMain main, int listId) {
        RecyclerView list = main.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 1; // less the "more" footer
    }

    @Test
    public void rowsBannerAndItemsOpenThePlayerOrTellWhyNot() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState state = server.state();
        // A new mobile number from RunningServer gives this author an account of its own.
        ServerState.User author = state.addUser(RunningServer.newMobile(), "secret1", "findauthor");
        // Each work carries the first find tag, so all three land in the first subject row, as the
        // count of 3 below checks.
        String scenery = RuntimeEnvironment.getApplication().getString(R.string.find_tag1);
        ServerState.Work ready = state.addWork(author, "lake", ScreenTests.jpeg(64, 32), scenery, null, null, "");
        ServerState.Work video = state.addWork(author, "clip", ScreenTests.jpeg(64, 32), scenery, null, null, "");
        // With picmode "6" a click on this work gives the novideo toast instead of opening the
        // player.
        video.picmode = "6";
        ServerState.Work busy = state.addWork(author, "busy", ScreenTests.jpeg(64, 32), scenery, null, null, "");
        // With syncstatus 1 a click on this work gives the pano_error toast instead of opening the
        // player.
        busy.syncstatus = 1;
        for (ServerState.Work w : new ServerState.Work[]{ready, video, busy}) {
            state.addToChannel(w, SUBJECT);
        }
        // The local page's link carries the ready work's id, which is compared later with the
        // Collection the player receives.
        state.addCarousel("local", "/files/none.jpg", "local", "detumain://collection?id=" + ready.id);
        // The online page points at a page on the replacement server itself.
        state.addCarousel("online", "/files/none.jpg", "online", server.getBaseUrl() + "/page.html");

        final ActivityMain main = ScreenTests.startMain();
        // Waits until both rows and the banner pager have adapters, so the counts below read
        // loaded data rather than -1.
        ScreenTests.await(() -> count(main, R.id.mLoadMoreRecyclerView1) >= 0 && count(main, R.id.mLoadMoreRecyclerView2) >= 0
                && ((ViewPager) main.findViewById(R.id.banner_vp)).getAdapter() != null);
        assertEquals(3, count(main, R.id.mLoadMoreRecyclerView1));
        assertEquals(0, count(main, R.id.mLoadMoreRecyclerView2)); // nothing tagged with the second subject

        RecyclerView first = main.findViewById(R.id.mLoadMoreRecyclerView1); // newest first
        // Position 0 is the busy work, the last one added.
        ScreenTests.clickItem(first, 0);
        assertEquals(main.getString(R.string.pano_error), ShadowToast.getTextOfLatestToast());
        ScreenTests.clickItem(first, 1);
        assertEquals(main.getString(R.string.novideo), ShadowToast.getTextOfLatestToast());
        // Neither refused click started an activity, so the next started intent is the one from
        // position 2.
        assertNull(ScreenTests.started(main));
        ScreenTests.clickItem(first, 2);
        Intent open = ScreenTests.started(main);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        // The player gets source 2 and the clicked work as a serializable Collection under "data".
        assertEquals(2, open.getIntExtra("source", -1));
        assertEquals("lake", ((Collection) open.getSerializableExtra("data")).getName());

        // pull-to-refresh reloads the rows
        ServerState.Work later = state.addWork(author, "later", ScreenTests.jpeg(64, 32), scenery, null, null, "");
        state.addToChannel(later, SUBJECT);
        // onRefresh, called through the fragment's static instance, queries the server again, so
        // the row grows from 3 to 4 with the new work.
        NewFragmentFind.instance.onRefresh();
        ScreenTests.await(() -> count(main, R.id.mLoadMoreRecyclerView1) == 4);

        // the banner: a local item loads its work by id and opens the player, an online one the web page
        ViewPager banner = main.findViewById(R.id.banner_vp);
        List<ServerState.CarouselItem> items = state.carousel();
        int local = -1, online = -1;
        // The two pages are found by title, not by position, because server() may already have put
        // a "banner" item ahead of them when the carousel was empty.
        for (int i = 0; i < items.size(); i++) {
            if ("local".equals(items.get(i).title)) local = i;
            if ("online".equals(items.get(i).title)) online = i;
        }
        // instantiateItem builds the page view directly, without waiting for the pager to lay it
        // out.
        final View localView = (View) banner.getAdapter().instantiateItem(banner, local);
        // The click waits until a listener is on the page view, since the test does not assume one
        // is there right after the view is built.
        ScreenTests.await(() -> localView.hasOnClickListeners());
        localView.performClick();
        open = ScreenTests.started(main);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        // Only the id is compared, and getId returns it as a string.
        assertEquals(String.valueOf(ready.id), ((Collection) open.getSerializableExtra("data")).getId());
        ((View) banner.getAdapter().instantiateItem(banner, online)).performClick();
        open = ScreenTests.started(main);
        assertEquals(ActivityWebView.class.getName(), open.getComponent().getClassName());
        // The web screen's data extra is checked only for presence.
        assertNotNull(open.getSerializableExtra("data"));
    }

    @Test
    public void withoutALocationThePermissionCellShowsAndWithOneTheNearbyRowLoads() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState.User author = server.state().addUser(RunningServer.newMobile(), "secret1", "nearbyauthor");
        // The work lies at the same latitude and longitude as the fix set later, and its
        // identifier is the app's package name.
        ServerState.Work near = server.state().addWork(author, "near", ScreenTests.jpeg(64, 32), "", 31.2, 121.4, "");
        near.identifier = RuntimeEnvironment.getApplication().getPackageName();

        // Built here rather than through startMain so that the controller stays at hand for the
        // pause and resume below.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        final ActivityMain main = controller.get();
        final View permissionCell = main.findViewById(R.id.toPermission_rl);
        // With no location permission granted yet, the fragment shows the permission cell and not
        // the nearby row.
        ScreenTests.await(() -> permissionCell.getVisibility() == View.VISIBLE);
        ScreenTests.idle(10); // laid out
        View words = main.findViewById(R.id.toPermission_tv); // its words show inside the cell
        int[] cellAt = new int[2], wordsAt = new int[2];
        permissionCell.getLocationInWindow(cellAt);
        words.getLocationInWindow(wordsAt);
        // The words must have a height and must end no lower than the cell's bottom edge; for
        // example, words at y 540 with height 60 inside a cell at y 500 with height 120 pass,
        // since 600 <= 620.
        assertTrue(words.getHeight() > 0 && wordsAt[1] + words.getHeight() <= cellAt[1] + permissionCell.getHeight());
        permissionCell.performClick();
        // A click on the cell opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, ScreenTests.started(main).getAction());

        // Granting fine location and giving GPS a last known fix at the work's spot lets the
        // fragment find a location without a live provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        controller.pause().resume(); // the fragment asks for the location again on resume
        ScreenTests.await(() -> count(main, R.id.mLoadMoreRecyclerView_Nearby) > 0);
        // Once the nearby row has items, the permission cell is gone.
        assertEquals(View.GONE, permissionCell.getVisibility());
        RecyclerView nearby = main.findViewById(R.id.mLoadMoreRecyclerView_Nearby);
        // The one nearby work opens with its name in the data extra.
        ScreenTests.clickItem(nearby, 0);
        assertEquals("near", ((Collection) ScreenTests.started(main).getSerializableExtra("data")).getName());
    }

    /**
     * Looks for the guide among the content view's children and returns null when none is
     * attached, so null means no guide is showing.
     */
    private static GuideView guide(ActivityMain main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GuideView) {
                return (GuideView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs a second of frames of the list's smooth scroll (nothing draws here, so nothing else runs them); the position after. */
    private static int frames(ScrollView scroll) {
        // 60 frames of 16 ms give 960 ms of looper time, and each frame is followed by one
        // computeScroll step.
        for (int frame = 0; frame < 60; frame++) {
            ScreenTests.idle(16);
            scroll.computeScroll();
        }
        return scroll.getScrollY();
    }

    @Test
    public void theFirstRunGuideShowsOnceAndTheFindTabScrollsBackToTheTop() throws Exception {
        ScreenTests.server();
        ActivityMain main = ScreenTests.startMain();
        ScrollView scroll = main.findViewById(R.id.find_scrollview);
        // Each of the three steps must be present and be dismissed by its second child; the first
        // two come up on the clock, and the third only after the list has scrolled.
        for (int step = 1; step <= 3; step++) {
            if (step < 3) {
                ScreenTests.idle(1000); // the first step after a second
            } else {
                frames(scroll); // the last after the scroll to the latest row
            }
            GuideView guide = guide(main);
            if (step == 1) { // hidden and shown again, the same guide comes back whole
                guide.hide();
                guide.show();
                assertEquals(2, guide(main).getChildCount());
            }
            guide.getChildAt(1).performClick(); // "got it"
            // A dismissed step is detached from the content view.
            assertNull(guide.getParent());
        }
        // Finishing all three steps clears the first-run flag, and that is what keeps the guide
        // away on the next start below.
        assertFalse(AppPrefs.isFirstWatchFind());
        assertTrue(frames(scroll) > 0); // the guide scrolled down to the latest row

        main.findViewById(R.id.main_find).performClick(); // again on the open Find tab
        // A tap on the tab that is already open smooths the list back to scroll position 0.
        assertEquals(0, frames(scroll));

        ActivityMain next = ScreenTests.startMain();
        ScreenTests.idle(2000);
        // The second main screen, given two seconds, shows no guide because the flag is already
        // cleared.
        assertNull(guide(next));
    }
}
