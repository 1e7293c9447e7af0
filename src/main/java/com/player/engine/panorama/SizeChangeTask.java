/*
 * Resizes a SinglePanoPlugin's image to the given width and height, turns mirroring off, sets the
 * effect up again and reports loaded. For example, onSizeChanged(mode, 1280, 720) ends with a
 * 1280x720 sphere config and a notifyLoaded call.
 */
package com.player.engine.panorama;

import com.player.callback.ReadyListener;

class SizeChangeTask implements ReadyListener {
    final SinglePanoPlugin owner;
    final int width;
    final int height;
    SizeChangeTask(SinglePanoPlugin owner, int w, int h) {
        this.owner = owner;
        this.width = w;
        this.height = h;
    }
    @Override
    public void onReady() {
        owner.config.image.width = width;
        owner.config.image.height = height;
        owner.effect.setMirror(false);
        owner.effect.setSphereConfig(owner.config.image);
        owner.effect.prepare(owner.context);
        owner.player.notifyLoaded();
    }
}
