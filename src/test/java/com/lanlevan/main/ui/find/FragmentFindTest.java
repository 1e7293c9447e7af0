package com.lanlevan.main.ui.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.homepage.ActivityOtherHomePage;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.test.ActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;
import server.ServerState;

/** Job 34: the middle version's Find page: the recommended channel's works open the player and their authors. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFindTest {

    private static FindViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 540);
        return (FindViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theFirstChannelsWorksOpenThePlayerAndTheAuthorsPage() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState state = server.state();
        ServerState.Channel channel = state.channels().isEmpty() ? state.addChannel(1, "推荐") : state.channels().get(0);
        ServerState.User author = state.addUser(server.getBaseUrl().hashCode() + "", "secret1", "摄影师");
        ServerState.Work work = state.addWork(author, "山顶", ScreenTests.jpeg(400, 200), "", null, null, "");
        state.addToChannel(work, channel.id);

        ActivityTest host = Robolectric.buildActivity(ActivityTest.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.rl_container, new FragmentFind()).commitNow();
        ScreenTests.await(() -> FragmentRecommend.instance != null && FragmentRecommend.instance.getView() != null
                && ((RecyclerView) FragmentRecommend.instance.getView().findViewById(R.id.mLoadMoreRecyclerView)).getAdapter() != null);
        RecyclerView list = FragmentRecommend.instance.getView().findViewById(R.id.mLoadMoreRecyclerView);
        list.measure(0, 0);
        int position = 1;
        while (!"山顶".equals(holder(list, position).titleView.getText().toString())) {
            position++;
        }

        ScreenTests.clickItem(list, position);
        Intent play = ScreenTests.started(host);
        assertEquals(ActivityPanoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("source", -1));

        holder(list, position).headImage.performClick();
        Intent authorPage = ScreenTests.started(host);
        assertEquals(ActivityOtherHomePage.class.getName(), authorPage.getComponent().getClassName());
        assertEquals(author.domainname, authorPage.getStringExtra("domainname"));
    }
}
