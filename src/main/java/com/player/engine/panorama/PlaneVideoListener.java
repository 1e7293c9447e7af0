package com.player.engine.panorama;

import com.player.callback.IjkMediaPlayerPlane;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Copies the prepared size into the config image and sets the effect's aspect ratio.
 */
class PlaneVideoListener extends IjkMediaPlayerPlane.PreparedListener {
	final PlaneVideoPlugin owner;

	PlaneVideoListener(PlaneVideoPlugin plugin) {
		owner = plugin;
	}

	@Override
	public void notifyPrepared(IMediaPlayer size) {
		float width = size.l();
		float height = size.m();
		owner.config.image.width = (int) width;
		owner.config.image.height = (int) height;
		// A zero or negative dimension is still stored, but it leaves the aspect ratio alone so
		// nothing divides by zero. For example, 1920 by 1080 gives 1.777.
		if (width > 0 && height > 0) {
			owner.effect.aspectRatio = width / height;
		}
	}
}
