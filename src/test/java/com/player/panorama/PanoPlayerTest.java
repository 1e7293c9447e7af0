/*
 * Exercises a PanoPlayer, taken from a PanoPlayerSurfaceView, by loading XML tour documents
 * through PanoXmlBuilder. What its listeners report is recorded as strings, so both the order and
 * the content of the events are asserted. Scenes are entered, switched by hotspots, given view
 * modes and angle limits, and backed by music and video that Robolectric's media shadows describe.
 * idle() runs the work the player posts to the main looper. ScreenTests.await waits for results
 * that come later than that.
 */
package com.player.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.lanlevan.main.ui.ScreenTests;
import com.player.callback.StateListener;
import com.player.data.model.PanoData;
import com.player.data.model.HotspotInfo;
import com.player.engine.bgmusic.BackgroundMusicManager;
import com.player.engine.bgmusic.BackgroundPlayer;
import com.player.engine.panorama.CubeMapPlugin;
import com.player.engine.panorama.PlaneVideoPlugin;
import com.player.engine.panorama.WebVideoPlugin;
import com.player.engine.panorama.SinglePanoPlugin;
import com.player.hotspot.action.impl.Mp3Action;
import com.player.hotspot.view.HotspotView;
import com.player.sensor.SensorReader2;
import com.player.render.CubeTexture;
import com.player.render.StandardSphereRenderer;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ImageLoaderHelper;
import com.player.view.hotview.HotView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;

