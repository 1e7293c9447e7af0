/*
 * Creates and drives overlay views for a panorama's hotspots, keeping one view per eye for each
 * hotspot in two maps keyed by view, with the hotspot's position as the value. Only the left-eye
 * views are registered for StateListener callbacks; the manager reacts to them by switching view
 * states and by starting, stopping, pausing or resuming the matching background media player from
 * the player's music manager. Eye changes from the renderer are either forwarded to the views or,
 * in default mode, hide the right-eye views. setSourceId must be called before setConfig, because
 * views are built with the source id current when they are created.
 */
package com.player.panorama.overlay;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.callback.StateListener;
import com.player.data.model.HotspotInfo;
import com.player.data.model.PanoData;
import com.player.panorama.GLRenderer;
import com.player.panorama.PanoPlayer;
import com.player.engine.bgmusic.BackgroundMusicFactory;
import com.player.engine.bgmusic.BackgroundMusicManager;
import com.player.engine.bgmusic.BackgroundPlayer;
import com.player.hotspot.view.HotspotView;
import com.player.view.hotview.HotView;
import com.player.view.hotview.ThumbView;
import com.player.view.hotview.VideoView;

import java.util.concurrent.ConcurrentHashMap;

public class HotspotViewManager implements StateListener {
    PanoData config;
    Context context;
    RelativeLayout container;
    Handler handler = new Handler();
    /**
     * Left-eye views, which carry the listener and own the media players. Concurrent maps let
     * release remove entries while iterating the key set.
     */
    ConcurrentHashMap<HotspotView, PointF> leftEyeViews;
    PanoPlayer player;
    ConcurrentHashMap<HotspotView, PointF> rightEyeViews;
    /**
     * Passed to every view created; only views built after setSourceId see a new value.
     */
    String sourceId;

    public HotspotViewManager(Context context, PanoPlayer player) {
        this.context = context;
        this.player = player;
        this.leftEyeViews = new ConcurrentHashMap<>();
        this.rightEyeViews = new ConcurrentHashMap<>();
    }

    public BackgroundMusicManager getViewManager() {
        // Every media lookup goes through this call, which returns the player's background music
        // manager.
        return this.player.checkSurfaceVisibility();
    }

