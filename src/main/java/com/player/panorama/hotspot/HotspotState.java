/*
 * Holds one hotspot view's gaze state (screen point, entry time and accumulated dwell) and posts
 * the progress, completion and reset tasks that change the view.
 */
package com.player.panorama.hotspot;

import android.os.Handler;

import com.player.hotspot.view.HotspotView;

public class HotspotState {
    public boolean blocking = false;
    public float dwellMillis = 0.0f;
    public long enterTime = 0;
    /**
     * Created without a Looper argument, so posted tasks run on the thread that built this object,
     * and that thread must have a Looper.
     */
    protected Handler handler = new Handler();
    public float screenX = 0.0f;
    public float screenY = 0.0f;
    public HotspotView view;

    public HotspotState(HotspotView view) {
        this.view = view;
        // Copied once here; later changes to the hotspot's blocking flag are not reflected.
        this.blocking = this.view.getHotspot().blocking;
    }

    public void postProgress() {
        this.handler.post(new HotspotProgressTask(this));
    }

    public void postComplete() {
        this.handler.post(new HotspotCompleteTask(this));
    }

    public void postReset() {
        this.handler.post(new HotspotResetTask(this));
    }
}
