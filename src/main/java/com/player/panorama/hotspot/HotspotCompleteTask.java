/*
 * Posted once a hotspot's gaze dwell reaches the threshold; it tells the hotspot view to dispatch
 * its event.
 */
package com.player.panorama.hotspot;

class HotspotCompleteTask implements Runnable {
    final HotspotState state;

    HotspotCompleteTask(HotspotState state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.view.dispatchEvent();
    }
}
