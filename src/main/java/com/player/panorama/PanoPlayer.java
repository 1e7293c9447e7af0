/*
 * Drives panorama playback on top of GLRenderer: it turns ManagerData into a chosen scene, picks a
 * renderer plugin for that scene, and manages background music and hotspots. load resets playback
 * and asks a PanoXmlBuilder for data; the result comes back on the main thread to
 * applyManagerData, which selects the starting scene, starts main music once and calls
 * preparePlay. preparePlay posts onLoading, and that runnable then calls playCurrentPanoInternal,
 * which swaps renderers and posts onEnter. playPano repeats the path from preparePlay for another
 * scene, and currentPano, currentRenderer and playState are shared by all these steps.
 */
package com.player.panorama;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.player.callback.AngleUtil;
import com.player.callback.GestureEvent;
import com.player.config.PlayerConfig;
import com.player.data.ManagerData;
import com.player.data.model.AudioInfo;
import com.player.data.model.ImageInfo;
import com.player.data.model.PanoData;
import com.player.engine.bgmusic.BackgroundMusicManager;
import com.player.engine.bgmusic.BackgroundPlayer;
import com.player.panorama.hotspot.HotspotManager;
import com.player.panorama.overlay.HotspotViewManager;
import com.player.engine.panorama.CubeMapPlugin;
import com.player.engine.panorama.ImagePlugin;
import com.player.engine.panorama.MultiImagePlugin;
import com.player.engine.panorama.PlaneVideoPlugin;
import com.player.engine.panorama.SinglePanoPlugin;
import com.player.engine.panorama.VideoPlugin4;
import com.player.engine.panorama.WebVideoPlugin;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.AppLog;
import com.player.util.ImageLoaderHelper;
import com.player.util.PlayerProxyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class PanoPlayer extends GLRenderer {
    private static final String TAG = "PanoPlayer";
    /**
     * Renderer plugins keyed by scene image type, with device-specific variants under sphere4 and
     * videof4; filled once in init.
     */
    private HashMap<String, PanoRenderer> renderers;
    /**
     * Static handler on the main looper; every listener notification and every load result is
     * posted through it, so they run on the UI thread in posting order.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ManagerData panoManagerData;
    private PanoData currentPano;
    private PanoRenderer currentRenderer;
    private HotspotManager hotspots;
    private HotspotViewManager loader;
    private Context context2;
    private BackgroundMusicManager dataManager;
    private String basePath;
    PanoListener listener2;
    private VideoEventListener videoListener;
    private PanoErrorListener errorListener;
    /**
     * Set synchronously by each notify method, before its listener callback actually runs.
     */
    private PlayState playState;
    /**
     * muted, viewMode2 and autoPlay are only stored by their setters; they reach the renderer as
     * setEnabled, setQuality and setInteractive the next time a scene starts.
     */
    private boolean muted = false;
    /**
     * True once main music has been handled for the current load; resetPlayback clears it so the
     * next load recreates that player.
     */
    private boolean initialized = false;
    private int viewMode2 = 0;
    private boolean autoPlay = true;
    /**
     * Set through setSceneSwitching; when true, the next successful playPano posts onLeave for the
     * old scene and clears the flag.
     */
    private boolean sceneSwitching = false;

    @Override
    protected void init() {
        // Parent setup runs first, and init must complete before load or playPano, since those use
        // loader, hotspots and dataManager.
        super.init();
        this.renderers = new HashMap<>();
        this.renderers.put("video", new PlaneVideoPlugin(this));
        this.renderers.put("videof4", new VideoPlugin4(this));
        this.renderers.put("cube", new CubeMapPlugin(this));
        this.renderers.put("sphere", new SinglePanoPlugin(this));
        this.renderers.put("sphere4", new MultiImagePlugin(this));
        this.renderers.put("wangle", new ImagePlugin(this));
        this.renderers.put("wvideo", new WebVideoPlugin(this));
        // context2 is copied from the superclass's context before the HotspotViewManager is built
        // with it.
        this.context2 = context;
        this.hotspots = new HotspotManager(this);
        this.loader = new HotspotViewManager(this.context2, this);
        this.dataManager = new BackgroundMusicManager();
    }

    /**
     * Returns the background music manager that holds both the per-scene players and the main
     * player.
     */
    public BackgroundMusicManager checkSurfaceVisibility() {
        return this.dataManager;
    }
    /**
     * Pauses the current scene player and the global music player if they exist. Called from
     * onPaused.
     */
    public void clampViewAngles() {
        if (this.getCurrentVideoCache() != null) {
            this.getCurrentVideoCache().pause();
        }

        if (this.getCurrentAudioCache() != null) {
            this.getCurrentAudioCache().pause();
        }
    }
    /**
     * Resumes both players. Called from onResumed.
     */
    public void pauseVideo() {
        if (this.getCurrentVideoCache() != null) {
            this.getCurrentVideoCache().resume();
        }

        if (this.getCurrentAudioCache() != null) {
            this.getCurrentAudioCache().resume();
        }
    }
    /**
     * Called from onPaused, after the players are paused, to pause the hotspot view manager;
     * stopLoader undoes it from onResumed.
     */
    public void startLoader() {
       this.loader.pause();
    }
    public void stopLoader() {
        this.loader.resume();
    }
    public PlayState getPlayState() {
        return this.playState;
    }
    public RelativeLayout getHotLayout2() {
        return this.surfaceView.getHotLayout();
    }

    public void setListener(PanoListener listener) {
        this.listener2 = listener;
    }

    public PanoListener getListener() {
        return this.listener2;
    }

    public void setVideoListener(VideoEventListener listener) {
        // The listener is wrapped by PlayerProxyFactory, so getVideoListener returns the proxy
        // rather than the object passed in.
        this.videoListener = PlayerProxyFactory.createHProxy(this.getContext2(), listener);
    }

    public VideoEventListener getVideoListener() {
        return this.videoListener;
    }

    public void setErrorListener(PanoErrorListener listener) {
        this.errorListener = listener;
    }

    public PanoErrorListener getErrorListener() {
        return this.errorListener;
    }

    public void setMuted(boolean isMuted) {
        this.muted = isMuted;
    }
    public void setViewMode(int mode) {
        this.viewMode2 = mode;
    }
    /**
     * Looks up the background player registered under the current scene's key, which is the one
     * playCurrentPanoInternal creates for a scene with music. Because the lookup depends on
     * currentPano, callers stop this player before changing that field.
     */
    public BackgroundPlayer getCurrentVideoCache() {

        String key = this.dataManager.getController().keyFor(this.currentPano);
        return this.dataManager.getPlayer(key);
    }

    /**
     * Looks up the player under the main key, which is created once per load from the
     * ManagerData's music.
     */
    public BackgroundPlayer getCurrentAudioCache() {

        String key = this.dataManager.getController().getMainKey();
        return this.dataManager.getPlayer(key);
    }
    /**
     * Process-wide setup of the image loader and player configuration from the Application.
     */
    public static void initialize(Application application) {
        ImageLoaderHelper.init(application);
        PlayerConfig.getInstance().init(application);

        if (!OpenCVLoader.initDebug()) {
        }
    }

    /**
     * Must run while panoManagerData and currentPano still name the old data, so the old scenes'
     * players are released and removed. Clearing initialized lets the next load recreate global
     * music.
     */
    private void resetPlayback() {
        if (this.renderer != null) {
            this.onDestroy();
        }
        this.initialized = false;
        this.loader.release();
        if (this.panoManagerData != null && this.panoManagerData.panoList != null) {
            // Each scene's player is released and then unregistered; with no previous data, only
            // the current scene's player is unregistered.
            for (Object item : this.panoManagerData.panoList.panoramas) {
                String key = this.dataManager.getController().keyFor((PanoData) item);
                BackgroundPlayer scenePlayer = this.dataManager.getPlayer(key);
                if (scenePlayer != null) {
                    scenePlayer.release();
                }
                this.dataManager.removePlayer(scenePlayer);
            }
        } else {
            this.dataManager.removePlayer(this.getCurrentVideoCache());
        }
        // The main music player is unregistered in both cases.
        this.dataManager.removePlayer(this.getCurrentAudioCache());
    }

    public void load(PanoXmlBuilder xmlBuilder) {
        this.load(xmlBuilder, (List) null);
    }

    /**
     * A null builder leaves everything untouched. Otherwise the old scenes are torn down first,
     * while panoManagerData still names them, and the builder's result arrives later through
     * LoadCallback on the main thread.
     */
    public void load(PanoXmlBuilder xmlBuilder, List<PanoOption> options) {
        if (xmlBuilder != null) {
            this.resetPlayback();
            xmlBuilder.build(new LoadCallback(this, options));
        }
    }

    @Override
    public void onPaused() {
        // Parent pause runs first, then the scene and main players are paused, then the hotspot
        // view manager; onResumed mirrors this order.
        super.onPaused();
        this.clampViewAngles();
        this.startLoader();
    }

    @Override
    public void onResumed() {
        super.onResumed();
        this.pauseVideo();
        this.stopLoader();
    }

    public void resetVideoRenderer() {
        // Only the plain video plugin is suspended; other renderers are left running.
        if (this.currentRenderer != null && this.currentRenderer instanceof PlaneVideoPlugin) {
            ((PlaneVideoPlugin)this.currentRenderer).suspend();
        }
    }

    /**
     * Runs on the main thread from LoadRunnable. The checks stop at the first failure, in this
     * order: null data, null settings, empty scene list, null image URL. Each failure posts one
     * PlayError and returns without starting playback. The data is stored even when it is null.
     */
    public void applyManagerData(ManagerData data, List<PanoOption> options) {
        this.panoManagerData = data;
        if (this.panoManagerData == null) {
            this.notifyError(PlayError.PANO_PLAY_MANAGER_DATA_IS_EMPTY);
        } else {
            // basePath is copied into the data and into the hotspot view manager before validation
            // continues, so later path joins use it.
            this.panoManagerData.basePath = this.basePath;
            this.loader.setSourceId(this.basePath);
            if (this.panoManagerData.settings == null) {
                this.notifyError(PlayError.PANO_SETTING_DATA_IS_EMPTY);
            } else if (this.panoManagerData.panoList.panoramas.size() == 0) {
                this.notifyError(PlayError.PANO_PANORAMALIST_IS_EMPTY);
            } else {
                PanoData selectedPano = null;
                // The start scene is the first whose name equals settings.initScene. For example,
                // initScene "pano2" with scenes [pano1, pano2] picks pano2, and an unmatched name
                // falls back to index 0.
                Iterator iterator = this.panoManagerData.panoList.panoramas.iterator();

                while(iterator.hasNext()) {
                    PanoData panoItem = (PanoData)iterator.next();
                    if (this.panoManagerData.settings.initScene.equals(panoItem.name)) {
                        selectedPano = panoItem;
                        break;
                    }
                }

                if (selectedPano == null) {
                    selectedPano = this.panoManagerData.panoList.panoramas.get(0);
                }

                this.currentPano = selectedPano;
                if (this.currentPano.image.url == null) {
                    this.notifyError(PlayError.PANO_PLAY_URL_IS_EMPTY);
                } else {
                    // Main music is created at most once per load, and only when music has a
                    // non-empty URL; it loops as configured and plays at once only with autoPlay.
                    // initialized is set even when there is no music.
                    if (!this.initialized) {
                        AudioInfo firstAudioInfo = this.panoManagerData.music;
                        if (firstAudioInfo != null && !TextUtils.isEmpty(firstAudioInfo.url)) {
                            BackgroundPlayer musicPlayer = this.dataManager.getController().createMainPlayer(this.context2, firstAudioInfo);
                            musicPlayer.setLoop(firstAudioInfo.loop);
                            if (firstAudioInfo.autoPlay) {
                                musicPlayer.play();
                            }
                        }

                        this.initialized = true;
                    }

                    this.preparePlay(options);
                }
            }
        }
    }

    /**
     * Parses calibration data only for a nonzero device, then posts the loading notification; the
     * scene itself starts later, when LoadingRunnable calls playCurrentPanoInternal.
     */
    private void preparePlay(List<PanoOption> options) {

        ImageInfo imageInfo = this.currentPano.image;
        if (imageInfo != null && imageInfo.device != 0) {
            imageInfo.parseCalibration(imageInfo.calibrationData);
        }

        this.notifyLoading(options);
    }

    /**
     * Runs on the main thread after onLoading. It either rejects the scene for missing
     * calibration, leaving the previous renderer untouched, or it stops the old renderer and scene
     * player, picks a plugin by image type and device, configures that plugin and posts onEnter.
     */
    void playCurrentPanoInternal(List<PanoOption> options) {

        if (this.currentPano == null) {
            AppLog.warn("PanoPlayer", "playCurrentPanoInternal()-->currentPanoramaData==null ,return!!!");
            return;
        }

        ImageInfo currentImage = this.currentPano.image;
        // Video from a device other than 2005 needs lens parameters unless the model is flat
        boolean isLackCalibration = false;
        if (currentImage.device != 0 && currentImage.lenses.size() == 0 && (this.currentPano.viewData.model == null || !"flat".equalsIgnoreCase(this.currentPano.viewData.model))) {
            isLackCalibration = true;
        }

        // For example, device 360 with no lenses, model "fisheye" and type "video" is rejected,
        // while the same scene plays with type "sphere" or with device 2005.
        if (!currentImage.type.equals("video")) {
            isLackCalibration = false;
        }

        if (currentImage.device == 2005) {
            isLackCalibration = false;
        }

        if (isLackCalibration) {
            this.notifyError(PlayError.PANO_LACK_CALIBRATION);
            AppLog.error("PanoPlayer", "标注问题退出播放，device:" + currentImage.device + ",lenparam size:" + currentImage.lenses.size() + ",model:" + this.currentPano.viewData.model);
        } else {
            // Hotspots and hotspot views from the previous scene are cleared before the new
            // renderer starts.
            this.hotspots.clearHotspots();
            this.loader.release();
            Log.d("PanoPlayer", "current paly " + currentImage.type);
            String type = currentImage.type;
            // The previous renderer is stopped before currentRenderer is replaced.
            if (this.currentRenderer != null) {
                this.currentRenderer.onStop();
            }

            // currentPano already names the new scene here, so this stops any player already
            // registered under the new scene's key before a fresh one may be created below.
            if (this.getCurrentVideoCache() != null) {
                this.getCurrentVideoCache().stop();
            }

            // Type and device pick the plugin: sphere or video choose sphere4 or videof4 when
            // device is 4001 and sphere or video otherwise, while cube, wangle and wvideo map
            // directly. Any other type keeps the previous currentRenderer.
            if (type.equals("cube")) {
                this.currentRenderer = this.renderers.get("cube");
            } else if (type.equals("sphere") && currentImage.device != 4001) {
                this.currentRenderer = this.renderers.get("sphere");
            } else if (type.equals("sphere") && currentImage.device == 4001) {
                this.currentRenderer = this.renderers.get("sphere4");
            } else if (type.equals("video") && currentImage.device == 4001) {
                this.currentRenderer = this.renderers.get("videof4");
            } else if (type.equals("video") && currentImage.device != 4001) {
                this.currentRenderer = this.renderers.get("video");
            } else if (type.equals("wangle")) {
                this.currentRenderer = this.renderers.get("wangle");
            } else if (type.equals("wvideo")) {
                this.currentRenderer = this.renderers.get("wvideo");
            }

            // The plugin receives the load options, its effect setup and a start call first; then
            // come the view data, the stored mute, autoplay and quality settings, and finally the
            // scene's own data.
            this.currentRenderer.setHotspots(options);
            this.currentRenderer.setupEffect();
            this.currentRenderer.onStart();
            this.setViewInfo(this.currentPano.viewData);
            this.currentRenderer.setEnabled(this.muted);
            this.currentRenderer.setInteractive(this.autoPlay);
            this.currentRenderer.setQuality(this.viewMode2);
            this.currentRenderer.setConfig(this.currentPano);
            this.notifyEnter(this.currentPano);
            // Scene music is registered under the scene's key, which is what getCurrentVideoCache
            // later returns; it loops as configured and starts at once only with autoPlay.
            AudioInfo panoAudio = this.currentPano.music;
            if (panoAudio != null && !TextUtils.isEmpty(panoAudio.url)) {
                BackgroundPlayer scenePlayer = this.dataManager.getController().createPlayerForItem(this.context2, this.currentPano);
                scenePlayer.setLoop(this.currentPano.music.loop);
                if (panoAudio.autoPlay) {
                    scenePlayer.play();
                }
            }

            // The hotspot view manager gets the scene last, after the renderer is fully
            // configured.
            this.loader.setConfig(this.currentPano);
        }
    }

    public ManagerData getPanoManagerData() {
        return this.panoManagerData;
    }

    /**
     * Destroys the current renderer first, then looks for a scene whose name equals id; when none
     * matches, nothing else changes and no notification is posted.
     */
    public void playPano(String id, List<PanoOption> options) {
        if (this.renderer != null) {
            this.onDestroy();
        }
        PanoData foundPano = null;
        Iterator iterator = this.panoManagerData.panoList.panoramas.iterator();
        while (iterator.hasNext()) {
            PanoData panoItem = (PanoData) iterator.next();
            if (panoItem.name.equals(id)) {
                foundPano = panoItem;
                break;
            }
        }

        if (foundPano != null) {
            // A switch started by a link hotspot tells the listener which scene it leaves.
            if (this.sceneSwitching) {
                this.sceneSwitching = false;
                this.notifyLeave(this.currentPano);
            }
            // The outgoing scene's player is stopped before currentPano changes, because its
            // lookup is keyed on currentPano.
            if (this.getCurrentVideoCache() != null) {
                this.getCurrentVideoCache().stop();
            }
            this.currentPano = foundPano;
            // From here the path matches a fresh load: onLoading is posted and the scene starts on
            // the main thread.
            this.preparePlay(options);
        }

    }

    public void setSceneSwitching(boolean switching) {
        this.sceneSwitching = switching;
    }

    public HotspotManager getHotspots() {
        return this.hotspots;
    }

    public PanoData getCurrentPano() {
        return this.currentPano;
    }

    /**
     * Frames and gesture events are forwarded to the active plugin, and dropped when no plugin is
     * set or the argument is null.
     */
    public void onFrameCaptured(Bitmap captured) {
        if (captured != null && this.currentRenderer != null) {
            this.currentRenderer.onFrameCaptured(captured);
        }

    }

    public void onEvent(GestureEvent event) {
        if (event != null && this.currentRenderer != null) {
            this.currentRenderer.onEvent(event);
        }
    }
    /**
     * Needs both the touch listener and the scene renderer. Yaw is converted with AngleUtil while
     * setPitch uses Math.toRadians, and each setter writes the same radians to both objects.
     */
    public void setYaw(float angle) {
        if (this.touchListener != null && this.renderer != null) {
            this.touchListener.yaw = AngleUtil.toRadians(angle);
            this.renderer.yaw = AngleUtil.toRadians(angle);
        }

    }

    public void setPitch(float angle) {
        if (this.touchListener != null && this.renderer != null) {
            this.touchListener.pitch = (float)Math.toRadians(angle);
            this.renderer.pitch = (float)Math.toRadians(angle);
        }

    }

    /**
     * Adds to the touch listener's angle only, converted from degrees with Math.toRadians, so
     * addYaw(90) adds about 1.5708; it works without a renderer.
     */
    public void addYaw(float angle) {
        if (this.touchListener != null) {
            this.touchListener.yaw += (float)Math.toRadians(angle);
        }

    }

    public void addPitch(float angle) {
        if (this.touchListener != null) {
            this.touchListener.pitch += (float)Math.toRadians(angle);
        }

    }

    /**
     * The value is passed through unconverted, unlike the angle setters.
     */
    public void setFov(float value) {
        if (this.touchListener != null && this.renderer != null) {
            this.touchListener.setFov(value);
            this.renderer.fov = value;
        }

    }
    /**
     * Writes into the current scene's own view data, not into the renderer, and is ignored before
     * a scene is chosen.
     */
    public void setSourceD(float value) {
        if (this.currentPano != null && this.currentPano.viewData != null) {
            this.currentPano.viewData.sourceD = value;
        }

    }

    public void setSourceE(float value) {
        if (this.currentPano != null && this.currentPano.viewData != null) {
            this.currentPano.viewData.sourceE = value;
        }

    }

    /**
     * Hands the value unconverted to the touch listener's own setter.
     */
    public void setTouchPitch(float value) {
        if (this.touchListener != null) {
            this.touchListener.setPitch(value);
        }

    }

    public void setTouchYaw(float value) {
        if (this.touchListener != null) {
            this.touchListener.setYaw(value);
        }

    }
    @Override
    public void onDestroy() {
        // After the parent teardown, renderer and lineFlatTouchListener are cleared, so the null
        // checks in the angle setters and in onSceneEvent skip their work. Both video plugins then
        // release their resources, whichever one was active.
        super.onDestroy();
        this.renderer = null;
        this.lineFlatTouchListener = null;
        ((PlaneVideoPlugin)this.renderers.get("video")).release();
        ((VideoPlugin4)this.renderers.get("videof4")).releasePlanes();
    }

    public PanoRenderer getCurrentRendererOrNull() {
        return this.currentRenderer;
    }

    /**
     * True only when the active plugin is the plain video plugin and it reports ready.
     */
    public boolean isVideoRendererPlaying() {
        return this.currentRenderer != null && this.currentRenderer instanceof PlaneVideoPlugin ? ((PlaneVideoPlugin)this.currentRenderer).isReady() : false;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    protected synchronized void renderFrame() {
        if (this.currentRenderer != null && this.currentRenderer instanceof PlaneVideoPlugin) {
            PlaneVideoPlugin rendererRef = (PlaneVideoPlugin)this.currentRenderer;
            rendererRef.renderFrame();
            super.renderFrame();
            rendererRef.disableTexture();
        } else if (this.currentRenderer != null && this.currentRenderer instanceof VideoPlugin4) {
            VideoPlugin4 rendererRef = (VideoPlugin4)this.currentRenderer;
            rendererRef.render();
            super.renderFrame();
            rendererRef.disableExternalTexture();
        } else {
            super.renderFrame();
        }
    }
    @Override
    public void onSceneEvent(PlayEvent event) {
        // The hotspot view manager follows eye changes only once settings are loaded and the view
        // mode is not plane, lineflat or wide angle; hotspots update whenever a renderer exists.
        if (this.panoManagerData != null && this.panoManagerData.settings != null && this.loader != null && this.renderer != null && (this.renderer.viewMode != ViewMode.VIEWMODE_PLANE && this.renderer.viewMode != ViewMode.VIEWMODEL_LINEFLAT && this.renderer.viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE)) {
            this.loader.onEyeChanged(event);
        }

        if (this.renderer != null) {
            this.hotspots.updateHotspots(event);
        }

    }

    /**
     * Each notify method sets playState immediately on the calling thread and posts the listener
     * call, so getPlayState can change before the listener hears of it.
     */
    private void notifyLoading(List<PanoOption> options) {
        this.playState = PlayState.PANO_PLAY_OnLoading;
        mainHandler.post(new LoadingRunnable(this, options));
    }

    public void notifyLoaded() {
        this.playState = PlayState.PANO_PLAY_OnLoaded;
        mainHandler.post(new LoadedRunnable(this));
    }

    private void notifyEnter(PanoData pano) {
        this.playState = PlayState.PANO_PLAY_Enter;
        mainHandler.post(new EnterRunnable(this, pano));
    }

    private void notifyLeave(PanoData pano) {
        this.playState = PlayState.PANO_PLAY_Leave;
        mainHandler.post(new LeaveRunnable(this, pano));
    }

    public void notifyError(PlayError error) {
        this.playState = PlayState.PANO_PLAY_error;
        mainHandler.post(new ErrorRunnable(this, error));
    }

    public static enum ErrorStatus {
        ERRORSTATUS_NERWORK,
        ERRORSTATUS_FORMAT
    }

    public static enum VideoStatus {
        VIDEO_STATUS_PLAYING,
        VIDEO_STATUS_PAUSE,
        VIDEO_STATUS_STOP,
        VIDEO_STATUS_FINISH,
        VIDEO_STATUS_BUFFER_EMPTY,
        VIDEO_STATUS_HW_TO_AVCODEC,
        VIDEO_STATUS_PREPARED,
        VIDEO_STATUS_UNPREPARED
    }

    public static enum PlayState {
        PANO_PLAY_OnLoading,
        PANO_PLAY_OnLoaded,
        PANO_PLAY_Enter,
        PANO_PLAY_Leave,
        PANO_PLAY_error
    }

    /**
     * applyManagerData posts the four data errors in the order of its checks, and
     * playCurrentPanoInternal posts PANO_LACK_CALIBRATION.
     */
    public static enum PlayError {
        PANO_PLAY_SUCCESS,
        PANO_PLAY_MANAGER_DATA_IS_EMPTY,
        PANO_SETTING_DATA_IS_EMPTY,
        PANO_PANORAMALIST_IS_EMPTY,
        PANO_PLAY_URL_IS_EMPTY,
        PANO_IMAGE_LOAD_ERROR,
        PANO_LACK_CALIBRATION
    }
    /**
     * The superclass receives the surface view and context; context2 is copied from it only in
     * init.
     */
    public PanoPlayer(PanoPlayerSurfaceView surface, Context context) {
        super(surface, context);
    }
}
