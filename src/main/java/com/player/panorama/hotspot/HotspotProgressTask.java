/*
 * Runs on the handler's thread and sets the view's icon width to the dwell count truncated to an
 * int; for example, 1234.7 ms gives 1234.
 */
package com.player.panorama.hotspot;

class HotspotProgressTask implements Runnable {
    final HotspotState state;

    HotspotProgressTask(HotspotState state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.view.setIconWidth((int) this.state.dwellMillis);
    }
}
