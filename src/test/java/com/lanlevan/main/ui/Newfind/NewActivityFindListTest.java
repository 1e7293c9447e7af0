/*
 * Tests NewActivityFindList, a pager of tag tabs that opens on the tab named by TAG_KEY. The first
 * test adds twelve works under one tag and runs without a location. It expects ten tags plus New,
 * a first page of ten, a second page that brings the total to twelve, and the oldest work opening
 * in the player as not the user's own. It also checks that like state set through updateLikeStatus
 * shows up and that resetLikeStatus clears it. The second test grants location and sets a GPS fix.
 * It expects a Nearby tab as well, with New and Nearby both listing only the work whose identifier
 * is the app's package name.
 */
package com.lanlevan.main.ui.Newfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The tag lists: tag tabs paged from the server, the New and Nearby tabs, items opening the player, like state pushed in. */
@RunWith(RobolectricTestRunner.class)
public class NewActivityFindListTest {

    /**
     * Every tab fragment keeps its list under the same id.
     */
    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.mLoadMoreRecyclerView);
    }

    /**
     * Returns -1 before the adapter exists. One item is subtracted for the footer, so a count of
     * 10 means ten works.
     */
    private static int count(Fragment fragment) {
        RecyclerView list = list(fragment);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 1; // less the footer
    }

    @Test
    public void aTagTabPagesItsWorksOpensThemAndFollowsLikes() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState.User author = server.state().addUser(RunningServer.newMobile(), "secret1", "tagauthor");
        String aerial = "航拍"; // the sixth tag of R.array.find_all_nonearby
        ServerState.Work oldest = null;
        for (int i = 0; i < 12; i++) {
            ServerState.Work work = server.state().addWork(author, "aerial" + i, ScreenTests.jpeg(64, 32), aerial, null, null, "");
            server.state().addToChannel(work, 23);
            // Keeps the first work created, "aerial0", which is the oldest of the twelve.
            oldest = oldest == null ? work : oldest;
        }

        Intent intent = new Intent().putExtra(NewActivityFindList.TAG_KEY, aerial);
        final NewActivityFindList screen = Robolectric.buildActivity(NewActivityFindList.class, intent).setup().get();
        ScreenTests.idle(100);
        ViewPager pager = screen.findViewById(R.id.find_viewpager);
        // Positions are zero-based, so the sixth tag sits at index 5.
        assertEquals(11, pager.getAdapter().getCount()); // ten tags and the New tab, no location: no Nearby tab
        assertEquals(5, pager.getCurrentItem());
        final FragmentTagCommon tab = (FragmentTagCommon) ((FragmentPagerAdapter) pager.getAdapter()).getItem(5);
        assertEquals(aerial, tab.tag);
        // Ten of the twelve works come on the first page; onLoadMore fetches the last two.
        ScreenTests.await(() -> tab.getView() != null && count(tab) == 10);

        tab.onLoadMore(); // the second page
        ScreenTests.await(() -> count(tab) == 12);

        // Newest first puts the twelfth and oldest work, aerial0, at index 11.
        ScreenTests.clickItem(list(tab), 11);
        Intent open = ScreenTests.started(screen);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        Collection opened = (Collection) open.getSerializableExtra("data");
        assertEquals(String.valueOf(oldest.id), opened.getId());
        assertFalse(open.getBooleanExtra("isMyself", true));

        // a like set in the player reaches the list, an unlike in Mine clears it
        screen.updateLikeStatus(opened.getId(), true);
        // Each check clicks the same row again and reads is_like from the Collection handed to the
        // player.
        ScreenTests.clickItem(list(tab), 11);
        assertTrue(((Collection) ScreenTests.started(screen).getSerializableExtra("data")).isIs_like());
        screen.resetLikeStatus(Collections.singletonList(opened.getId()));
        ScreenTests.clickItem(list(tab), 11);
        assertFalse(((Collection) ScreenTests.started(screen).getSerializableExtra("data")).isIs_like());
    }

    @Test
    public void withALocationTheNewAndNearbyTabsListTheAppsWorksAndOpenThem() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState.User author = server.state().addUser(RunningServer.newMobile(), "secret1", "newauthor");
        // Placed at the same coordinates as the fix below, and its identifier is set to the app's
        // package name.
        ServerState.Work near = server.state().addWork(author, "near10", ScreenTests.jpeg(64, 32), "", 48.85, 2.35, "");
        near.identifier = RuntimeEnvironment.getApplication().getPackageName();
        // This work stays at the server's default identifier, so only the work above should be
        // listed.
        server.state().addWork(author, "otherapp10", ScreenTests.jpeg(64, 32), "", 48.85, 2.35, ""); // newer, another app's: in neither tab

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and registered as the shadow location manager's
        // last known GPS location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        try {
            ScreenTests.startMain(); // the Find tab takes the fix
            // The list screen is built only after the static flag turns true, because the tab
            // count depends on it: 12 here against 11 in the first test.
            ScreenTests.await(() -> NewFragmentFind.locationAvailable);
            Intent intent = new Intent().putExtra(NewActivityFindList.TAG_KEY, RuntimeEnvironment.getApplication().getString(R.string.find_tag_nearby));
            NewActivityFindList screen = Robolectric.buildActivity(NewActivityFindList.class, intent).setup().get();
            ViewPager pager = screen.findViewById(R.id.find_viewpager);
            // New sits at 10 and Nearby at 11. The screen opens on Nearby because TAG_KEY names
            // it.
            assertEquals(12, pager.getAdapter().getCount()); // ten tags, New, Nearby
            assertEquals(11, pager.getCurrentItem());
            // In both tabs the first row must be "near10", even though "otherapp10" is newer.
            for (int position : new int[]{10, 11}) {
                final Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
                ScreenTests.await(() -> tab.getView() != null && count(tab) > 0);
                ScreenTests.clickItem(list(tab), 0);
                Intent open = ScreenTests.started(screen);
                assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
                assertEquals(ActivityPanoPlayer.SOURCE_COLLECTION, open.getIntExtra("source", -1));
                assertEquals(String.valueOf(near.id), ((Collection) open.getSerializableExtra("data")).getId());
            }
            // a like set in the player reaches the Nearby tab too
            screen.updateLikeStatus(String.valueOf(near.id), true);
            Fragment nearby = ((FragmentPagerAdapter) pager.getAdapter()).getItem(11);
            ScreenTests.clickItem(list(nearby), 0);
            assertTrue(((Collection) ScreenTests.started(screen).getSerializableExtra("data")).isIs_like());
        } finally {
            NewFragmentFind.locationAvailable = false; // static: the next screen starts without a location
        }
    }
}
