/*
 * Plays a video through an IjkMediaPlayerPlane and draws it with a GlTexture installed as the
 * player's renderer. setConfig replaces both the texture and the player, wiring in the hotspots,
 * the player's status listener and a WebVideoListener before opening the video. renderFrame draws
 * only while a frame is ready and the player is playing. The control and query methods delegate to
 * player3 and do nothing, or return 0, while it is null.
 */
package com.player.engine.panorama;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.callback.IjkMediaPlayerPlane;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoRenderer;
import com.player.data.model.PanoData;
import com.player.render.GlTexture;

public class WebVideoPlugin extends PanoRenderer {
	private static final String TAG = "PanoPalyer" + " WVideoPlugin";
	/**
	 * Null before the first setConfig and after release.
	 */
	private IjkMediaPlayerPlane player3;
	private GlTexture glTexture;

	public WebVideoPlugin(PanoPlayer renderer) {
		super(renderer);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping releases the player, so playback needs a new setConfig afterwards.
		release();
	}

	@Override
	public synchronized void setConfig(PanoData config) {
		super.setConfig(config);
		// A new texture on each config; the earlier one stays only as long as something else holds
		// it.
		glTexture = new GlTexture();
		if (player3 != null) {
			// The old player is destroyed before the reference to it is overwritten.
			player3.destroy();
		}
		player3 = new IjkMediaPlayerPlane(player, context, config);
		player3.setOptionList(getHotspots());
		player3.setStatusListener(player.getVideoListener());
		player3.setPreparedListener(new WebVideoListener(this));
		player.setRenderer(glTexture);
		player3.openVideo();
	}

	public void setOption(int log_level) {
		if (this.player3 != null)
			this.player3.setLogLevel(log_level);
	}

	public void setOptionString(int category, String name, String value) {
		if (this.player3 != null)
			this.player3.setStringOption(category, name, value);
	}

	public void setOptionLong(int category, String name, long value) {
		if (this.player3 != null)
			this.player3.setLongOption(category, name, value);
	}

	public int getVideoWidth() {
		return this.player3 != null ? player3.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return this.player3 != null ? player3.getVideoHeight() : 0;
	}

	public int getCurrentPosition() {
		return this.player3 != null ? player3.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return this.player3 != null ? player3.getDuration() : 0;
	}

	public void start() {
		if (this.player3 != null) {
			this.player3.play();
		}
	}

	public void resume() {
		if (this.player3 != null) {
			this.player3.play();
		}
	}

	/**
	 * stop only pauses; the player stays open until release.
	 */
	public void stop() {
		if (this.player3 != null) {
			this.player3.pause();
		}
	}

	public void seekTo(int milliSec) {
		if (this.player3 != null) {
			this.player3.seekTo(milliSec);
		}
	}

	/**
	 * Synchronized with renderFrame, so the player is not destroyed mid-frame; a second call does
	 * nothing because player3 is already null.
	 */
	public synchronized void release() {
		Log.d(TAG, "mpPlane release");
		if (this.player3 != null) {
			player3.destroy();
			player3 = null;
		}
	}

	public synchronized void renderFrame() {
		if (player3 != null && player3.isFrameReady() && player3.isPlaying()) {
			// Params are reapplied every frame, so changes to config.image show without a new
			// texture.
			glTexture.setSphereConfig(config.image);
			// The texture is drawn first, then the external texture target is enabled for the
			// decoder frame.
			glTexture.draw(context);
			GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
			player3.renderFrame();
		}
	}

	/**
	 * Undoes the glEnable done in renderFrame, under the same lock.
	 */
	public synchronized void disableTexture() {
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	}
}
