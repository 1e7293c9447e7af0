package com.lanlevan.main.ui.player;

import android.view.View;

/**
 * Replay popup shown in landscape when the video has finished: closes it and plays the video
 * again.
 */
public class ReplayClickListener implements View.OnClickListener {
    private final ActivityVideoPlayer activity;

    public ReplayClickListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.secondaryPopup != null) {
            activity.secondaryPopup.dismiss();
        }
        activity.resetPlayback();
    }
}
