/*
 * Holds a panorama's per-view settings (quality, interactivity, enabled flag, hotspot options and
 * data) and builds the player's renderer from the current panorama image. setupEffect reads the
 * quality field only when it runs, so setQuality must be called first for the slice count to
 * apply. The lifecycle, frame and gesture hooks do nothing here.
 */
package com.player.panorama;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.callback.GestureEvent;
import com.player.data.model.PanoData;
import com.player.render.PanoramaRenderer;

import java.util.List;

public class PanoRenderer {
    public Context context;
    public PanoramaRenderer effect;
    public PanoData config;
    public boolean enabled = false;
    protected int quality = 0;
    protected boolean interactive = true;
    private List<PanoOption> hotspots;
    public PanoPlayer player;

    public PanoRenderer(PanoPlayer player) {
        this.player = player;
        this.context = player.getContext2();
    }

    /**
     * Images of type "cube" skip creation entirely, which leaves effect as it was, possibly null.
     */
    public void setupEffect() {
        if (!this.player.getCurrentPano().image.type.equals("cube")) {
            this.effect = this.player.getCurrentPano().image.createRenderer();
            this.player.setRenderer(this.effect);
            // Quality is copied as the slice count only here; a later setQuality does not reach an
            // existing effect.
            this.effect.setSlices(this.quality);
            this.effect.isYuv420 = false;
        }
    }

    public void setHotspots(List<PanoOption> p) {
        this.hotspots = p;
    }

    public List<PanoOption> getHotspots() {
        return this.hotspots;
    }

    public void setConfig(PanoData config) {
        this.config = config;
    }

    public PanoData getConfig() {
        return this.config;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setInteractive(boolean value) {
        this.interactive = value;
    }

    public void setQuality(int value) {
        this.quality = value;
    }

    public void onFrameCaptured(Bitmap frame) {
    }

    public void onEvent(GestureEvent event) {
    }
}
