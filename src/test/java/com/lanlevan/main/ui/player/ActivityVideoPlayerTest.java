package com.lanlevan.main.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** Job 32: the video player, started by Intent with the item it plays. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPlayerTest {

    private static Intent play(int source, java.io.Serializable data) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlayer.class)
                .putExtra(ActivityVideoPlayer.EXTRA_SOURCE, source).putExtra(ActivityVideoPlayer.EXTRA_DATA, data);
    }

    @Test
    public void anOwnedItemShowsItsTitleAndInfoAndIsDeletedOnConfirm() throws Exception {
        ReplacementServer server = ScreenTests.server();
        NetIdentity.DataUserInfo me = RunningServer.logIn("放映员");
        ServerState.Work work = server.state().addWork(server.state().userByCode(me.getUsercode()), "海边",
                ScreenTests.jpeg(400, 200), "", null, null, "");
        NetUserCollection.UserCollection item = new Gson().fromJson("{\"id\":\"" + work.id + "\",\"name\":\"海边\","
                + "\"app_config\":\"" + server.getBaseUrl() + "/scene/" + work.id + ".xml\",\"uploadtime\":1500000000,"
                + "\"imagesize\":\"2048\",\"width\":\"4096\",\"height\":\"2048\"}", NetUserCollection.UserCollection.class);

        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, play(ActivityVideoPlayer.SOURCE_OWNED, item)).setup().get();
        assertEquals("海边", ((TextView) player.getTitleMenuItem().findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ib_del).getVisibility());
        assertEquals(View.INVISIBLE, player.getRightMenuItem().getVisibility());

        player.findViewById(R.id.ib_info).performClick();
        assertTrue(player.infoPopup.isShowing());
        assertEquals(player.getString(R.string.photo_info_resolution, "4096*2048"),
                ((TextView) player.infoPopup.findViewById(R.id.tv_resolution)).getText().toString());
        player.onBackPressed();

        player.findViewById(R.id.ib_del).performClick();
        ScreenTests.idle(10);
        DialogFragment confirm = (DialogFragment) player.getSupportFragmentManager().getFragments().get(0);
        confirm.getDialog().findViewById(R.id.dialog_choise_left).performClick();
        ScreenTests.await(player::isFinishing);
        assertEquals(player.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertNull(server.state().work(work.id));
    }

    @Test
    public void itemsOfAnotherKindCloseThePlayerWithTheSourceError() throws Exception {
        ScreenTests.server();
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class,
                play(ActivityVideoPlayer.SOURCE_OWNED, new Gson().fromJson("{\"name\":\"x\"}", Collection.class))).setup().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.source_error), ShadowToast.getTextOfLatestToast());
    }
}
