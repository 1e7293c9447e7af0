/*
 * Tests the Mine tab against the running ReplacementServer. When logged out, the header offers a
 * login button and the pager sits on the Drafts page. The login dialog must reject an empty form
 * and a wrong password, then log in, store the user code as the push alias and show the nickname.
 * When logged in, the Works list opens items in the player as the owner's own and deletes one by
 * long press and the rest through the select-all menu. The Likes list opens an item and unlikes
 * it. Every deletion and the unlike are checked in the server's state.
 */
package com.lanlevan.main.ui.NewMine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The Mine tab's header, works, likes and batch delete. */
@RunWith(RobolectricTestRunner.class)
public class NewFragmentMineTest {

    /**
     * Reads the alias the app saved to that preferences file, or null if none was saved.
     */
    private static String pushAlias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("JPushInterface", Context.MODE_PRIVATE)
                .getString("alias", null);
    }

    /**
     * Clicks the view with this id in the most recently shown dialog. Each call below passes
     * dialog_choise_left, the confirm button.
     */
    private static void clickDialogButton(int id) {
        ScreenTests.idle(10); // the dialog's fragment is added on the looper
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void loggedOutTheHeaderAsksForLoginAndTheDialogLogsIn() throws Exception {
        ReplacementServer server = ScreenTests.server();
        String mobile = RunningServer.newMobile();
        server.state().addUser(mobile, "secret1", "minenick");
        UserSession.clearUser();

        ActivityMain main = ScreenTests.startMain();
        main.findViewById(R.id.main_mine).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login).getVisibility());
        // The pages are Works at 0, Likes at 1 and Drafts at 2; logged out, the pager rests on the
        // last one.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.mine_viewpager)).getCurrentItem()); // only Drafts

        main.findViewById(R.id.mine_login).performClick();
        ScreenTests.idle(100);
        // Looked up by its fragment tag after 100 ms of looper time; the form views belong to its
        // Dialog.
        DialogFragment login = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment");
        Dialog dialog = login.getDialog();
        // Submitting with both fields empty must produce the login_name_null toast.
        dialog.findViewById(R.id.bt_submit).performClick();
        assertEquals(main.getString(R.string.login_name_null), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.detulogin_account)).setText(mobile);
        ((EditText) dialog.findViewById(R.id.detulogin_password)).setText("wrong1");
        dialog.findViewById(R.id.bt_submit).performClick();
        // The server refuses the wrong password, its msg shows up as the toast, and no user is
        // stored in the session.
        ScreenTests.await(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(UserSession.getCurrentUser());

        ((EditText) dialog.findViewById(R.id.detulogin_password)).setText("secret1");
        dialog.findViewById(R.id.bt_submit).performClick();
        // A successful login shows up as UserSession becoming non-null. After that, the push alias
        // must equal the user code.
        ScreenTests.await(() -> UserSession.getCurrentUser() != null);
        NetIdentity.DataUserInfo user = UserSession.getCurrentUser();
        assertEquals(mobile, user.getMobile());
        assertEquals(user.getUsercode(), pushAlias());
        final TextView name = main.findViewById(R.id.mine_name);
        // The header name shows up after the session is set, so it gets its own wait.
        ScreenTests.await(() -> name.getVisibility() == View.VISIBLE);
        assertEquals("minenick", name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mine_login).getVisibility());
    }

    @Test
    public void worksAndLikesListOpenTheirItemsAndDeleteOneOrAll() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState state = server.state();
        // The server-side user is looked up by the code of the logged-in session, so that works
        // and likes can be added for it.
        NetIdentity.DataUserInfo me = RunningServer.logIn("owner");
        ServerState.User owner = state.userByCode(me.getUsercode());
        ServerState.User other = state.addUser(RunningServer.newMobile(), "secret1", "other");
        // Each list counts one item more than its works: four for these three, three after one
        // deletion, two for the single like and one after the unlike.
        ServerState.Work first = state.addWork(owner, "first", ScreenTests.jpeg(64, 32), "", null, null, "");
        ServerState.Work second = state.addWork(owner, "second", ScreenTests.jpeg(64, 32), "", null, null, "");
        ServerState.Work third = state.addWork(owner, "third", ScreenTests.jpeg(64, 32), "", null, null, "");
        ServerState.Work liked = state.addWork(other, "liked", ScreenTests.jpeg(64, 32), "", null, null, "");
        state.setLike(owner, liked, true);

        ActivityMain main = ScreenTests.startMain();
        main.findViewById(R.id.main_mine).performClick();
        ViewGroup tabs = main.findViewById(R.id.mine_indicator);
        tabs.getChildAt(0).performClick(); // Works
        final FragmentMinePano works = FragmentMinePano.instance;
        final RecyclerView worksList = works.getView().findViewById(R.id.mLoadMoreRecyclerView);
        ScreenTests.await(() -> worksList.getAdapter() != null && worksList.getAdapter().getItemCount() == 4);

        // "third" was added last, so with newest first it sits at position 0.
        ScreenTests.clickItem(worksList, 0); // newest first
        Intent open = ScreenTests.started(main);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        // A source of 0 together with isMyself true marks the work as the owner's own.
        assertEquals(0, open.getIntExtra("source", -1));
        assertTrue(open.getBooleanExtra("isMyself", false));
        assertEquals("third", ((NetUserCollection.UserCollection) open.getSerializableExtra("data")).getName());

        // long press, confirm: deleted on the server and from the list
        worksList.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        clickDialogButton(R.id.dialog_choise_left);
        ScreenTests.await(() -> worksList.getAdapter().getItemCount() == 3);
        assertNull(state.work(third.id));

        // the delete menu with "select all", then confirm: both remaining works go
        NewFragmentMine.instance.scrollRatio = 1; // the header collapsed, as the delete button needs
        // Opens the delete popup. toggle_all in that popup selects the loaded works.
        main.findViewById(R.id.mine_delete).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.toggle_all).performClick();
        // The test sets the delete count to the two remaining works itself before pressing the
        // delete bar and confirming.
        NewFragmentMine.instance.updateDeleteCount(2, "");
        main.findViewById(R.id.myhomepage_delete_rl).performClick();
        clickDialogButton(R.id.dialog_choise_left);
        // Success is judged on the server: both remaining works must be gone.
        ScreenTests.await(() -> state.work(first.id) == null && state.work(second.id) == null);

        // likes: listed, and a long press unlikes
        tabs.getChildAt(1).performClick(); // Likes
        final RecyclerView likesList = FragmentMineLike.instance.getView().findViewById(R.id.mLoadMoreRecyclerView);
        ScreenTests.await(() -> likesList.getAdapter() != null && likesList.getAdapter().getItemCount() == 2);
        ScreenTests.clickItem(likesList, 0);
        assertEquals(ActivityPanoPlayer.class.getName(), ScreenTests.started(main).getComponent().getClassName());
        // Unlike by long press and confirm. The list drops to one item, and the server no longer
        // records the like.
        likesList.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        clickDialogButton(R.id.dialog_choise_left);
        ScreenTests.await(() -> likesList.getAdapter().getItemCount() == 1); // the app has the answer
        assertFalse(state.isLiked(owner, liked));
    }
}
