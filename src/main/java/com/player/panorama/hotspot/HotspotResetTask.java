/*
 * Clears the gaze timer and dwell count so the next hit starts counting afresh, then sets the icon
 * width to 0.
 */
package com.player.panorama.hotspot;

class HotspotResetTask implements Runnable {
    final HotspotState state;

    HotspotResetTask(HotspotState state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.enterTime = 0L;
        this.state.dwellMillis = 0.0f;
        this.state.view.setIconWidth((int) this.state.dwellMillis);
    }
}
