package com.player.panorama;

import a.a.a.ae;

import com.player.callback.AngleUtil;
import com.player.callback.SceneParamAccessor;

/**
 * Builds tweens on the player's scene parameters and starts each one. All effects share the single
 * effectParams instance.
 */
public class EffectController {
    public static final float DEFAULT_DISTANCE = 2000.0f;
    public a.a.n effectParams;
    public GLRenderer player;
    protected float distance = 2000.0f;

    public EffectController(GLRenderer player) {
        this.effectParams = new a.a.n();

        // Register the accessor used to animate GLRenderer values
        a.a.g.a(GLRenderer.class, new SceneParamAccessor());
        this.player = player;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void addHotspotEffect(ViewMode effect, float yaw, float pitch, float fov, float intensity, float duration) {
        // No effect is queued while the player has no renderer.
        if (player.renderer == null) return;

        // Wraps the field of view into one turn of 2π. Java % keeps the sign, so a negative input
        // stays negative.
        float radians = (float) (AngleUtil.toRadians(fov) % 6.283185307179586);
        // Starts from the distance set by setDistance, which is 2000 by default.
        a.a.g tween = a.a.g.a(player, 6, distance);
        tween = tween.a(yaw, (float) Math.toRadians(pitch), radians, intensity, duration);
        tween = tween.a(ae.c);
        tween = (a.a.g) tween.a(effectParams);
        if (tween == null) return;
        tween.a(player);
        tween.a(8);
    }

    public void addSpinEffect(float yaw, float pitch, float fov, float angle) {
        float radians = (float) (AngleUtil.toRadians(fov) % 6.283185307179586);

        a.a.g tween = a.a.g.a(player, 4, distance);
        tween = tween.a(yaw, (float) Math.toRadians(pitch), radians, angle);
        tween = tween.a(ae.c);
        tween = (a.a.g) tween.a(effectParams);

        if (tween == null) return;
        tween.a(player);
        tween.a(8);
    }

    public void addBlinkEffect(float duration) {

        a.a.g blink = a.a.g.a(player, 8, 1000.0f);
        blink = blink.d(duration);
        blink = blink.a(a.a.a.y.a);
        blink = (a.a.g) blink.a(effectParams);

        if (blink == null) return;
        blink.a(player);
        blink.a(8);
    }

    public void addFlashEffect(float flashDuration) {

        a.a.g flash = a.a.g.a(player, 9, 1000.0f);
        flash = flash.d(flashDuration);
        flash = flash.a(a.a.a.y.a);
        flash = (a.a.g) flash.a(effectParams);

        if (flash == null) return;
        flash.a(player);
        flash.a(8);
    }

    /**
     * The distance parameter shadows the field, so the zoom ignores setDistance.
     */
    public void addZoomEffect(float begin, float distance, int duration) {
        if (player.renderer == null) return;

        a.a.g zoom = a.a.g.a(player, 7, duration);
        zoom = zoom.a(begin, distance);
        zoom = zoom.a(ae.c);
        zoom = (a.a.g) zoom.a(effectParams);

        if (zoom == null) return;
        zoom.a(player);
        zoom.a(8);
    }
}
