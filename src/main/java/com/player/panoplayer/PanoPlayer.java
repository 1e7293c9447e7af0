package com.player.panoplayer;

import android.content.Context;

import com.player.data.model.PanoData;
import com.player.panorama.PanoListener;
import com.player.panorama.VideoEventListener;
import com.player.renderer.PanoPlayerSurfaceView;

import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * The panorama player for the video player screen: the engine's player, reporting through the
 * screen's two listener interfaces. Scene and video events keep the engine's meaning; the video is
 * ready once prepared, when its plugin has taken its size.
 */
public class PanoPlayer extends com.player.panorama.PanoPlayer {

    public PanoPlayer(PanoPlayerSurfaceView surface, Context context) {
        super(surface, context);
    }

    public void setPanoPlayerListener(final PanoPlayerListener listener) {
        setListener(listener == null ? null : new PanoListener() {
            @Override
            public void onEnter(PanoData pano) {
                listener.onPanoramaLoaded(pano);
            }

            @Override
            public void onLeave(PanoData pano) {
                listener.onPanoramaUnloaded(pano);
            }

            @Override
            public void onLoading() {
                listener.onBufferStart();
            }

            @Override
            public void onLoaded() {
                listener.onPlayerIdle();
            }

            @Override
            public void onPlayError(PlayError error) {
                listener.onPanoError(error);
            }
        });
    }

    public void setVideoListener(final PanoVideoListener listener) {
        setVideoListener(listener == null ? null : new VideoEventListener() {
            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onPrepared() {
                listener.onPrepared();
                listener.onVideoReady();
            }

            /** The engine reports the video's progress here on each drawn frame. */
            @Override
            public void onVideoSize(int position, int buffered, int duration) {
                listener.updateProgress(position, buffered, duration);
            }

            @Override
            public void onVideoError(ErrorStatus errorStatus, String message) {
                listener.onPlayerError(errorStatus, message);
            }

            @Override
            public void onVideoStatus(VideoStatus videoStatus) {
                listener.onStatusChanged(videoStatus);
            }

            @Override
            public void onVideoInfo(IjkTimedText videoInfo) {
            }

            @Override
            public void onVideoComplete() {
            }
        });
    }
}
