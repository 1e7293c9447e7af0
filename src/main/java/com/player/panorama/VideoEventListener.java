/*
 * Receives playback events for video scenes: loading, preparation, size, errors with a status and
 * message, status changes, timed text and completion.
 */
package com.player.panorama;

import tv.danmaku.ijk.media.player.IjkTimedText;

public interface VideoEventListener {
    void onVideoLoading();
    void onPrepared();
    void onVideoSize(int width, int height, int sarNum);
    void onVideoError(PanoPlayer.ErrorStatus errorStatus, String message);
    void onVideoStatus(PanoPlayer.VideoStatus videoStatus);
    void onVideoInfo(IjkTimedText videoInfo);
    void onVideoComplete();
}
