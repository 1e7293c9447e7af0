/*
 * Plays a panoramic video whose URL comes with the launching intent, and provides playback,
 * seeking, sharing, delete, view-mode, gyroscope and info controls. initData builds the player,
 * sizes the surface and controls for the current orientation, then reads EXTRA_SOURCE and
 * EXTRA_DATA to fill the title and share fields and calls loadSource. loadSource puts that URL
 * into the single PanoXmlBuilder and loads it. From then on, player callbacks drive the UI: the
 * loading animation, the seek bar and time labels, the play toggle, and a replay popup when
 * playback ends. Two popup fields hold the latest popups, and back presses and rotation dismiss
 * them. Lifecycle calls pause and resume the video plugin captured once the video is prepared.
 */
package com.lanlevan.main.ui.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.DateUtil;
import com.lanlevan.main.libs.LogUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.libs.TimeUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.DTPanoPlayerSurfaceView;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;
import com.lanlevan.main.widget.popopwindow.DTPopupWindow;
import com.player.panorama.ViewMode;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

public class ActivityVideoPlayer extends ActivityBase implements
        com.player.panoplayer.PanoPlayerListener,
        com.player.panoplayer.PanoVideoListener {
    /**
     * Values for EXTRA_SOURCE. If the extra is missing, sourceType stays -1, none of the branches
     * in initData runs, and nothing is loaded.
     */
    public static final int SOURCE_OWNED = 0;
    public static final int SOURCE_SHARED = 1;
    public static final int SOURCE_COLLECTION = 2;
    /**
     * EXTRA_SOURCE carries an int. EXTRA_DATA carries a Serializable: a UserCollection or LikeInfo
     * for the owned and shared sources, and a Collection for SOURCE_COLLECTION.
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_DATA = "data";
    /**
     * These four are filled from the launching item in initData. appConfig also keeps the URL that
     * resetPlayback loads again.
     */
    String shareTitle;
    String displayName;
    String thumbUrl;
    String appConfig;
    UMShareAPI shareApi;
    /**
     * Passed to setTitleText on each load, and reused by resetPlayback.
     */
    private String title;
    /**
     * Set only when EXTRA_DATA is a UserCollection. The info popups read it when set, while
     * LikeInfo and Collection sources leave it null.
     */
    NetUserCollection.UserCollection collection;
    /**
     * Each view field is tagged with the layout id of its view in activity_video_player.
     */
    @FieldTag(index = R.id.ll_bottom)
    LinearLayout bottomLayout;
    @FieldTag(index = R.id.ll_panel)
    LinearLayout panelLayout;
    @FieldTag(index = R.id.ib_del)
    ImageButton deleteButton;
    @FieldTag(index = R.id.ib_share)
    ImageButton shareButton;
    @FieldTag(index = R.id.ppsv_video)
    DTPanoPlayerSurfaceView panoPlayerView;

    @FieldTag(index = R.id.sb_seek)
    SeekBar seekBar;

    @FieldTag(index = R.id.tb_play)
    ToggleButton playToggle;

    @FieldTag(index = R.id.tv_total_time)
    TextView totalTimeView;

    @FieldTag(index = R.id.tv_currrent_time)
    TextView currentTimeView;

    @FieldTag(index = R.id.tv_panel_anchor)
    TextView panelAnchorView;

    @FieldTag(index = R.id.ib_mode)
    ImageButton modeButton;
    @FieldTag(index = R.id.logo_loading)
    private LinearLayout loadingLayout;
    /**
     * Taken from loadingLayout's background right after setContentView. It is started and stopped
     * together with the layout's visibility.
     */
    private AnimationDrawable loadingAnimation;
    UMShareListener shareListener = new ShareListenerImpl(this);
    com.player.panoplayer.PanoPlayer videoPlayer;
    /**
     * Null until onPrepared or onVideoReady finds the current renderer is a PlaneVideoPlugin.
     * onPause and onResume do nothing while it is null.
     */
    com.player.engine.panorama.PlaneVideoPlugin panoVideoPlugin;
    /**
     * Holds the video-info or share-menu popup, whichever was opened last. onBackPressed closes it
     * before secondaryPopup.
     */
    DTPopupWindow infoPopup;
    /**
     * Holds the latest replay, mode, more-menu or landscape-info popup. Only onPlaybackFinished
     * dismisses the previous one before replacing it.
     */
    DTPopupWindow secondaryPopup;
    /**
     * Created once in initPlayer, and refilled and reloaded by every loadSource call.
     */
    private com.player.panorama.PanoXmlBuilder playerSettings;
    boolean readyToPlay = true;
    int sourceType = -1;
    /**
     * Applied to the player after every panorama load. initPlayer starts the player with the
     * gyroscope off.
     */
    boolean gyroEnabled = false;
    /**
     * Set when playback reaches its end and cleared by resetPlayback.
     */
    boolean finished = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        shareApi = UMShareAPI.get(this);
        // The layout must be set before any view field or the loading background is read.
        setContentView(R.layout.activity_video_player);
        // The loading layout's background is the loading animation that setLoadingVisible runs.
        loadingAnimation = (AnimationDrawable) loadingLayout.getBackground();
        setFullScreen(true);
        // The player and playerSettings must exist before loadSource runs below.
        initPlayer();
        adjustVideoHeight();
        refreshControlsVisibility();
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        playToggle.setOnClickListener(new PlayToggleListener(this));
        panoPlayerView.setOnClickListener(new PlayerClickListener(this));

        Intent intent = getIntent();
        if (intent != null) {
            sourceType = intent.getIntExtra(EXTRA_SOURCE, -1);
            // For an owned item the share button gets the player_share icon and delete stays
            // visible. If EXTRA_DATA is neither type, url stays null and loadSource shows an error
            // and finishes.
            if (sourceType == SOURCE_OWNED) {
                String url = null;
                if (intent.getSerializableExtra(EXTRA_DATA) instanceof NetUserCollection.UserCollection) {
                    collection = (NetUserCollection.UserCollection) intent.getSerializableExtra(EXTRA_DATA);
                    if (collection == null) return;
                    title = collection.getName();
                    url = collection.getApp_config();
                    shareTitle = collection.getName();
                    displayName = collection.getName();
                    thumbUrl = collection.getThumburl();
                    appConfig = collection.getApp_config();
                } else if (intent.getSerializableExtra(EXTRA_DATA) instanceof NetLikes.LikeInfo) {
                    NetLikes.LikeInfo likeInfo = (NetLikes.LikeInfo) intent.getSerializableExtra(EXTRA_DATA);
                    if (likeInfo == null) return;
                    title = likeInfo.getCollection().getName();
                    url = likeInfo.getCollection().getApp_config();
                    shareTitle = likeInfo.getCollection().getName();
                    displayName = likeInfo.getCollection().getName();
                    thumbUrl = likeInfo.getCollection().getThumburl();
                    appConfig = likeInfo.getCollection().getApp_config();
                }
                loadSource(title, url);
                shareButton.setImageResource(R.drawable.player_share);
            } else if (sourceType == SOURCE_SHARED) {

                String url = null;
                if (intent.getSerializableExtra(EXTRA_DATA) instanceof NetUserCollection.UserCollection) {
                    collection = (NetUserCollection.UserCollection) intent.getSerializableExtra(EXTRA_DATA);
                    if (collection == null) return;
                    title = collection.getName();
                    url = collection.getApp_config();
                    shareTitle = collection.getName();
                    displayName = collection.getName();
                    thumbUrl = collection.getThumburl();
                    appConfig = collection.getApp_config();
                } else if (intent.getSerializableExtra(EXTRA_DATA) instanceof NetLikes.LikeInfo) {
                    NetLikes.LikeInfo likeInfo = (NetLikes.LikeInfo) intent.getSerializableExtra(EXTRA_DATA);
                    if (likeInfo == null) return;
                    title = likeInfo.getCollection().getName();
                    url = likeInfo.getCollection().getApp_config();
                    shareTitle = likeInfo.getCollection().getName();
                    displayName = likeInfo.getCollection().getName();
                    thumbUrl = likeInfo.getCollection().getThumburl();
                    appConfig = likeInfo.getCollection().getApp_config();
                }
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                loadSource(title, url);
            } else if (sourceType == SOURCE_COLLECTION) {
                // This local shadows the collection field, so for this source the field stays null
                // and the info popups show no time or size.
                Collection collection = (Collection) intent.getSerializableExtra(EXTRA_DATA);
                // When EXTRA_DATA is missing, nothing is loaded and the activity stays open with
                // an empty player.
                if (collection != null) {
                    title = collection.getName();
                    String url = collection.getApp_config();
                    shareTitle = collection.getName();
                    displayName = collection.getName();
                    thumbUrl = collection.getThumburl();
                    appConfig = collection.getApp_config();
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    loadSource(title, url);
                }
            }
        }
    }

    /**
     * Replays by loading the source again from title and appConfig. Only the owned and shared
     * sources are handled.
     */
    final void resetPlayback() {
        // Cleared before reloading, so the finished state from the last run does not carry over
        // into the replay.
        finished = false;
        if (sourceType == SOURCE_OWNED) {
            loadSource(title, appConfig);
        } else if (sourceType == SOURCE_SHARED) {
            loadSource(title, appConfig);
        }
    }

    /**
     * The same PanoXmlBuilder instance is reused, so each call replaces the previous source before
     * play starts.
     */
    private void loadSource(String title, String source) {
        // A null URL ends the activity with a toast. When called from initData, this happens
        // before any title is set.
        if (source == null) {
            showToastById(R.string.source_error);
            finish();
            return;
        }
        setTitleText(title);
        playerSettings.setImageUrl(source);
        videoPlayer.load(playerSettings);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handled in place: the surface is resized and the controls switch layout. The
        // popups are closed because they were sized to the old screen width and height.
        adjustVideoHeight();
        refreshControlsVisibility();
        dismissPopups();
    }

    /**
     * Landscape hides the bottom bar (INVISIBLE keeps its space) and shows the mode button and
     * both title-bar items. Portrait does the reverse.
     */
    private void refreshControlsVisibility() {
        if (DTUtils.isLandscape(this)) {
            bottomLayout.setVisibility(View.INVISIBLE);
            modeButton.setVisibility(View.VISIBLE);
            getRightMenuItem().setVisibility(View.VISIBLE);
            getPriorRightMenuItem().setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            modeButton.setVisibility(View.GONE);
            getRightMenuItem().setVisibility(View.INVISIBLE);
            getPriorRightMenuItem().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the status bar while the player is shown.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * In portrait the player takes 42% of the screen height, truncated to an int; for example,
     * 1920 px gives (int) 806.4 = 806 px. In landscape it fills its parent.
     */
    private void adjustVideoHeight() {
        ViewGroup.LayoutParams params = panoPlayerView.getLayoutParams();
        if (DTUtils.isLandscape(this)) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = (int) (getScreenHeight() * 0.42);
        }
        panoPlayerView.setLayoutParams(params);
    }

    /**
     * Fades the panel and the title bar in or out together and sets the panel's visibility to
     * match.
     */
    void setControlsVisible(boolean isVisible) {
        fadeView(panelLayout, isVisible);
        panelLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        fadeView(getTitleBar(), isVisible);
        setTitleBarVisible(isVisible);
    }

    /**
     * Both directions run an 800 ms fade on the given view.
     */
    private void fadeView(View view, boolean isVisible) {
        if (isVisible) {
            YoYo.with(Techniques.FadeIn).duration(800).playOn(view);
        } else {
            YoYo.with(Techniques.FadeOut).duration(800).playOn(view);
        }
    }


    /**
     * The activity receives both player and video callbacks through PlayerEventBridge.create
     * wrappers. The surface view renders through the same PanoPlayer.
     */
    private void initPlayer() {
        playerSettings = new com.player.panorama.PanoXmlBuilder();
        videoPlayer = new com.player.panoplayer.PanoPlayer(panoPlayerView, this);
        videoPlayer.setPanoPlayerListener(PlayerEventBridge.create((com.player.panoplayer.PanoPlayerListener) this));
        videoPlayer.setVideoListener(PlayerEventBridge.create((com.player.panoplayer.PanoVideoListener) this));
        videoPlayer.setGyroEnabled(false);
        panoPlayerView.setRenderer(videoPlayer);
    }


    @Override
    public void onBufferStart() {
        // Paired with onPrepared, which hides the loading animation again.
        setLoadingVisible(true);
    }


    private void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            loadingAnimation.start();
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingAnimation.stop();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the plugin for pause and resume only when the current renderer is a PlaneVideoPlugin.
     * The loading animation is hidden either way.
     */
    @Override
    public void onPrepared() {
        com.player.panorama.PanoRenderer plugin = videoPlayer.getCurrentRendererOrNull();
        if (plugin instanceof com.player.engine.panorama.PlaneVideoPlugin) {
            panoVideoPlugin = (com.player.engine.panorama.PlaneVideoPlugin) plugin;
        }
        setLoadingVisible(false);
    }

    @Override
    public void onPanoramaLoaded(com.player.data.model.PanoData panoData) {
        // Reapplying gyroEnabled on each load keeps the user's choice across replays, since
        // initPlayer begins with it off.
        videoPlayer.setGyroEnabled(gyroEnabled);
    }

    @Override
    public void onPanoramaUnloaded(com.player.data.model.PanoData panoData) {

    }

    @Override
    public void onStatusChanged(com.player.panoplayer.PanoPlayer.VideoStatus videoStatus) {
        // The play toggle is checked while paused: PAUSE checks it, PLAYING unchecks it, and
        // FINISH passes control to onPlaybackFinished. Other states are only logged.
        switch (videoStatus) {
            case VIDEO_STATUS_FINISH:
                LogUtil.d("PanoPlay", "PluginVideoOnStatusChanged to FINISH");
                onPlaybackFinished();
                break;
            case VIDEO_STATUS_PAUSE:
                LogUtil.d("PanoPlay", "PluginVideoOnStatusChanged to pause");
                playToggle.setChecked(true);
                break;
            case VIDEO_STATUS_STOP:
                LogUtil.d("PanoPlay", "PluginVideoOnStatusChanged to stop");
                break;
            case VIDEO_STATUS_BUFFER_EMPTY:
                LogUtil.d("PanoPlay", "PluginVideoOnStatusChanged to BUFFER_EMPTY");
                break;
            case VIDEO_STATUS_PLAYING:
                LogUtil.d("PanoPlay", "PluginVideoOnStatusChanged to play");
                playToggle.setChecked(false);
                break;
            default:
                LogUtil.d("PanoPlay", "PluginVideoOnStatusChanged to UNPREPARED;");
                break;
        }
    }


    @Override
    public void updateProgress(int curPos, int secondaryPos, int maxPos) {
        // The maximum is set on every update, so the seek range follows the current duration. Both
        // labels are formatted with DateUtil.formatDuring from the same position units.
        seekBar.setMax(maxPos);
        seekBar.setProgress(curPos);
        currentTimeView.setText(DateUtil.formatDuring(curPos));
        totalTimeView.setText(DateUtil.formatDuring(maxPos));
    }

    @Override
    public void onPlayerIdle() {

    }

    @Override
    public void onPlayerError(com.player.panoplayer.PanoPlayer.ErrorStatus error, String desc) {
        // Any player error closes the screen with the same toast used for a missing source.
        showToastById(R.string.source_error);
        finish();
    }

    @MethodTag(index = R.id.ib_del)
    void showDeleteDialog() {
        // Shows a confirmation dialog whose left button is handled by DeleteConfirmListener.
        new DTChoiseDialog(this)
                .setTitle(R.string.photo_delete_tip)
                .setLeft(new DeleteConfirmListener(this)).show();
    }

    /**
     * Fills the portrait info popup. Time and size appear only when the collection field is set,
     * which needs a UserCollection in EXTRA_DATA.
     */
    @MethodTag(index = R.id.ib_info)
    void showVideoInfo() {
        View contentView = View.inflate(this, R.layout.layout_player_info, null);
        ViewUtil.<TextView>findViewById(contentView, R.id.tv_title).setText(R.string.video_info);
        TextView timeView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_time);
        TextView addrView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_address);
        TextView resView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_resolution);
        TextView sizeView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_filesize);
        if (collection != null) {
            // uploadtime is multiplied by 1000 before formatting; for example, 60 becomes 60000L.
            // The long literal keeps the product from overflowing int.
            timeView.setText(getString(R.string.photo_info_time, DateUtil.getDateToStringYMDHM(collection.getUploadtime() * 1000L)));
            // imagesize, width and height must hold decimal integers, because parseLong and
            // parseInt throw NumberFormatException otherwise.
            sizeView.setText(getString(R.string.photo_info_filesize, StringUtil.formetFileSize(Long.parseLong(collection.getImagesize()))));
        }
        int width = 0, height = 0;
        // The resolution shows "0*0" unless the source is owned or shared and the collection field
        // is set; for example, width "3840" and height "1920" give "3840*1920".
        if ((sourceType == SOURCE_OWNED || sourceType == SOURCE_SHARED) && collection != null) {
            width = Integer.parseInt(collection.getWidth());
            height = Integer.parseInt(collection.getHeight());
        }
        resView.setText(getString(R.string.photo_info_resolution, width + "*" + height));
        infoPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight(), true);
        infoPopup.showAtLocation(panelAnchorView);
    }

    private void onPlaybackFinished() {
        // The labels and seek bar are forced to the end, because the last progress update may have
        // come before the true end.
        currentTimeView.setText(totalTimeView.getText().toString());
        seekBar.setProgress(seekBar.getMax());
        finished = true;
        playToggle.setChecked(true);
        // The replay popup opens only in landscape. In portrait only the controls change and the
        // toggle shows paused.
        if (DTUtils.isLandscape(this)) {
            if (secondaryPopup != null) secondaryPopup.dismiss();
            View contentView = View.inflate(this, R.layout.layout_player_replay_land, null);
            secondaryPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight(), true);
            TextView replayView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_replay);
            ReplayClickListener listener = new ReplayClickListener(this);
            replayView.setOnClickListener(listener);
            // A tap on the replay text or anywhere on the popup goes to the same
            // ReplayClickListener.
            contentView.setOnClickListener(listener);
            secondaryPopup.showAtLocation(panelAnchorView);
        }
    }

    @MethodTag(index = R.id.ib_share)
    void onShareClicked() {
        // Also reached from the title bar's prior-right item through onPriorRightClick.
        showShareMenu();
    }

    private void showShareMenu() {
        View contentView = View.inflate(this, R.layout.layout_player_share, null);
        infoPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight(), true);
        ImageView weiboView = ViewUtil.findViewById(contentView, R.id.iv_weibo);
        ImageView pengView = ViewUtil.findViewById(contentView, R.id.iv_pengyouquan);
        ImageView weixinView = ViewUtil.findViewById(contentView, R.id.iv_weixin);
        ImageView qzoneView = ViewUtil.findViewById(contentView, R.id.iv_qqzone);
        ImageView qqView = ViewUtil.findViewById(contentView, R.id.iv_qq);
        ImageView copyView = ViewUtil.findViewById(contentView, R.id.iv_copy);
        // One listener handles all six share targets.
        ShareItemClickListener listener = new ShareItemClickListener(this);
        weiboView.setOnClickListener(listener);
        pengView.setOnClickListener(listener);
        weixinView.setOnClickListener(listener);
        qzoneView.setOnClickListener(listener);
        qqView.setOnClickListener(listener);
        copyView.setOnClickListener(listener);
        infoPopup.showAtLocation(panelAnchorView);
    }

    @MethodTag(index = R.id.ib_mode)
    void showModePanel() {
        View contentView = View.inflate(this, R.layout.layout_mode_panel, null);
        secondaryPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight(), true);
        // The mode choice is handled by ModeCheckedListener when the radio selection changes.
        ViewUtil.<RadioGroup>findViewById(contentView, R.id.rg_mode)
                .setOnCheckedChangeListener(new ModeCheckedListener(this));
        secondaryPopup.showAtLocation(panelAnchorView);
    }

    @Override
    public void onBackPressed() {
        // Each back press closes one popup, infoPopup first. Only when neither popup is showing
        // does the activity go back.
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        } else if (secondaryPopup != null && secondaryPopup.isShowing()) {
            secondaryPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPanoError(com.player.panoplayer.PanoPlayer.PlayError error) {
        // Unlike onPlayerError, this only logs and leaves the screen open.
        LogUtil.i("PanoPlay", "PanoPlayOnError" + error);
    }

    @Override
    protected boolean shouldShowTitleBar(RelativeLayout parent) {
        // Gives the title bar the player gradient background, then keeps it shown.
        parent.setBackgroundResource(R.drawable.gradient_player_titlebar);
        return true;
    }

    @Override
    protected boolean shouldShowBack(DTMenuItem menuItem) {
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem menuItem) {
        super.onRightClick(menuItem);
        // Opens the "more" popup with an info entry, a gyroscope toggle and a direction row, all
        // handled by listeners on this activity.
        View contentView = View.inflate(this, R.layout.layout_video_titlebar_more, null);
        secondaryPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight(), true);
        TextView infoView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_info);
        MoreInfoClickListener listener = new MoreInfoClickListener(this);
        infoView.setOnClickListener(listener);
        contentView.setOnClickListener(listener);
        ToggleButton gyroToggle = ViewUtil.<ToggleButton>findViewById(contentView, R.id.tb_gyro);
        // VR mode always uses the gyroscope
        if (videoPlayer.getViewMode() == ViewMode.VIEWMODE_VR) {
            gyroToggle.setChecked(true);
        } else {
            gyroToggle.setChecked(gyroEnabled);
        }
        // The listener is attached after the initial setChecked, so setting the starting state
        // does not fire it.
        gyroToggle.setOnCheckedChangeListener(new GyroCheckedListener(this));
        ViewUtil.<TextView>findViewById(contentView, R.id.tv_direction).setVisibility(View.VISIBLE);
        secondaryPopup.showAtLocation(panelAnchorView);
    }

    /**
     * Starts true so that the first toggleViewRotation call tilts the view to -90.
     */
    private boolean viewFlipped = true;

    // Alternates the view tilt between -90 and 0 degrees
    final void toggleViewRotation() {
        if (viewFlipped) {
            // The player's pitch is both the current and the starting angle of the view.
            videoPlayer.setPitch(-90f);
            viewFlipped = false;
        } else {
            videoPlayer.setPitch(0f);
            viewFlipped = true;
        }
    }

    /**
     * A landscape version of showVideoInfo: it uses the secondaryPopup slot, formats the time as
     * "yyyy-MM-dd HH:mm:ss", and a tap on its content goes to InfoClickListener.
     */
    final void showLandscapeInfo() {
        View contentView = View.inflate(this, R.layout.layout_player_info_land, null);
        secondaryPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight(), true);
        TextView timeView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_time);
        TextView addrView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_address);
        TextView resView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_resolution);
        TextView sizeView = ViewUtil.<TextView>findViewById(contentView, R.id.tv_filesize);
        contentView.setOnClickListener(new InfoClickListener(this));
        if (collection != null) {
            timeView.setText(getString(R.string.photo_info_time, TimeUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", collection.getUploadtime() * 1000L)));
            sizeView.setText(getString(R.string.photo_info_filesize, StringUtil.formetFileSize(Long.parseLong(collection.getImagesize()))));
        }
        int width = 0, height = 0;
        // Uses the same owned-or-shared rule as showVideoInfo, so other sources show "0*0".
        if (sourceType == SOURCE_OWNED && collection != null) {
            assert collection != null;
            width = Integer.parseInt(collection.getWidth());
            height = Integer.parseInt(collection.getHeight());
        } else if (sourceType == SOURCE_SHARED && collection != null) {
            assert collection != null;
            width = Integer.parseInt(collection.getWidth());
            height = Integer.parseInt(collection.getHeight());
        }
        resView.setText(getString(R.string.photo_info_resolution, width + "*" + height));
        secondaryPopup.showAtLocation(panelAnchorView);
    }

    @Override
    protected boolean shouldShowRight(DTMenuItem menuItem) {
        return true;
    }

    @Override
    protected void onPriorRightClick(DTMenuItem menuItem) {
        super.onPriorRightClick(menuItem);
        // The prior-right title-bar item opens the same share menu as the share button.
        onShareClicked();
    }

    /**
     * Closes both popup slots if present, whichever popup each one holds.
     */
    private void dismissPopups() {
        if (secondaryPopup != null) secondaryPopup.dismiss();
        if (infoPopup != null) infoPopup.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video only when a PlaneVideoPlugin was captured, and resumes it the same way
        // below.
        if (panoVideoPlugin != null) panoVideoPlugin.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (panoVideoPlugin != null) panoVideoPlugin.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed; the null check covers a destroy
        // before initPlayer ran.
        if (videoPlayer != null) videoPlayer.onDestroy();
    }

    @Override
    public void onVideoReady() {
        // Captures the plugin like onPrepared does. The view mode is switched to 2 only when the
        // renderer is a PlaneVideoPlugin.
        com.player.panorama.PanoRenderer plugin = videoPlayer.getCurrentRendererOrNull();
        if (plugin instanceof com.player.engine.panorama.PlaneVideoPlugin) {
            panoVideoPlugin = (com.player.engine.panorama.PlaneVideoPlugin) plugin;
            videoPlayer.setViewMode(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so a share that returns through another activity reaches
        // its listener.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }
}
