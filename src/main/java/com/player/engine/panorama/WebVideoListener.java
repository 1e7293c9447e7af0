/*
 * Prepared listener for WebVideoPlugin: it tells the player the video is loaded as soon as it is
 * prepared, and does not read the size argument.
 */
package com.player.engine.panorama;

import com.player.callback.IjkMediaPlayerPlane;
import tv.danmaku.ijk.media.player.IMediaPlayer;

class WebVideoListener extends IjkMediaPlayerPlane.PreparedListener {
	final WebVideoPlugin owner;

	WebVideoListener(WebVideoPlugin plugin) {
		owner = plugin;
	}

	@Override
	public void notifyPrepared(IMediaPlayer size) {
		owner.player.notifyLoaded();
	}
}
