package com.player.panorama.overlay;

import com.player.hotspot.view.HotspotView;

class HideViewTask implements Runnable {
    final HotspotViewManager outer;
    final HotspotView view;

    HideViewTask(HotspotViewManager outer, HotspotView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Posted to the UI handler so the change runs on the view's thread. 8 is View.GONE.
        this.view.setVisibility(8);
    }
}
