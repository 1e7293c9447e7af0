/*
 * Robolectric test of FragmentMine hosted in ActivityTest, run once logged out and once logged in
 * against the server from ScreenTests.server. UserSession holds the login state between the two
 * hostings, and the static FragmentMine.needRefresh flag is raised before each hosting. In the
 * logged-in run the server-side nickname is changed after login, so the expected name can only
 * come from a fetch.
 */
package com.lanlevan.main.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.dialogs.LoginDialogFragment;
import com.lanlevan.main.ui.mine.draftbox.ActivityDraftbox;
import com.lanlevan.main.ui.mine.homepage.ActivityMyHomePage;
import com.lanlevan.main.ui.test.ActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;
import server.RunningServer;

/** The middle version's Mine page, hosted in a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMineTest {

    /**
     * Builds a fresh ActivityTest and adds a new FragmentMine into rl_container with commitNow, so
     * the fragment's view exists on return. The activity goes back through the one-element array
     * because only the fragment is returned.
     */
    private static FragmentMine host(ActivityTest[] activity) {
        activity[0] = Robolectric.buildActivity(ActivityTest.class).setup().get();
        FragmentMine mine = new FragmentMine();
        activity[0].getSupportFragmentManager().beginTransaction().add(R.id.rl_container, mine).commitNow();
        return mine;
    }

    @Test
    public void loggedOutItAsksForTheLoginAndLoggedInItShowsTheServersProfile() throws Exception {
        ReplacementServer server = ScreenTests.server();
        UserSession.clearUser();
        // Raised before each hosting so the new fragment refreshes for the session set just above.
        FragmentMine.needRefresh = true;
        ActivityTest[] activity = new ActivityTest[1];
        FragmentMine mine = host(activity);
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.mine_login).getVisibility());
        mine.getView().findViewById(R.id.mine_pano).performClick();
        ScreenTests.idle(10);
        // The hosted FragmentMine comes first in the manager, so the login dialog opened by the
        // pano tap is expected second.
        assertTrue(activity[0].getSupportFragmentManager().getFragments().get(1) instanceof LoginDialogFragment);
        mine.getView().findViewById(R.id.mine_draftbox).performClick();
        // The draft box still opens without a login.
        assertEquals(ActivityDraftbox.class.getName(), ScreenTests.started(activity[0]).getComponent().getClassName());

        NetIdentity.DataUserInfo me = RunningServer.logIn("旧名字");
        // The nickname is changed on the server after login, so 新名字 can only reach the screen
        // through a profile fetch.
        server.state().userByCode(me.getUsercode()).nickname = "新名字";
        FragmentMine.needRefresh = true;
        FragmentMine loggedIn = host(activity);
        TextView nickname = loggedIn.getView().findViewById(R.id.mine_nickname);
        // The profile arrives asynchronously; once it does, the session's cached user carries the
        // new name too.
        ScreenTests.await(() -> "新名字".equals(nickname.getText().toString()));
        assertEquals("新名字", UserSession.getCurrentUser().getNickname());
        assertEquals(me.getUsercode(), UserSession.getUsercode());
        assertEquals(View.GONE, loggedIn.getView().findViewById(R.id.mine_login).getVisibility());

        loggedIn.getView().findViewById(R.id.mine_like).performClick();
        Intent likes = ScreenTests.started(activity[0]);
        assertEquals(ActivityMyHomePage.class.getName(), likes.getComponent().getClassName());
        // The like button opens the own page on its likes category, passed through EXTRA_CATEGORY.
        assertEquals(FragmentMine.CATEGORY_LIKE, likes.getIntExtra(FragmentMine.EXTRA_CATEGORY, -1));
    }
}