    public BackgroundMusicFactory getMediaHolder() {
        return getViewManager().getController();
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setConfig(PanoData config) {
        this.config = config;
        // The container is read from the player here, so release does nothing until setConfig has
        // run.
        this.container = this.player.getHotLayout2();
        for (int i = 0; i < config.hotspots.size(); i++) {
            // Hotspots whose source is the literal text "null" get no views.
            if (!config.hotspots.get(i).source.equals("null")) {
                addHotspot(config.hotspots.get(i));
            }
        }
    }

    // Each hotspot gets one view per eye; both share the same position.
    private void addHotspot(HotspotInfo hotspot) {
        HotspotView predecessor = createView(hotspot);
        PointF position = new PointF(hotspot.x, hotspot.y);
        // Views start hidden.
        predecessor.setVisibility(View.GONE);
        this.container.addView(predecessor);
        // Only the left view gets the listener, so all StateListener callbacks come from left-eye
        // views.
        predecessor.setPlayerPlayListener(this);
        this.leftEyeViews.put(predecessor, position);
        HotspotView rightView = createView(hotspot);
        rightView.setVisibility(View.GONE);
        this.container.addView(rightView);
        this.rightEyeViews.put(rightView, position);
    }

    private HotspotView createView(HotspotInfo hotspot) {
        // A "graphic" type gives a VideoView, "linkpoint" gives a ThumbView, and any other type
        // gives a HotView.
        if (hotspot.type.equals("graphic")) {
            return new VideoView(this.player, hotspot, this.sourceId);
        }
        return hotspot.type.equals("linkpoint") ? new ThumbView(this.player, hotspot, this.sourceId) : new HotView(this.player, hotspot, this.sourceId);
    }

    public synchronized void onEyeChanged(GLRenderer.PlayEvent key) {
        // With no left views nothing happens, even for right-eye events.
        if (this.leftEyeViews != null && this.leftEyeViews.size() != 0) {
            // In the default (single) eye mode, right views are hidden through the UI handler and
            // only left views are told of the change.
            if (key == GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {
                if (this.rightEyeViews != null && this.rightEyeViews.size() != 0) {
                    for (HotspotView value : this.rightEyeViews.keySet()) {
                        this.handler.post(new HideViewTask(this, value));
                    }
                }
                for (HotspotView value2 : this.leftEyeViews.keySet()) {
                    value2.onEyeChanged(key);
                }
            } else {
                if (key == GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
                    for (HotspotView value3 : this.leftEyeViews.keySet()) {
                        value3.onEyeChanged(key);
                    }
                }
                if (key == GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
                    for (HotspotView value4 : this.rightEyeViews.keySet()) {
                        value4.onEyeChanged(key);
                    }
                }
            }
        }
    }

    public void release() {
        // Returns early if the maps or the container were never set.
        if (this.leftEyeViews == null) {
            return;
        }
        if (this.container == null) {
            return;
        }
        if (this.rightEyeViews != null && this.rightEyeViews.size() != 0) {
            for (HotspotView value : this.rightEyeViews.keySet()) {
                // Right views are only detached from the container; media players are tied to left
                // views.
                this.rightEyeViews.remove(value);
                this.container.removeView(value);
            }
        }
        for (HotspotView p : this.leftEyeViews.keySet()) {
            // Each left view's player is found by the key the media holder derives from its
            // hotspot; the player is released, then the view itself.
            BackgroundPlayer player = getPlayer(getMediaHolder().keyFor(p.hotspot));
            if (player != null) {
                player.release();
            }
            p.release();
            this.leftEyeViews.remove(p);
            this.container.removeView(p);
        }
        // Only config is cleared; container and sourceId are kept.
        this.config = null;
    }

    public void pause() {
        for (HotspotView p : this.leftEyeViews.keySet()) {
            // Only left views map to media players; right views just mirror the state.
            BackgroundPlayer player = getPlayer(getMediaHolder().keyFor(p.hotspot));
            if (player != null) {
                player.pause();
            }
            p.setState(HotspotView.HotspotState.Pause);
        }
        for (HotspotView p2 : this.rightEyeViews.keySet()) {
            p2.setState(HotspotView.HotspotState.Pause);
        }
    }

    public void resume() {
        for (HotspotView p : this.leftEyeViews.keySet()) {
            BackgroundPlayer player = getPlayer(getMediaHolder().keyFor(p.hotspot));
            if (player != null) {
                player.resume();
            }
            p.setState(HotspotView.HotspotState.Resume);
        }
        for (HotspotView p2 : this.rightEyeViews.keySet()) {
            p2.setState(HotspotView.HotspotState.Resume);
        }
    }

    // Starts the hotspot that was tapped and stops every other one.
    @Override
    public void onStart(HotspotView view) {
        for (HotspotView p : this.leftEyeViews.keySet()) {
            // k is the media key for each left view; the tapped view's source is compared with it
            // to pick the one to start.
            String k = getMediaHolder().keyFor(p.hotspot);
            BackgroundPlayer player = getPlayer(k);
            if (view.hotspot.source.equals(k)) {
                p.setState(HotspotView.HotspotState.Start);
                if (player != null) {
                    player.start();
                }
            } else {
                p.setState(HotspotView.HotspotState.Stop);
                if (player != null) {
                    player.stop();
                }
            }
        }
        for (HotspotView p2 : this.rightEyeViews.keySet()) {
            // Right views are matched by comparing hotspot sources directly.
            if (view.hotspot.source.equals(p2.hotspot.source)) {
                p2.setState(HotspotView.HotspotState.Start);
            } else {
                p2.setState(HotspotView.HotspotState.Stop);
            }
        }
    }

    @Override
    public void onStop(HotspotView p) {
        String k = getMediaHolder().keyFor(p.hotspot);
        BackgroundPlayer player = getPlayer(k);
        if (player != null) {
            player.stop();
        }
        p.setState(HotspotView.HotspotState.Stop);
        // Stops only the first right view whose source equals the key.
        for (HotspotView p2 : this.rightEyeViews.keySet()) {
            if (k.equals(p2.hotspot.source)) {
                p2.setState(HotspotView.HotspotState.Stop);
                return;
            }
        }
    }

    @Override
    public void onPause(HotspotView p) {
        p.setState(HotspotView.HotspotState.Pause);
        // Here the player is looked up by the raw source string, not by keyFor.
        BackgroundPlayer player = getPlayer(p.hotspot.source);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume(HotspotView p) {
        p.setState(HotspotView.HotspotState.Resume);
        BackgroundPlayer player = getPlayer(p.hotspot.source);
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onDestroy(HotspotView p) {
        // Releases only the view; no media player is touched.
        p.release();
    }

    /**
     * Returns whatever the music manager holds for that key, which may be null, as every caller
     * checks.
     */
    public BackgroundPlayer getPlayer(String source) {
        return getViewManager().getPlayer(source);
    }
}
