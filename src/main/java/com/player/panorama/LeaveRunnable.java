/*
 * Main-thread task that tells the player's listener2 which scene was left, doing nothing if no
 * listener is set.
 */
package com.player.panorama;

import com.player.data.model.PanoData;

class LeaveRunnable implements Runnable {
    final PanoPlayer player;
    final PanoData pano;

    LeaveRunnable(PanoPlayer player, PanoData pano) {
        this.player = player;
        this.pano = pano;
    }

    @Override
    public void run() {
        if (player.listener2 != null) {
            player.listener2.onLeave(pano);
        }
    }
}
