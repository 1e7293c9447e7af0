/*
 * One Robolectric test seeds the server state with a work owned by the logged-in user and two
 * works by another author that the user likes, then opens the own page on its likes tab. Both
 * lists are reached through the static instance fields of UserCollectionsFragment and
 * LikesFragment. The test waits until the server data has loaded, then checks that a tap in each
 * list opens the player with that item.
 */
package com.lanlevan.main.ui.mine.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.FragmentMine;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RunningServer;
import server.ServerState;

/** The own page lists the served works and likes, a tap opens the player. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyHomePageTest {

    @Test
    public void theOwnPageListsTheServedWorksAndLikesAndATapOpensThePlayer() throws Exception {
        ServerState state = ScreenTests.server().state();
        NetIdentity.DataUserInfo me = RunningServer.logIn("home33");
        ServerState.User user = state.userByCode(me.getUsercode());
        // Arguments after the name and the JPEG are left empty or null; only the name is checked
        // later.
        state.addWork(user, "mine33", ScreenTests.jpeg(256, 128), "", null, null, "");
        ServerState.User author = state.addUser(RunningServer.newMobile(), "secret1", "author33");
        // Both liked works belong to the other author, and liked33a is liked before liked33b.
        state.setLike(user, state.addWork(author, "liked33a", ScreenTests.jpeg(256, 128), "", null, null, ""), true);
        state.setLike(user, state.addWork(author, "liked33b", ScreenTests.jpeg(256, 128), "", null, null, ""), true);

        Intent start = new Intent().putExtra(FragmentMine.EXTRA_CATEGORY, FragmentMine.CATEGORY_LIKE);
        ActivityMyHomePage page = Robolectric.buildActivity(ActivityMyHomePage.class, start).setup().get();
        // CATEGORY_LIKE doubles as the pager index of the likes page.
        assertEquals(FragmentMine.CATEGORY_LIKE, ((ViewPager) page.findViewById(R.id.my_vp)).getCurrentItem());
        final RecyclerView works = UserCollectionsFragment.instance.getView().findViewById(R.id.mLoadMoreRecyclerView);
        final RecyclerView likes = LikesFragment.instance.getView().findViewById(R.id.mLoadMoreRecyclerView);
        // each list ends with its footer
        ScreenTests.await(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 2);
        ScreenTests.await(() -> likes.getAdapter() != null && likes.getAdapter().getItemCount() == 3);

        ScreenTests.clickItem(works, 0);
        Intent own = ScreenTests.started(page);
        assertEquals(ActivityPanoPlayer.class.getName(), own.getComponent().getClassName());
        // The own work opens as from my collection and marked isMyself; the defaults make a
        // missing extra fail.
        assertEquals(ActivityPanoPlayer.SOURCE_MY_COLLECTION, own.getIntExtra("source", -1));
        assertTrue(own.getBooleanExtra("isMyself", false));
        assertEquals("mine33", ((NetUserCollection.UserCollection) own.getSerializableExtra("data")).getName());

        ScreenTests.clickItem(likes, 1); // newest like first
        Intent liked = ScreenTests.started(page);
        assertEquals(ActivityPanoPlayer.class.getName(), liked.getComponent().getClassName());
        assertFalse(liked.getBooleanExtra("isMyself", true));
        // Position 1 therefore holds liked33a, the earlier like, and the player is told the work
        // is not the user's own.
        assertEquals("liked33a", ((NetLikes.LikeInfo) liked.getSerializableExtra("data")).getCollection().getName());
    }
}
