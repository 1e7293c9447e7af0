/*
 * Runs on the main thread and hands the parsed data and the original load options to
 * PanoPlayer.applyManagerData, even when the data is null.
 */
package com.player.panorama;

import com.player.data.ManagerData;

class LoadRunnable implements Runnable {
    final ManagerData data;
    final  LoadCallback callback;

    LoadRunnable(LoadCallback callback, ManagerData result) {
        this.callback = callback;
        this.data = result;
    }

    @Override
    public void run() {
        callback.player.applyManagerData(this.data, callback.options);
    }
}
