package com.lanlevan.main.ui.Newfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import java.util.Collections;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** Job 10: the tag lists: tag tabs paged from the server, items opening the player, like state pushed in. */
@RunWith(RobolectricTestRunner.class)
public class NewActivityFindListTest {

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.mLoadMoreRecyclerView);
    }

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
            oldest = oldest == null ? work : oldest;
        }

        Intent intent = new Intent().putExtra(NewActivityFindList.TAG_KEY, aerial);
        final NewActivityFindList screen = Robolectric.buildActivity(NewActivityFindList.class, intent).setup().get();
        ScreenTests.idle(100);
        ViewPager pager = screen.findViewById(R.id.find_viewpager);
        assertEquals(11, pager.getAdapter().getCount()); // ten tags and the New tab, no location: no Nearby tab
        assertEquals(5, pager.getCurrentItem());
        final FragmentTagCommon tab = (FragmentTagCommon) ((FragmentPagerAdapter) pager.getAdapter()).getItem(5);
        assertEquals(aerial, tab.tag);
        ScreenTests.await(() -> tab.getView() != null && count(tab) == 10);

        tab.onLoadMore(); // the second page
        ScreenTests.await(() -> count(tab) == 12);

        ScreenTests.clickItem(list(tab), 11);
        Intent open = ScreenTests.started(screen);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        Collection opened = (Collection) open.getSerializableExtra("data");
        assertEquals(String.valueOf(oldest.id), opened.getId());
        assertFalse(open.getBooleanExtra("isMyself", true));

        // a like set in the player reaches the list, an unlike in Mine clears it
        screen.updateLikeStatus(opened.getId(), true);
        ScreenTests.clickItem(list(tab), 11);
        assertTrue(((Collection) ScreenTests.started(screen).getSerializableExtra("data")).isIs_like());
        screen.resetLikeStatus(Collections.singletonList(opened.getId()));
        ScreenTests.clickItem(list(tab), 11);
        assertFalse(((Collection) ScreenTests.started(screen).getSerializableExtra("data")).isIs_like());
    }
}
