/*
 * Main-thread task that passes a PlayError to the player's listener2, if one is set when it runs.
 */
package com.player.panorama;

class ErrorRunnable implements Runnable {
    final PanoPlayer player;
    final PanoPlayer.PlayError error;

    ErrorRunnable(PanoPlayer player, PanoPlayer.PlayError error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void run() {
        if (player.listener2 != null) {
            player.listener2.onPlayError(error);
        }
    }
}
