package com.player.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.player.data.model.PanoData;
import com.player.engine.bgmusic.BackgroundPlayer;
import com.player.engine.panorama.CubeMapPlugin;
import com.player.engine.panorama.SinglePanoPlugin;
import com.player.render.CubeTexture;
import com.player.render.StandardSphereRenderer;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ImageLoaderHelper;
import com.player.view.hotview.HotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoPlayerTest {
    private static final String TOUR = "<DetuVr>"
            + "<settings init=\"hall\"/>"
            + "<backgroundmusic url=\"file:///music/main.mp3\" isautoplay=\"true\"/>"
            + "<scenes>"
            + "<scene name=\"hall\"><image type=\"sphere\" url=\"\"/>"
            + "<view viewmode=\"vr\"/>"
            + "<hotspot name=\"door\" eventtype=\"link\" eventarg=\"{'target':'yard'}\" stylearg=\"{}\"/>"
            + "<backgroundmusic url=\"file:///music/hall.mp3\" isautoplay=\"true\"/>"
            + "</scene>"
            + "<scene name=\"yard\"><preview url=\"file:///pano/strip.jpg\"/><image type=\"cube\" url=\"file:///pano/yard_%s.jpg\"/></scene>"
            + "</scenes></DetuVr>";

    private PanoPlayer player;
    private PanoPlayerSurfaceView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoaderHelper.init(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///music/main.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///music/hall.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        view = new PanoPlayerSurfaceView(app);
        player = view.getRender();
        player.setListener(new PanoListener() {
            @Override
            public void onEnter(PanoData pano) {
                events.add("enter " + pano.name);
            }

            @Override
            public void onLeave(PanoData pano) {
                events.add("leave " + pano.name);
            }

            @Override
            public void onLoading() {
                events.add("loading");
            }

            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onPlayError(PanoPlayer.PlayError error) {
                events.add("error " + error);
            }
        });
    }

    private void load(String xml) {
        PanoXmlBuilder builder = new PanoXmlBuilder();
        builder.setXmlResult(xml);
        player.load(builder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadEntersTheInitialSceneAndReportsBadData() {
        load(TOUR);
        assertEquals("[loading, enter hall]", events.toString());
        assertTrue(player.getCurrentRendererOrNull() instanceof SinglePanoPlugin);
        assertTrue(player.renderer instanceof StandardSphereRenderer);
        // The scene's view mode "vr" is applied to the renderer.
        assertEquals(ViewMode.VIEWMODE_VR_HORIZONTAL, player.renderer.viewMode);

        events.clear();
        player.load(new PanoXmlBuilder());
        load("<DetuVr><settings init=\"a\"/><scenes></scenes></DetuVr>");
        assertEquals("[error PANO_PLAY_MANAGER_DATA_IS_EMPTY, error PANO_PANORAMALIST_IS_EMPTY]", events.toString());
    }

    @Test
    public void viewModeAndGyroSwitchesChangeTheRenderer() {
        load(TOUR);
        player.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, player.getViewMode());
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, player.renderer.viewMode);
        assertFalse(player.renderer.viewUpdatePending);

        // The animated switch holds the touch orientation until its effect completes.
        player.setViewMode(ViewMode.VIEWMODE_DEF, 65f, 0f, 0f, 0f, 0.1f);
        assertEquals(ViewMode.VIEWMODE_DEF, player.renderer.viewMode);
        assertTrue(player.renderer.viewUpdatePending);
        player.controller.effectParams.update(5000f);
        assertFalse(player.renderer.viewUpdatePending);

        player.setGyroEnabled(true);
        assertTrue(player.config.gyroEnabled);
        assertTrue(player.touchListener.isGyroEnabled());
        player.setGyroEnabled(false);
        assertFalse(player.config.gyroEnabled);
        assertFalse(player.touchListener.isGyroEnabled());
    }

    @Test
    public void linkHotspotSwitchesTheScene() {
        load(TOUR);
        HotView door = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof HotView) {
                door = (HotView) child;
            }
        }
        events.clear();
        door.dispatchEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[leave hall, loading, enter yard]", events.toString());
        assertEquals("yard", player.getCurrentPano().name);
        assertTrue(player.getCurrentRendererOrNull() instanceof CubeMapPlugin);
        assertTrue(player.renderer instanceof CubeTexture);
        // A cube has no line-flat view.
        player.setViewMode(ViewMode.VIEWMODEL_LINEFLAT);
        assertEquals(ViewMode.VIEWMODE_DEF, player.getViewMode());
    }

    @Test
    public void musicPausesAndResumesWithThePlayer() {
        load(TOUR);
        BackgroundPlayer global = player.getCurrentAudioCache();
        BackgroundPlayer scene = player.getCurrentVideoCache();
        assertEquals(BackgroundPlayer.PlaybackState.Playing, global.state);
        assertEquals(BackgroundPlayer.PlaybackState.Playing, scene.state);

        player.onPaused();
        assertEquals(BackgroundPlayer.PlaybackState.Pause, global.state);
        assertEquals(BackgroundPlayer.PlaybackState.Pause, scene.state);

        player.onResumed();
        assertEquals(BackgroundPlayer.PlaybackState.Playing, global.state);
        assertEquals(BackgroundPlayer.PlaybackState.Playing, scene.state);
    }
}
