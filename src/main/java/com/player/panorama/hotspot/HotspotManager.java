/*
 * Turns gaze into hotspot activation in VR view modes. On each left-eye render pass it checks
 * whether each hotspot's screen point lies near the eye point, adds up dwell time while it does,
 * and fires the hotspot after 3000 ms. Progress, completion and reset are posted through each
 * HotspotState's handler rather than applied to views directly. Outside VR modes, every call
 * resets all hotspots.
 */
package com.player.panorama.hotspot;

import android.graphics.PointF;

import com.player.panorama.GLRenderer;
import com.player.panorama.PanoPlayer;
import com.player.panorama.ViewMode;

import java.util.ArrayList;
import java.util.List;

public class HotspotManager {
    PanoPlayer player;
    /**
     * The same 3000 appears as a literal in updateHotspots.
     */
    public final int dwellTime = 3000;
    public List<HotspotState> hotspots = new ArrayList<>();

    public HotspotManager(PanoPlayer player) {
        this.player = player;
    }

    public void addHotspot(HotspotState info) {
        this.hotspots.add(info);
    }

    public void removeHotspot(HotspotState info) {
        for (int i = 0; i < this.hotspots.size(); i++) {
            // Matches by identity rather than equals, and removes only the first match.
            if (this.hotspots.get(i) == info) {
                this.hotspots.remove(this.hotspots.get(i));
                return;
            }
        }
    }

    public void clearHotspots() {
        if (this.hotspots != null && this.hotspots.size() != 0) {
            this.hotspots.removeAll(this.hotspots);
        }
    }

    // True when the hotspot's screen point lies within 0.1 of the projected gaze point.
    private boolean hitTest(float p, float q, GLRenderer.PlayEvent genLeftKey, int def) {
        if (this.player.renderer == null || genLeftKey != GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
            return false;
        }
        // def is passed on as the vertical reference for the eye point.
        PointF pr = this.player.getEyePoint(genLeftKey, def);
        float ux = pr.x;
        float uy = pr.y;
        // For example, an eye point of (0.50, 0.52) and a hotspot at (0.45, 0.60) differ by 0.05
        // and 0.08, both under 0.1, so this counts as a hit.
        return Math.abs(ux - p) < 0.1f && Math.abs(uy - q) < 0.1f;
    }

    public synchronized void updateHotspots(GLRenderer.PlayEvent genLeftKey) {
        if (ViewMode.VIEWMODE_VR_HORIZONTAL == this.player.getViewMode() || ViewMode.VIEWMODE_VR_VERTICAL == this.player.getViewMode() || ViewMode.VIEWMODE_VR == this.player.getViewMode()) {
            if (genLeftKey == GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
                for (int i = 0; i < this.hotspots.size(); i++) {
                    HotspotState info = this.hotspots.get(i);
                    if (info != null) {
                        // The vertical reference is half the player height, lifted by the view's
                        // offset; for example, a height of 1080 and an offset of 40 give 540 − 40
                        // = 500.
                        int def = info.view.verticalOffset != 0.0f ? (int) (this.player.getHeight() / 2 - info.view.verticalOffset) : this.player.getHeight() / 2;
                        boolean state = hitTest(info.screenX, info.screenY, genLeftKey, def);
                        if (state) {
                            if (info.enterTime == 0) {
                                info.enterTime = System.currentTimeMillis();
                            }
                            // enterTime is reset to now at the end of every pass, so each addition
                            // is only the time since the previous pass; for example, passes 16 ms
                            // apart need about 188 consecutive hits to reach 3000.
                            info.dwellMillis += (float) (System.currentTimeMillis() - info.enterTime);
                            // Hotspots with resetDwell or blocking set have their count zeroed on
                            // every pass, so they never reach the threshold here.
                            if (info.view.getHotspot().resetDwell) {
                                info.dwellMillis = 0.0f;
                            }
                            if (!info.view.getHotspot().resetDwell && info.view.getHotspot().blocking) {
                                info.dwellMillis = 0.0f;
                            }
                            // Gazing long enough triggers the hotspot.
                            if (info.dwellMillis >= 3000.0f) {
                                info.dwellMillis = 0.0f;
                                info.postComplete();
                                // Returning here skips the remaining hotspots for this pass.
                                return;
                            }
                            info.postProgress();
                        } else {
                            info.postReset();
                        }
                        info.enterTime = System.currentTimeMillis();
                    }
                }
            }
        } else {
            // In non-VR modes, every hotspot's progress is cleared.
            for (int i2 = 0; i2 < this.hotspots.size(); i2++) {
                this.hotspots.get(i2).postReset();
            }
        }
    }
}
