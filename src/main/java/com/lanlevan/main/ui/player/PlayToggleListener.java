package com.lanlevan.main.ui.player;

import android.view.View;

/**
 * Play/pause button of the video player. The toggle is checked while the video is not playing:
 * after the tap, checked pauses and unchecked resumes; once the video has finished, a tap plays it
 * again from the start.
 */
public class PlayToggleListener implements View.OnClickListener {
    private final ActivityVideoPlayer activity;

    public PlayToggleListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.finished) {
            activity.resetPlayback();
        } else if (activity.panoVideoPlugin != null) {
            if (activity.playToggle.isChecked()) {
                activity.panoVideoPlugin.pause();
            } else {
                activity.panoVideoPlugin.resume();
            }
        }
    }
}
