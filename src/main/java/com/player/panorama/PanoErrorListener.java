/*
 * Callback for hotspot errors, with or without a message text.
 */
package com.player.panorama;

import com.player.data.model.HotspotInfo;

public interface PanoErrorListener {
    void onErrorWithMessage(HotspotInfo hotspot, String message);
    void onError(HotspotInfo hotspot);
}
