/*
 * Lifecycle callbacks, each receiving the HotspotView whose start, stop, pause, resume or destroy
 * is being reported.
 */
package com.player.callback;

import com.player.hotspot.view.HotspotView;

public interface StateListener {

    void onStart(HotspotView hotspotView);

    void onStop(HotspotView hotspotView);

    void onPause(HotspotView hotspotView);

    void onResume(HotspotView hotspotView);

    void onDestroy(HotspotView hotspotView);
}
