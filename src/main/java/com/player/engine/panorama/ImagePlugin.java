/*
 * Shows a still panorama image. setConfig creates a fresh GlTexture, installs it as the player's
 * renderer and starts loading config.image.url. The loaded bitmap and any captured frames are
 * wrapped in ReadyListener tasks and added to player.pendingTasks, so the texture is touched only
 * when the player runs those tasks.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoRenderer;
import com.player.data.model.PanoData;
import com.player.render.GlTexture;
import com.player.util.ImageLoadCallback;
import com.player.util.ImageLoaderHelper;

public class ImagePlugin extends PanoRenderer implements ImageLoadCallback {
	GlTexture glTexture;
	/**
	 * Cleared by setConfig and set by the first BitmapApplyTask to run, so only the first captured
	 * frame after a new config prepares the texture.
	 */
	boolean imageLoaded = false;

	public ImagePlugin(PanoPlayer renderer) {
		super(renderer);
	}

	@Override
	public void onStart() {
		super.onStart();
	};

	@Override
	public void onFrameCaptured(Bitmap bitmap) {
		// Frames that arrive before any setConfig, while glTexture is still null, are dropped.
		if (bitmap != null && glTexture != null) {
			BitmapApplyTask task = new BitmapApplyTask(this, bitmap);
			player.pendingTasks.add(task);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setConfig(PanoData config) {
		super.setConfig(config);
		this.config = config;
		imageLoaded = false;
		glTexture = new GlTexture();
		player.setRenderer(glTexture);
		ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(this);
		imageLoaderHelper.add(this.config.image.url);
		imageLoaderHelper.start();
	}

	@Override
	public void onLoaded(String imageUri, View view, Bitmap bitmap) {
		Log.d("", "imageUri loaded" + imageUri);
		UriImageApplyTask task = new UriImageApplyTask(this, imageUri, bitmap);
		player.pendingTasks.add(task);
		// The player is told the image is loaded as soon as the task is queued, before the task
		// has applied the bitmap.
		player.notifyLoaded();
	}

	/**
	 * After a failure the texture stays empty and notifyLoaded is never called; the failure is
	 * reported as an image load error instead.
	 */
	public void onFailed(String url, View view, FailReason failReason) {
		// A failure for a url other than the current config's image, such as a load started before
		// a config change, is ignored.
		if (url.equals(config.image.url)) {
			player.notifyError(PanoPlayer.PlayError.PANO_IMAGE_LOAD_ERROR);
		}
	}
}