import tv.danmaku.ijk.media.player.IjkTimedText;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoPlayerTest {
    /**
     * The tour opens on "hall": a sphere scene with an empty image URL, view mode "vr", a link
     * hotspot "door" to "yard" and its own autoplaying music. The document also has an autoplaying
     * global track. "yard" is a cube scene with a preview strip and a face template.
     */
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PanoPlayer player;
    private PanoPlayerSurfaceView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoaderHelper.init(app);
        // Each music URL gets media info of 60000 ms with no preparation delay, so the shadow
        // media player can prepare it; later tests register their own URLs the same way.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///music/main.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///music/hall.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        view = new PanoPlayerSurfaceView(app);
        player = view.getRender();
        // Each callback appends a short string, so each expected list reads as the calls in order.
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
        // The builder is handed the raw document; the idle() after load runs what the player
        // posted, so the events for entering the scene are already in the list when this returns.
        builder.setXmlResult(xml);
        player.load(builder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first HotView child whose hotspot source matches the name, or null if none does;
     * callers use the result without a null check.
     */
    private HotView hotView(String name) {
        // The left-eye view comes first; only it reports to the hotspot view manager.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof HotView && ((HotView) child).hotspot.source.equals(name)) {
                return (HotView) child;
            }
        }
        return null;
    }

    @Test
    public void loadEntersTheInitialSceneAndReportsBadData() throws Exception {
        load(TOUR);
        // Entering the sphere scene reports loading, then enter, and no loaded event in this list.
        assertEquals("[loading, enter hall]", events.toString());
        assertTrue(player.getCurrentRendererOrNull() instanceof SinglePanoPlugin);
        assertTrue(player.renderer instanceof StandardSphereRenderer);
        // The scene's view mode "vr" is applied to the renderer.
        assertEquals(ViewMode.VIEWMODE_VR_HORIZONTAL, player.renderer.viewMode);

        events.clear();
        // A builder given no document fails with DATA_IS_EMPTY, and a document with an empty
        // scenes list fails with PANORAMALIST_IS_EMPTY; neither reports loading or enter. This
        // load has no idle of its own; the idle in the next load covers both.
        player.load(new PanoXmlBuilder());
        load("<DetuVr><settings init=\"a\"/><scenes></scenes></DetuVr>");
        assertEquals("[error PANO_PLAY_MANAGER_DATA_IS_EMPTY, error PANO_PANORAMALIST_IS_EMPTY]", events.toString());

        // A still image that isn't there is reported.
        events.clear();
        load("<DetuVr><settings init=\"a\"/><scenes><scene name=\"a\"><image type=\"wangle\" url=\"file:///pano/none.jpg\"/></scene></scenes></DetuVr>");
        // The image error arrives later than the idle in load, so the test waits until the third
        // event is there.
        ScreenTests.await(() -> events.size() == 3);
        assertEquals("[loading, enter a, error PANO_IMAGE_LOAD_ERROR]", events.toString());
    }

    @Test
    public void viewModeAndGyroSwitchesChangeTheRenderer() {
        load(TOUR);
        // The one-argument form applies the mode at once: player and renderer agree, and no view
        // update is left pending.
        player.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, player.getViewMode());
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, player.renderer.viewMode);
        assertFalse(player.renderer.viewUpdatePending);

        // The animated switch holds the touch orientation until its effect completes.
        player.setViewMode(ViewMode.VIEWMODE_DEF, 65f, 0f, 0f, 0f, 0.1f);
        assertEquals(ViewMode.VIEWMODE_DEF, player.renderer.viewMode);
        assertTrue(player.renderer.viewUpdatePending);
        // One update of 5000f drives the effect to its end, which clears the pending flag.
        player.controller.effectParams.update(5000f);
        assertFalse(player.renderer.viewUpdatePending);

        // The gyro switch sets the config flag and the touch listener's gyro state together, in
        // both directions.
        player.setGyroEnabled(true);
        assertTrue(player.config.gyroEnabled);
        assertTrue(player.touchListener.isGyroEnabled());
        player.setGyroEnabled(false);
        assertFalse(player.config.gyroEnabled);
        assertFalse(player.touchListener.isGyroEnabled());
    }

    @Test
    public void linkHotspotSwitchesTheScene() throws Exception {
        load(TOUR);
        events.clear();
        // dispatchEvent runs the door's link action toward "yard".
        hotView("door").dispatchEvent();
        // None of the yard's files is here: each of its six cube faces reports a load error.
        ScreenTests.await(() -> events.size() == 9);
        assertEquals("[leave hall, loading, enter yard" + String.join("", Collections.nCopies(6, ", error PANO_IMAGE_LOAD_ERROR")) + "]", events.toString());
        // The switch replaces the current pano, the plugin and the renderer: the cube scene gets
        // CubeMapPlugin drawing with CubeTexture.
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
        // Read here as the global player and the scene player; both tracks have isautoplay set to
        // true and are Playing after the load.
        BackgroundPlayer global = player.getCurrentAudioCache();
        BackgroundPlayer scene = player.getCurrentVideoCache();
        assertEquals(BackgroundPlayer.PlaybackState.Playing, global.state);
        assertEquals(BackgroundPlayer.PlaybackState.Playing, scene.state);

        // onPaused pauses both players, and onResumed brings both back to Playing, not only the
        // scene's.
        player.onPaused();
        assertEquals(BackgroundPlayer.PlaybackState.Pause, global.state);
        assertEquals(BackgroundPlayer.PlaybackState.Pause, scene.state);

        player.onResumed();
        assertEquals(BackgroundPlayer.PlaybackState.Playing, global.state);
        assertEquals(BackgroundPlayer.PlaybackState.Playing, scene.state);
    }

    @Test
    public void hotspotActionsRevealPlayOrOnlyReportTheTap() {
        // Media info for the two mp3 hotspot targets is registered before the load, so the shadow
        // player can prepare them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///music/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///music/b.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        load("<DetuVr><settings init=\"hall\"/><scenes><scene name=\"hall\"><image type=\"sphere\" url=\"\"/>"
                + "<hotspot name=\"pic\" eventtype=\"img\" eventarg=\"{'target':'photo'}\" stylearg=\"{}\"/>"
                + "<hotspot name=\"photo\" eventtype=\"popup\" hidden=\"true\" stylearg=\"{}\"/>"
                + "<hotspot name=\"a\" eventtype=\"mp3\" eventarg=\"{'target':'file:///music/a.mp3'}\" stylearg=\"{}\"/>"
                + "<hotspot name=\"b\" eventtype=\"mp3\" eventarg=\"{'target':'file:///music/b.mp3'}\" stylearg=\"{}\"/>"
                + "<hotspot name=\"site\" eventtype=\"url\" eventarg=\"{'url':'http://example.org'}\" stylearg=\"{}\"/>"
                + "</scene></scenes></DetuVr>");
        final List<String> taps = new ArrayList<>();
        // onError receives every hotspot tap; onErrorWithMessage receives the image hotspot's
        // trigger, here with a null message.
        player.setErrorListener(new PanoErrorListener() {
            @Override
            public void onErrorWithMessage(HotspotInfo hotspot, String message) {
                taps.add("trigger " + hotspot.source + " " + message);
            }

            @Override
            public void onError(HotspotInfo hotspot) {
                taps.add("tap " + hotspot.source);
            }
        });
        // Clearing events here means any scene change or load caused by the taps would show up in
        // the final check.
        events.clear();

        // An image hotspot reveals the hotspot named as its target.
        hotView("pic").dispatchEvent();
        assertFalse(hotView("photo").hotspot.hidden);

        // An mp3 hotspot plays the sound kept under its name and stops the others; a second tap stops it.
        BackgroundMusicManager music = player.checkSurfaceVisibility();
        hotView("a").dispatchEvent();
        assertEquals(BackgroundPlayer.PlaybackState.Playing, music.getPlayer("a").state);
        hotView("b").dispatchEvent();
        assertEquals(BackgroundPlayer.PlaybackState.Stop, music.getPlayer("a").state);
        assertEquals(BackgroundPlayer.PlaybackState.Playing, music.getPlayer("b").state);
        hotView("b").dispatchEvent();
        // The second tap leaves "b" not playing, whether paused or stopped.
        assertNotEquals(BackgroundPlayer.PlaybackState.Playing, music.getPlayer("b").state);

        // url and popup hotspots only report the tap to the app.
        hotView("site").dispatchEvent();
        hotView("photo").dispatchEvent();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dispatchEvent adds one tap entry, in order, and "pic" also adds its trigger right
        // after its tap.
        assertEquals("[tap pic, trigger pic null, tap a, tap b, tap b, tap site, tap photo]", taps.toString());
        // None of these hotspots left the hall or loaded anything, so no player event was
        // recorded.
        assertEquals("[]", events.toString());
        assertEquals("hall", player.getCurrentPano().name);
    }

    @Test
    public void mp3ActionHandsEachStateToItsOwnCallback() {
        final List<String> calls = new ArrayList<>();
        // Built with no player or hotspot view; a state routed to the wrong callback would add one
        // of the other three names to the list.
        Mp3Action action = new Mp3Action();
        action.setListener(new StateListener() {
            public void onStart(HotspotView hotspotView) {
                calls.add("start");
            }

            public void onStop(HotspotView hotspotView) {
                calls.add("stop");
            }

            public void onPause(HotspotView hotspotView) {
                calls.add("pause");
            }

            public void onResume(HotspotView hotspotView) {
                calls.add("resume");
            }

            public void onDestroy(HotspotView hotspotView) {
                calls.add("destroy");
            }
        });
        action.handleState(HotspotView.HotspotState.Pause);
        action.handleState(HotspotView.HotspotState.Stop);
        assertEquals("[pause, stop]", calls.toString());
    }

    @Test
    public void headingSetWithoutGyroscopeIsReadBack() {
        // No sensor has reported yet, so the compass reads 0.
        SensorReader2 reader = new SensorReader2();
        reader.setHeading(135);
        assertEquals(135, reader.getHeadingDegrees(), 1e-3);
        // A negative heading is brought into 0 to 360: -20 plus 360 gives 340.
        reader.setHeading(-20);
        assertEquals(340, reader.getHeadingDegrees(), 1e-3);
    }

    @Test
    public void videoScenesPlayThroughTheirPlugins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file in the temporary folder gives a real file URL; the video size comes from
        // the metadata registered next, not from the file's content.
        final String url = Uri.fromFile(folder.newFile("clip.mp4")).toString();
        // The shadow retriever keys the width and height on a data source built from the
        // application and the file URI.
        DataSource source = DataSource.toDataSource(app, Uri.parse(url));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        final List<String> video = new ArrayList<>();
        player.setVideoListener(new VideoEventListener() {
            public void onVideoLoading() {
                video.add("loading");
            }

            public void onPrepared() {}
            public void onVideoSize(int width, int height, int sarNum) {}

            public void onVideoError(PanoPlayer.ErrorStatus errorStatus, String message) {
                video.add("error " + message);
            }

            public void onVideoStatus(PanoPlayer.VideoStatus videoStatus) {
                video.add(videoStatus.name());
            }

            public void onVideoInfo(IjkTimedText videoInfo) {}
            public void onVideoComplete() {}
        });

        // A video document plays through the plane video plugin, which takes the prepared size.
        PanoXmlBuilder builder = new PanoXmlBuilder();
        builder.buildVideo(url, "");
        player.load(builder);
        shadowOf(Looper.getMainLooper()).idle();
        final PlaneVideoPlugin plane = (PlaneVideoPlugin) player.getCurrentRendererOrNull();
        // the ijk stand-in reports on the main looper from a thread of its own
        ScreenTests.await(() -> plane.config.image.width == 1920);
        assertEquals(1080, plane.config.image.height);
        // The effect's aspect ratio is width over height: 1920 / 1080 is about 1.778.
        assertEquals(1920f / 1080f, plane.effect.aspectRatio, 0.001f);
        assertEquals(1920, plane.getVideoWidth());
        assertEquals(1080, plane.getVideoHeight());
        // The video screen pauses and resumes the plugin with the activity.
        plane.pause();
        plane.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Video events so far: loading from the load, then PAUSE and PLAYING from pause and
        // resume.
        assertEquals("[loading, VIDEO_STATUS_PAUSE, VIDEO_STATUS_PLAYING]", video.toString());
        // A stop from the main thread waits for the frame that the GL thread is drawing.
        assertStopWaitsForTheFrame(plane, plane::getVideoWidth);

        // A web video document plays through the web video plugin, which reports loaded once prepared.
        events.clear();
        // The same builder is reused for a web video of the same file; its scene is named "pano1",
        // as the enter event shows.
        builder.buildWVideo(url);
        player.load(builder);
        ScreenTests.await(() -> events.contains("loaded"));
        assertEquals("[loading, enter pano1, loaded]", events.toString());
        assertTrue(player.getCurrentRendererOrNull() instanceof WebVideoPlugin);
        WebVideoPlugin web = (WebVideoPlugin) player.getCurrentRendererOrNull();
        assertEquals(1920, web.getVideoWidth());
        assertEquals(1080, web.getVideoHeight());
        // Stopped and resumed, the web video plays again.
        video.clear();
        // After the list is cleared, stop reports VIDEO_STATUS_PAUSE and resume reports PLAYING.
        web.stop();
        web.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[VIDEO_STATUS_PAUSE, VIDEO_STATUS_PLAYING]", video.toString());
        assertStopWaitsForTheFrame(web, web::getVideoWidth);
    }

    /**
     * The test thread takes the plugin's monitor and then starts onStop on another thread. The
     * check expects onStop to block on that monitor, so after 200 ms the width still reads 1920.
     * Once the block ends the stop completes, and the width reads 0. If onStop did not take the
     * lock, it could clear the width within those 200 ms and the first check would fail.
     */
    private static void assertStopWaitsForTheFrame(PanoRenderer plugin, IntSupplier videoWidth) throws InterruptedException {
        Thread stop = new Thread(plugin::onStop);
        synchronized (plugin) { // held as renderFrame holds it
            stop.start();
            // join(200) returns after at most 200 ms, whether or not the stop thread has ended.
            stop.join(200);
            assertEquals(1920, videoWidth.getAsInt());
        }
        // Without a limit, this join waits until onStop has returned.
        stop.join();
        assertEquals(0, videoWidth.getAsInt());
    }

    @Test
    public void viewAnglesAreHeldToTheSceneLimitsEachFrame() {
        // The view element limits yaw to -90..90 degrees and pitch to -30..30, starts the fov at
        // 70 and caps it at 100 through defovmax.
        load("<DetuVr><settings init=\"a\"/><scenes><scene name=\"a\"><image type=\"sphere\" url=\"\"/>"
                + "<view hlookatmin=\"-90\" hlookatmax=\"90\" vlookatmin=\"-30\" vlookatmax=\"30\" fov=\"70\" defovmax=\"100\"/>"
                + "</scene></scenes></DetuVr>");
        player.setYaw(120f);
        player.setPitch(-50f);
        player.setFov(130f);
        // Drawing one frame, with a null GL object, applies the limits: 120 becomes 90, -50
        // becomes -30 and 130 becomes 100. Yaw and pitch are then read in radians.
        player.onDrawFrame(null);
        assertEquals(Math.toRadians(90), player.touchListener.yaw, 1e-5);
        assertEquals(Math.toRadians(-30), player.touchListener.pitch, 1e-5);
        assertEquals(100f, player.touchListener.getFov(), 0f);

        // A destroyed player ignores new angles.
        player.onDestroy();
        player.setYaw(10f);
        assertEquals(Math.toRadians(90), player.touchListener.yaw, 1e-5);
    }
}
