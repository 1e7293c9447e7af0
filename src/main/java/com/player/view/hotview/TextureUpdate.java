/*
 * A ReadyListener that, when run, loads a bitmap into the owning VideoView's renderer; VideoView
 * queues it on player.pendingTasks rather than uploading at once.
 */
package com.player.view.hotview;

import android.graphics.Bitmap;

import com.player.callback.ReadyListener;

class TextureUpdate implements ReadyListener {

	final VideoView owner;
	final String url;
	final Bitmap bitmap;

	TextureUpdate(VideoView owner, String url, Bitmap bitmap) {
		this.owner = owner;
		this.url = url;
		this.bitmap = bitmap;
	}

	@Override
	public void onReady() {
		if (url != null) {
			owner.renderer.loadBitmap(bitmap);
		}
	}
}
