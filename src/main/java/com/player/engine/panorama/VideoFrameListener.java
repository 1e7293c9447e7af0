package com.player.engine.panorama;

import com.player.callback.IjkMediaPlayerPlane;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Registered on plane 0 only. It copies that video's size into the image and sets the projector
 * aspect.
 */
class VideoFrameListener extends IjkMediaPlayerPlane.PreparedListener {
    final VideoPlugin4 owner;
    VideoFrameListener(VideoPlugin4 owner) {
        this.owner = owner;
    }

    @Override
    public void notifyPrepared(IMediaPlayer mediaPlayer) {
        float width = mediaPlayer.l();
        float height = mediaPlayer.m();
        // Stored even when zero. Only the aspect update below requires positive values.
        owner.config.image.width = (int) width;
        owner.config.image.height = (int) height;

        if (width > 0 && height > 0) {
            // Height over width, e.g. 1080 / 1920 = 0.5625. projector is created in setConfig
            // before the planes are opened.
            float ratio = height / width;
            owner.projector.setAspectRatio(ratio);
        }
    }
}
