/*
 * Queues camera animations on a GLRenderer through the Universal Tween Engine. Each add method
 * builds a Tween of a numbered type on the player, sets its targets and easing, starts it in the
 * shared TweenManager, and registers the player as the callback fired on completion. Tweens
 * advance only when effectParams is updated.
 */
package com.player.panorama;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quart;

import com.player.callback.AngleUtil;
import com.player.callback.SceneParamAccessor;

public class EffectController {
    public static final float DEFAULT_DISTANCE = 2000.0f;
    public TweenManager effectParams;
    public GLRenderer player;
    /**
     * Used as the tween duration by the hotspot and spin effects; starts at DEFAULT_DISTANCE.
     */
    protected float distance = 2000.0f;

    public EffectController(GLRenderer player) {
        // Both static tween engine settings below apply to every Tween in the process, and they
        // are applied again on each construction.
        this.effectParams = new TweenManager();

        // Register the accessor used to animate GLRenderer values
        Tween.registerAccessor(GLRenderer.class, new SceneParamAccessor());
        // The hotspot effect tweens five values at once (SceneParamAccessor KIND_6).
        Tween.setCombinedAttributesLimit(5);
        this.player = player;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void addHotspotEffect(ViewMode effect, float yaw, float pitch, float fov, float intensity, float duration) {
        // The hotspot and zoom effects do nothing without a renderer; spin, blink and flash are
        // queued regardless.
        if (player.renderer == null) return;

        // The fov is converted with AngleUtil and wrapped by 2π. For example, a converted value of
        // 7.0 becomes about 0.717, while a negative value stays negative because Java's % keeps
        // the dividend's sign.
        float radians = (float) (AngleUtil.toRadians(fov) % 6.283185307179586);
        Tween tween = Tween.to(player, 6, distance);
        // Pitch goes through Math.toRadians rather than AngleUtil, and yaw is passed unconverted.
        tween = tween.target(yaw, (float) Math.toRadians(pitch), radians, intensity, duration);
        tween = tween.ease(Quart.INOUT);
        tween = tween.start(effectParams);
        if (tween == null) return;
        tween.setCallback(player);
        tween.setCallbackTriggers(TweenCallback.COMPLETE);
    }

    public void addSpinEffect(float yaw, float pitch, float fov, float angle) {
        float radians = (float) (AngleUtil.toRadians(fov) % 6.283185307179586);

        Tween tween = Tween.to(player, 4, distance);
        tween = tween.target(yaw, (float) Math.toRadians(pitch), radians, angle);
        tween = tween.ease(Quart.INOUT);
        tween = tween.start(effectParams);

        if (tween == null) return;
        tween.setCallback(player);
        tween.setCallbackTriggers(TweenCallback.COMPLETE);
    }

    public void addBlinkEffect(float duration) {

        Tween blink = Tween.to(player, 8, 1000.0f);
        // The argument is only the start delay; the tween itself always runs for 1000 and sets no
        // targets.
        blink = blink.delay(duration);
        blink = blink.ease(Linear.INOUT);
        blink = blink.start(effectParams);

        if (blink == null) return;
        blink.setCallback(player);
        blink.setCallbackTriggers(TweenCallback.COMPLETE);
    }

    public void addFlashEffect(float flashDuration) {

        Tween flash = Tween.to(player, 9, 1000.0f);
        flash = flash.delay(flashDuration);
        flash = flash.ease(Linear.INOUT);
        flash = flash.start(effectParams);

        if (flash == null) return;
        flash.setCallback(player);
        flash.setCallbackTriggers(TweenCallback.COMPLETE);
    }

    public void addZoomEffect(float begin, float distance, int duration) {
        if (player.renderer == null) return;

        // Here distance is the parameter, not the field, and the int duration becomes the tween
        // length.
        Tween zoom = Tween.to(player, 7, duration);
        zoom = zoom.target(begin, distance);
        zoom = zoom.ease(Quart.INOUT);
        zoom = zoom.start(effectParams);

        if (zoom == null) return;
        zoom.setCallback(player);
        zoom.setCallbackTriggers(TweenCallback.COMPLETE);
    }
}
