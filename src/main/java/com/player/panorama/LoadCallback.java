/*
 * Receives the parsed ManagerData from PanoXmlBuilder.build on whichever thread build reports on,
 * and reposts it with the load options to the main thread via LoadRunnable.
 */
package com.player.panorama;

import com.player.data.ManagerData;

import java.util.List;

class LoadCallback extends PanoXmlBuilder.ResultCallback {
    final  PanoPlayer player;
    final List options;

    LoadCallback(PanoPlayer imp, List options) {
        super();
        this.player = imp;
        this.options = options;
    }

    @Override
    public void onResult(ManagerData managerData) {
        PanoPlayer.mainHandler.post(new LoadRunnable(this, managerData));
    }
}
