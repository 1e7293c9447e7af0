/*
 * Base for the per-type behaviour behind a hotspot view: HotspotView builds a subclass from the
 * hotspot type, calls init, then handleData with the hotspot's data, and later forwards state
 * changes to handleState and release to onRelease. init must run first, because every other method
 * reads the player and hotspot fields it sets.
 */
package com.player.hotspot.action;

import android.support.annotation.NonNull;

import com.player.callback.GyroSensor;
import com.player.callback.StateListener;
import com.player.data.model.HotspotInfo;
import com.player.engine.bgmusic.BackgroundMusicFactory;
import com.player.engine.bgmusic.BackgroundMusicManager;
import com.player.hotspot.view.HotspotView;
import com.player.panorama.PanoPlayer;
import com.player.panorama.ViewMode;

public abstract class HotspotAction {

	protected HotspotInfo hotspot;

	protected PanoPlayer player;

	protected StateListener listener;

	protected HotspotView hotspotView;

	protected ViewMode viewMode;

	protected boolean landscape;

	/**
	 * 初始化
	 */
	public void init(@NonNull PanoPlayer player, @NonNull HotspotInfo hotspot, @NonNull HotspotView hotspotView) {
		// The view mode and GyroSensor.isLandscape are copied at call time, so later changes to
		// either are not seen in viewMode or landscape.
		this.player = player;
		this.viewMode = player.getViewMode();
		this.landscape = GyroSensor.isLandscape;
		this.hotspot = hotspot;
		this.hotspotView = hotspotView;
	}

    /**
     * 得到绑定的 music player manager
     */
    public BackgroundMusicManager getSession() {
        return player.checkSurfaceVisibility();
    }

    public BackgroundMusicFactory getPlayerController() {
        return getSession().getController();
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void onRelease() {

    }
	/**
	 * 处理逻辑数据
	 */
	public abstract void handleData(String extra);

	/**
	 * 处理状态, 播放，关闭
	 */
	public abstract void handleState(HotspotView.HotspotState state);

}
