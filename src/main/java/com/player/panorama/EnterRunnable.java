/*
 * Main-thread task that reports entering a scene to the player's listener2, read at run time so a
 * listener cleared after posting is skipped.
 */
package com.player.panorama;

import com.player.data.model.PanoData;

class EnterRunnable implements Runnable {
    final PanoPlayer player;
    final PanoData pano;

    EnterRunnable(PanoPlayer host, PanoData mediaItem) {
        this.player = host;
        this.pano = mediaItem;
    }

    @Override
    public void run() {
        if (this.player.listener2 != null) {
            this.player.listener2.onEnter(this.pano);
        }
    }
}
