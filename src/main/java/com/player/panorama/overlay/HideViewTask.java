package com.player.panorama.overlay;

import android.view.View;

import com.player.hotspot.view.HotspotView;

class HideViewTask implements Runnable {
    final HotspotViewManager outer;
    final HotspotView view;

    HideViewTask(HotspotViewManager outer, HotspotView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void run() {
        // Posted to the UI handler so the change runs on the view's thread.
        this.view.setVisibility(View.GONE);
    }
}
