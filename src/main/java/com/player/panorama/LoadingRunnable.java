/*
 * Main-thread task that first reports onLoading, if a listener is set, and then starts the current
 * scene with the load options.
 */
package com.player.panorama;

import java.util.List;

class LoadingRunnable implements Runnable {
    final PanoPlayer player;
    final List options;

    LoadingRunnable(PanoPlayer api, List options) {
        this.player = api;
        this.options = options;
    }

    @Override
    public void run() {
        if (player.listener2 != null) {
            player.listener2.onLoading();
        }
        player.playCurrentPanoInternal(options);
    }
}
