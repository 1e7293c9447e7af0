/*
 * Plays a video through an IjkMediaPlayerPlane and draws it with an effect built from
 * config.image, which is installed as the player's renderer. setConfig resets the per-video flags,
 * replaces the effect and the player, wires hotspots and listeners, then opens the video.
 * renderFrame, synchronized like release, draws decoder frames, feeds the texture scale to the
 * effect until it is ready, and reports loading once. The control and query methods delegate to
 * player2 and do nothing or return 0 while it is null.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.callback.IjkMediaPlayerPlane;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoRenderer;
import com.player.data.model.PanoData;
import com.player.util.TextureUploader;

public class PlaneVideoPlugin extends PanoRenderer {
	private static final String TAG = PlaneVideoPlugin.class.getSimpleName();
	/**
	 * Null before the first setConfig and after release.
	 */
	private IjkMediaPlayerPlane player2;
	TextureUploader textureHelper;
	private Bitmap lastFrame = null;
	/**
	 * Set when the effect gets its context on the first drawn frame; cleared by setConfig and by
	 * the still-texture fallback, so setContext runs again when video frames resume.
	 */
	private boolean sceneAdded = false;
	/**
	 * Makes notifyLoaded fire at most once per setConfig.
	 */
	private boolean readyNotified = false;

	public PlaneVideoPlugin(PanoPlayer renderer) {
		super(renderer);
	}

	@Override
	public void onStart() {
		super.onStart();
	};

	@Override
	public void onStop() {
		super.onStop();
		// Stopping releases the player, so playback needs a new setConfig afterwards.
		release();
	}

	@Override
	public synchronized void setConfig(PanoData config) {
		super.setConfig(config);
		// Both flags are cleared before the new effect exists, so the new video gets its own
		// setContext and its own loaded notification.
		sceneAdded = false;
		readyNotified = false;
		effect = config.image.createRenderer();
		// The old player is destroyed before the reference to it is overwritten.
		if (player2 != null) {
			player2.destroy();
		}
		player2 = new IjkMediaPlayerPlane(player, context, config);
		player2.setOptionList(getHotspots());
		player2.setStatusListener(player.getVideoListener());
		player2.setPreparedListener(new PlaneVideoListener(this));
		player.setRenderer(effect);
		// Opened last, after the listeners and the renderer are in place.
		player2.openVideo();
	}
	
	/**
	 * For device codes 11, 2002, 2004 and 2005, reads one metadata entry into the image
	 * description. Other codes above 2000 store a null description, and codes up to 2000 other
	 * than 11 leave the description unchanged.
	 */
	private void reportVideoInfo(){
		if (config.image.device > 2000 || config.image.device == 11) {
			tv.danmaku.ijk.media.player.h infodata = player2.getMetadata();
			String description = null;
			switch (config.image.device) {
			case 11:
				description = infodata.a("original_format");
				Log.e(TAG, "examplesphere800 infodata:" + description);
				break;
			case 2002:
				description = infodata.a("original_format");
				Log.e(TAG, "exampletwins infodata:" + description);
				break;
			case 2004:
				description = infodata.a("description");
				break;
			case 2005:
				description = infodata.a("original_format");
				break;
			default:
				break;
			}
			config.image.setDescription(description);
		}
	}

	public void setOption(int log_level) {
		if (this.player2 != null)
			this.player2.setLogLevel(log_level);
	}

	public void setOptionString(int category, String name, String value) {
		if (this.player2 != null)
			this.player2.setStringOption(category, name, value);
	}

	public void setOptionLong(int category, String name, long value) {
		if (this.player2 != null)
			this.player2.setLongOption(category, name, value);
	}

	/**
	 * These getters return 0 when no player exists, which callers cannot tell apart from a real
	 * zero.
	 */
	public int getVideoWidth() {
		return this.player2 != null ? player2.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return this.player2 != null ? player2.getVideoHeight() : 0;
	}

	public int getCurrentPosition() {
		return this.player2 != null ? player2.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return this.player2 != null ? player2.getDuration() : 0;
	}

	public void start() {
		if (this.player2 != null)
			this.player2.play();
	}

	public void pause() {
		if (this.player2 != null)
			this.player2.pause();
	}

	public void resume() {
		if (this.player2 != null)
			this.player2.play();
	}

	/**
	 * stop only pauses; the player stays open until release.
	 */
	public void stop() {
		if (this.player2 != null)
			this.player2.pause();
	}

	public void seekTo(int milliSec) {
		if (this.player2 != null)
			this.player2.seekTo(milliSec);
	}

	public void onSurfaceChanged() {
	}

	/**
	 * A second call does nothing because player2 is already null. Synchronized with renderFrame,
	 * so the player is not destroyed while a frame is being drawn.
	 */
	public synchronized void release() {
		Log.d(TAG, "mpPlane release");
		if (this.player2 != null) {
			player2.destroy();
			player2 = null;
			textureHelper = null;
			lastFrame = null;
		}
	}

	public void reset() {
		Log.d(TAG, "mpPlane reset");
		if (this.player2 != null) {
			// Unlike release, this keeps the player object and the field set.
			player2.resetPlayer(true);
		}
	}

	public synchronized void renderFrame() {
		boolean frameUpdated = false;
		if (player2 != null && player2.isFrameReady()) {
			if (effect != null) {
				if (player2 != null) {
					if (!sceneAdded) {
						effect.setContext(context);
						sceneAdded = true;
					}
					// Frames are drawn only while the player is playing; a paused player leaves
					// frameUpdated false, which triggers the still-texture fallback below.
					if (player2 != null && player2.isPlaying()) {
						GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
						player2.renderFrame();
						// Until the effect reports ready, the player's current texture scale is
						// copied into config.image and reapplied on each frame.
						if (!effect.isReady()) {
							config.image.texScale = player2.getTextureScale();
							effect.setSphereConfig(config.image);
						}
						frameUpdated = true;
					}
				}
			}
		}
		// Checked on every call, drawn frame or not; with no listener set the notification waits
		// for a later call, and readyNotified then stops repeats.
		if (player.getListener() != null && !readyNotified && effect != null && effect.isReady()) {
			readyNotified = true;
			player.notifyLoaded();
		}
		// no video frame was drawn: fall back to the still texture
		if (textureHelper != null && lastFrame != null && !frameUpdated) {
			textureHelper.bindTexture();
			// Forces setContext to run again on the next drawn video frame.
			sceneAdded = false;
		}
	}

	/**
	 * Undoes the glEnable done in renderFrame, under the same lock, so it cannot interleave with a
	 * frame being drawn.
	 */
	public synchronized void disableTexture() {
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	}

	/**
	 * Unlike the other methods, this does not check player2, so it must only be called between
	 * setConfig and release.
	 */
	public boolean isReady() {
		return player2.isHardwareDecoder();
	}

	public synchronized void onSurfaceCreated() {
		
	}

	/**
	 * Reopens the player rather than pausing it.
	 */
	public void suspend() {
		if (this.player2 != null){
			this.player2.reopen();
		}
	}
}
