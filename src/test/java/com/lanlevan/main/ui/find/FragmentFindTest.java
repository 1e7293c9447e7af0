/*
 * Checks the Find page inside a bare ActivityTest host. Works are seeded into the server's first
 * channel, FragmentFind is added, and the test waits until the recommended or newest tab's
 * RecyclerView has an adapter. A work's row is then located by title and clicked, which must open
 * the pano player with a source extra. Clicking the author's head image in the same row must open
 * that author's home page. Both helpers rely on the list being measured and laid out at a fixed
 * size before any row holder is asked for.
 */
package com.lanlevan.main.ui.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.homepage.ActivityOtherHomePage;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.test.ActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The middle version's Find page: the recommended and the newest tab's works open the player and their authors. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFindTest {

    /**
     * Robolectric does not lay views out on its own. The list is therefore scrolled to the
     * position and laid out at 1080 by 540 first; otherwise findViewHolderForAdapterPosition can
     * return null for rows that were never bound.
     */
    private static FindViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 540);
        return (FindViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The list of the host's page of that type once its works arrived (a page's static instance may be an earlier test's). */
    private static RecyclerView loadedList(ActivityTest host, Class<? extends Fragment> type) throws Exception {
        // A one-element array lets the lambda keep the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        ScreenTests.await(() -> {
            for (Fragment page : host.getSupportFragmentManager().getFragments()) {
                // Keeps the last fragment of the type that has a view. Any other fragment leaves
                // the earlier value in place, so a leftover instance without a view is passed
                // over.
                list[0] = type.isInstance(page) && page.getView() != null ? page.getView().findViewById(R.id.mLoadMoreRecyclerView) : list[0];
            }
            // The adapter check waits until the page has set its adapter, not merely until its
            // view exists.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    @Test
    public void theFirstChannelsWorksOpenThePlayerAndTheAuthorsPage() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState state = server.state();
        // Reuses the server's first channel if one exists, or adds channel 1, so the work joins a
        // channel the page lists.
        ServerState.Channel channel = state.channels().isEmpty() ? state.addChannel(1, "推荐") : state.channels().get(0);
        // The author's mobile is the hash code of the server's base URL.
        ServerState.User author = state.addUser(server.getBaseUrl().hashCode() + "", "secret1", "摄影师");
        ServerState.Work work = state.addWork(author, "山顶", ScreenTests.jpeg(400, 200), "", null, null, "");
        state.addToChannel(work, channel.id);

        ActivityTest host = Robolectric.buildActivity(ActivityTest.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.rl_container, new FragmentFind()).commitNow();
        RecyclerView list = loadedList(host, FragmentRecommend.class);
        // measure(0, 0) passes unspecified specs with size 0, so the list has measured dimensions
        // before holder lays it out.
        list.measure(0, 0);
        // The search starts at position 1 and walks forward until the title matches. The loop has
        // no upper bound, so a title that never appears ends the test with an exception from a
        // missing holder rather than an assertion failure.
        int position = 1;
        while (!"山顶".equals(holder(list, position).titleView.getText().toString())) {
            position++;
        }

        ScreenTests.clickItem(list, position);
        Intent play = ScreenTests.started(host);
        assertEquals(ActivityPanoPlayer.class.getName(), play.getComponent().getClassName());
        // 2 is the source value the player is expected to get from the recommended tab.
        assertEquals(2, play.getIntExtra("source", -1));

        holder(list, position).headImage.performClick();
        Intent authorPage = ScreenTests.started(host);
        assertEquals(ActivityOtherHomePage.class.getName(), authorPage.getComponent().getClassName());
        assertEquals(author.domainname, authorPage.getStringExtra("domainname"));
    }

    @Test
    public void theNewestTabListsTheLatestUploadsFirstAndOpensThem() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState state = server.state();
        ServerState.Channel channel = state.channels().isEmpty() ? state.addChannel(1, "推荐") : state.channels().get(0);
        // Numbers from RunningServer.newMobile keep the two users distinct.
        ServerState.User older = state.addUser(RunningServer.newMobile(), "secret1", "早到者");
        ServerState.User newer = state.addUser(RunningServer.newMobile(), "secret1", "晚到者");
        ServerState.Work first = state.addWork(older, "湖畔", ScreenTests.jpeg(400, 200), "", null, null, "");
        state.addToChannel(first, channel.id);
        // 雪原 is added after 湖畔, so the newest tab must list it first, at position 0.
        state.addToChannel(state.addWork(newer, "雪原", ScreenTests.jpeg(400, 200), "", null, null, ""), channel.id);

        ActivityTest host = Robolectric.buildActivity(ActivityTest.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.rl_container, new FragmentFind()).commitNow();
        ScreenTests.idle(100); // the pager lays out its pages before the user taps a tab
        ViewGroup tabs = host.findViewById(R.id.find_indicator);
        // The indicator's second child is the newest tab, whose page is FragmentUploadtime.
        tabs.getChildAt(1).performClick();
        RecyclerView list = loadedList(host, FragmentUploadtime.class);
        list.measure(0, 0);
        assertEquals("雪原", holder(list, 0).titleView.getText().toString());
        assertEquals("湖畔", holder(list, 1).titleView.getText().toString());

        ScreenTests.clickItem(list, 1);
        Intent play = ScreenTests.started(host);
        assertEquals(ActivityPanoPlayer.class.getName(), play.getComponent().getClassName());
        // The player receives the work as a serialized Collection whose id is the work's id as
        // text.
        assertEquals(String.valueOf(first.id), ((Collection) play.getSerializableExtra("data")).getId());

        // The head image in the older work's row opens the older user's page.
        holder(list, 1).headImage.performClick();
        Intent authorPage = ScreenTests.started(host);
        assertEquals(ActivityOtherHomePage.class.getName(), authorPage.getComponent().getClassName());
        assertEquals(older.domainname, authorPage.getStringExtra("domainname"));
    }
}
