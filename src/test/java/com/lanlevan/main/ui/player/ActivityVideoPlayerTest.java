/*
 * Drives the video player activity under Robolectric, building each instance from an Intent that
 * play() fills with a source constant and a serialized item. Each test starts a replacement server
 * through ScreenTests.server() and seeds it with a work or a scene page where it needs one. The
 * checks cover the title bar, the info popup, confirmed deletion, playback progress, the rejection
 * of an item of the wrong type, and a liked item with no size data. Items are parsed from JSON
 * with Gson, so only the fields present in the string are set. The video test calls the renderer's
 * surface and frame callbacks itself, acting as the GL thread so playback can begin.
 */
package com.lanlevan.main.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The video player, started by Intent with the item it plays. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPlayerTest {

    /**
     * Puts the source constant and the item under the player's two extras; every item passed here
     * must be Serializable for the call to compile, which holds for the collection, plain
     * collection and like types used below.
     */
    private static Intent play(int source, java.io.Serializable data) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlayer.class)
                .putExtra(ActivityVideoPlayer.EXTRA_SOURCE, source).putExtra(ActivityVideoPlayer.EXTRA_DATA, data);
    }

    @Test
    public void anOwnedItemShowsItsTitleAndInfoAndIsDeletedOnConfirm() throws Exception {
        ReplacementServer server = ScreenTests.server();
        NetIdentity.DataUserInfo me = RunningServer.logIn("放映员");
        // Adds a work owned by the logged-in user so there is something on the server to delete;
        // the last assertion looks it up again by this id.
        ServerState.Work work = server.state().addWork(server.state().userByCode(me.getUsercode()), "海边",
                ScreenTests.jpeg(400, 200), "", null, null, "");
        // The JSON points app_config at this work's scene XML on the replacement server, and its
        // width 4096 and height 2048 are what the info popup later shows as "4096*2048".
        NetUserCollection.UserCollection item = new Gson().fromJson("{\"id\":\"" + work.id + "\",\"name\":\"海边\","
                + "\"app_config\":\"" + server.getBaseUrl() + "/scene/" + work.id + ".xml\",\"uploadtime\":1500000000,"
                + "\"imagesize\":\"2048\",\"width\":\"4096\",\"height\":\"2048\"}", NetUserCollection.UserCollection.class);

        // setup() takes the activity through create, start and resume, so the title and button
        // visibility can be read at once.
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, play(ActivityVideoPlayer.SOURCE_OWNED, item)).setup().get();
        assertEquals("海边", ((TextView) player.getTitleMenuItem().findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ib_del).getVisibility());
        // For an owned item the delete button shows while the right menu item stays invisible.
        assertEquals(View.INVISIBLE, player.getRightMenuItem().getVisibility());

        player.findViewById(R.id.ib_info).performClick();
        assertTrue(player.infoPopup.isShowing());
        assertEquals(player.getString(R.string.photo_info_resolution, "4096*2048"),
                ((TextView) player.infoPopup.findViewById(R.id.tv_resolution)).getText().toString());
        player.onBackPressed();

        player.findViewById(R.id.ib_del).performClick();
        // Lets the confirm dialog fragment be added before it is fetched as the first fragment
        // below.
        ScreenTests.idle(10);
        DialogFragment confirm = (DialogFragment) player.getSupportFragmentManager().getFragments().get(0);
        // dialog_choise_left is the confirming choice here: tapping it leads to the finish, the
        // del_success toast and the work's removal checked next.
        confirm.getDialog().findViewById(R.id.dialog_choise_left).performClick();
        // The delete goes through the server, so the test waits for the player to finish instead
        // of asserting straight away.
        ScreenTests.await(player::isFinishing);
        assertEquals(player.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertNull(server.state().work(work.id));
    }

    @Test
    public void aVideoHidesTheLoadingOncePreparedAndShowsItsProgressAsItPlays() throws Exception {
        ReplacementServer server = ScreenTests.server();
        // An empty temp file is enough: ShadowMediaMetadataRetriever answers for this data source
        // with the width, height and duration registered below, so the file's content is never
        // read.
        File clip = Files.createTempFile("clip", ".mp4").toFile();
        Uri uri = Uri.fromFile(clip);
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        // Duration is in milliseconds: 100000 ms is 100 s, which the total-time label shows as
        // 01:40.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "100000");
        // The scene page served at /clip.xml holds one scene with a video image whose url is the
        // temp file, so that file becomes the video the player opens.
        server.state().setPage("/clip.xml", "<DetuVr><settings init=\"pano1\"/><scenes><scene name=\"pano1\">"
                + "<image type=\"video\" url=\"" + uri + "\"/></scene></scenes></DetuVr>");
        // Only name and app_config are set; the player reaches the video through the scene page at
        // app_config.
        NetUserCollection.UserCollection item = new Gson().fromJson("{\"name\":\"clip\",\"app_config\":\""
                + server.getBaseUrl() + "/clip.xml\"}", NetUserCollection.UserCollection.class);

        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, play(ActivityVideoPlayer.SOURCE_SHARED, item)).setup().get();
        ScreenTests.await(() -> player.panoVideoPlugin != null); // prepared: the loading, shown meanwhile, is hidden
        assertEquals(View.INVISIBLE, player.findViewById(R.id.logo_loading).getVisibility());
        // Lets 65000 ms pass; the asserts below read this back as seek bar progress 65000 and the
        // label 01:05, since 65 s is one minute five seconds.
        ScreenTests.idle(65000);
        // Gives the renderer a 64 by 32 surface before any frame is drawn, in the order the GL
        // thread would.
        player.videoPlayer.onSurfaceChanged(null, 64, 32);
        player.videoPlayer.onDrawFrame(null); // the GL thread's frames: the first hands the video its surface
        // Runs what the first frame posted before the second frame is drawn.
        ScreenTests.idle(0);
        player.videoPlayer.onDrawFrame(null);
        // The seek bar's maximum becomes the 100000 ms duration once playback reports it, so the
        // wait ends only after the player has the duration.
        ScreenTests.await(() -> player.seekBar.getMax() == 100000);
        assertEquals(65000, player.seekBar.getProgress());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.tv_currrent_time)).getText().toString());
        assertEquals("01:40", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());
    }

    @Test
    public void itemsOfAnotherKindCloseThePlayerWithTheSourceError() throws Exception {
        ScreenTests.server();
        // A plain Collection rather than the owned-item type is passed as the owned source, and
        // the player finishes during setup with the source_error toast.
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class,
                play(ActivityVideoPlayer.SOURCE_OWNED, new Gson().fromJson("{\"name\":\"x\"}", Collection.class))).setup().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.source_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLikedItemShowsItsInfoWithoutTimeOrSize() throws Exception {
        String scene = ScreenTests.server().getBaseUrl() + "/scene/liked.xml";
        // Only the collection's name and app_config are given, with no width, height, upload time
        // or image size.
        NetLikes.LikeInfo liked = new Gson().fromJson("{\"collection\":{\"name\":\"湖边\",\"app_config\":\"" + scene + "\"}}",
                NetLikes.LikeInfo.class);
        // The liked entry nests the collection under "collection" and is opened with the shared
        // source.
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, play(ActivityVideoPlayer.SOURCE_SHARED, liked)).setup().get();
        player.findViewById(R.id.ib_info).performClick();
        assertTrue(player.infoPopup.isShowing());
        // With no width or height in the JSON, the resolution line reads "0*0".
        assertEquals(player.getString(R.string.photo_info_resolution, "0*0"),
                ((TextView) player.infoPopup.findViewById(R.id.tv_resolution)).getText().toString());
    }
}
