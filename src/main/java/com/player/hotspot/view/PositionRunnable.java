/*
 * Lays out a hotspot for the single default eye: projects yaw and pitch, adding 90 degrees for a
 * PanoramaRenderer, and passes the point to layoutAt with no vertical offset or clipping.
 */
package com.player.hotspot.view;

import android.graphics.PointF;

import com.player.render.PanoramaRenderer;

class PositionRunnable implements Runnable {

    final HotspotView view;

    PositionRunnable(HotspotView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.player != null) {
            PointF pointF = view.player.renderer instanceof PanoramaRenderer ?
                    view.player.getMonoScreenPoint(view.hotspot.yaw + 90.0f,
                            view.hotspot.pitch, view.width,  view.height) :
                    view.player.getMonoScreenPoint(view.hotspot.yaw,
                            view.hotspot.pitch, view.width,  view.height);
            view.layoutAt(pointF);
        }
    }
}
