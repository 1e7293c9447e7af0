/*
 * Main-thread task that calls onLoaded on the player's listener2 when one is set.
 */
package com.player.panorama;

class LoadedRunnable implements Runnable {
    final PanoPlayer player;

    LoadedRunnable(PanoPlayer wrapper) {
        this.player = wrapper;
    }

    @Override
    public void run() {
        if (this.player.listener2 != null) {
            this.player.listener2.onLoaded();
        }
    }
}
