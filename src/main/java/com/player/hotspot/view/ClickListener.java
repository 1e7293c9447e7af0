/*
 * Click handler that forwards each click on the hotspot content to HotspotView.dispatchEvent.
 */
package com.player.hotspot.view;

import android.view.View;

class ClickListener implements View.OnClickListener {

    final HotspotView view;

    ClickListener(HotspotView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.dispatchEvent();
    }
}
