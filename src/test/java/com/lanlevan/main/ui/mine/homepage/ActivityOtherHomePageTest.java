/*
 * Robolectric tests for the author's home page, run against a replacement server whose state each
 * test fills first. The first test seeds an author with one work, a liked work by another user and
 * a fan account, then opens the page while logged out. It follows the Works and Likes tabs into
 * the player, logs in through the follow button's dialog and toggles the follow twice. The second
 * test opens the page of the logged-in user and expects edit and settings controls where the
 * follow button would be.
 */
package com.lanlevan.main.ui.mine.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.user.ActivityUserSetting;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The author's page: info, follow (login first when logged out), works and likes opening the player, own page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherHomePageTest {

    /**
     * Passes the author's domain name and nickname as the page's extras and runs the activity
     * through Robolectric's setup, so it is resumed and visible when returned.
     */
    private static ActivityOtherHomePage open(ServerState.User user) {
        Intent intent = new Intent().putExtra(ActivityOtherHomePage.domainNameKey, user.domainname)
                .putExtra(ActivityOtherHomePage.nicknameKey, user.nickname);
        return Robolectric.buildActivity(ActivityOtherHomePage.class, intent).setup().get();
    }

    @Test
    public void aLoggedOutFollowLogsInFirstThenFollowsAndTheWorksOpenThePlayer() throws Exception {
        ReplacementServer server = ScreenTests.server();
        final ServerState state = server.state();
        // Both accounts are created with fresh mobile numbers, so they cannot collide with users
        // made by other tests on the same server.
        final ServerState.User author = state.addUser(RunningServer.newMobile(), "secret1", "author31");
        state.addWork(author, "tower", ScreenTests.jpeg(64, 32), "", null, null, "");
        ServerState.User other = state.addUser(RunningServer.newMobile(), "secret1", "other31");
        // The author likes a work owned by someone else, so the Likes tab has an entry distinct
        // from the author's own works.
        state.setLike(author, state.addWork(other, "bridge", ScreenTests.jpeg(64, 32), "", null, null, ""), true);
        // The fan's mobile is kept so it can be typed into the login dialog and looked up in the
        // server state later.
        String mobile = RunningServer.newMobile();
        state.addUser(mobile, "secret1", "fan31");
        // The session is cleared so the follow button takes the logged-out path and asks for a
        // login.
        UserSession.clearUser();
        ScreenTests.startMain();

        final ActivityOtherHomePage page = open(author);
        assertEquals("author31", ((TextView) page.findViewById(R.id.other_nickname)).getText().toString());
        // The Works fragment is reached through its static current instance, not through the
        // pager.
        final RecyclerView works = FragmentOtherPano.current.getView().findViewById(R.id.mLoadMoreRecyclerView);
        // The list fills asynchronously after the page requests it, so the test waits until the
        // adapter reports two items before clicking.
        ScreenTests.await(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 2);
        ScreenTests.clickItem(works, 0);
        Intent open = ScreenTests.started(page);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        // The source is read with a default of -1, so a missing extra fails against the expected
        // constant.
        assertEquals(ActivityPanoPlayer.SOURCE_OTHER_COLLECTION, open.getIntExtra("source", -1));
        // The default is true, so the assertion only passes if the page puts false explicitly: the
        // viewer is not the author.
        assertFalse(open.getBooleanExtra("isMyself", true));
        assertEquals("tower", ((NetUserCollection.UserCollection) open.getSerializableExtra("data")).getName());

        ((ViewPager) page.findViewById(R.id.other_vp)).setCurrentItem(1); // the Likes tab: the author's liked works
        final RecyclerView likes = FragmentOtherLike.instance.getView().findViewById(R.id.mLoadMoreRecyclerView);
        ScreenTests.await(() -> likes.getAdapter() != null && likes.getAdapter().getItemCount() == 2);
        ScreenTests.clickItem(likes, 0);
        open = ScreenTests.started(page);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(ActivityPanoPlayer.SOURCE_OTHER_COLLECTION, open.getIntExtra("source", -1));
        assertEquals("bridge", ((NetLikes.LikeInfo) open.getSerializableExtra("data")).getCollection().getName());

        page.findViewById(R.id.other_follow).performClick(); // logged out: the login dialog
        ScreenTests.idle(100);
        // The dialog fragment is added through the fragment manager, which is why the test idles
        // before looking it up by tag.
        DialogFragment login = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment");
        ((EditText) login.getDialog().findViewById(R.id.detulogin_account)).setText(mobile);
        ((EditText) login.getDialog().findViewById(R.id.detulogin_password)).setText("secret1");
        login.getDialog().findViewById(R.id.bt_submit).performClick();
        ScreenTests.await(() -> UserSession.getCurrentUser() != null);
        final ImageView follow = page.findViewById(R.id.other_follow);
        // Both the icon and the visibility are checked: after login the page asks again whether
        // the new user follows the author.
        ScreenTests.await(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.other_follow_un
                && follow.getVisibility() == View.VISIBLE); // the new user's own answer: not following yet

        final ServerState.User fan = state.userByMobile(mobile);
        follow.performClick();
        ScreenTests.await(() -> follow.isEnabled()); // disabled until the answer
        // The follow is checked in the server state, not only on the button.
        assertTrue(state.follows(fan, author));
        assertEquals(R.drawable.other_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        // A second click on the same button undoes the follow, so the button toggles rather than
        // only adding.
        follow.performClick();
        ScreenTests.await(() -> follow.isEnabled());
        assertFalse(state.follows(fan, author));
    }

    @Test
    public void onTheirOwnPageTheOwnerGetsEditAndSettingsInsteadOfFollow() throws Exception {
        ScreenTests.server();
        NetIdentity.DataUserInfo me = RunningServer.logIn("ownpage");
        ScreenTests.startMain();
        // The page is opened for the logged-in user themselves, found by the user code the login
        // returned.
        ActivityOtherHomePage page = open(ScreenTests.server().state().userByCode(me.getUsercode()));
        assertEquals(View.GONE, page.findViewById(R.id.other_follow).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.other_edit).getVisibility());
        page.findViewById(R.id.other_setting).performClick();
        assertEquals(ActivityUserSetting.class.getName(), ScreenTests.started(page).getComponent().getClassName());
        // The static flag is how the page records that it shows the viewer's own profile.
        assertTrue(ActivityOtherHomePage.isOwnHomePage);
    }
}
