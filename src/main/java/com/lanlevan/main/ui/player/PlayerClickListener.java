package com.lanlevan.main.ui.player;

import android.view.View;

/**
 * A tap on the video hides the controls when they are shown and shows them when hidden.
 */
public class PlayerClickListener implements View.OnClickListener {
    private final ActivityVideoPlayer activity;

    public PlayerClickListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setControlsVisible(activity.panelLayout.getVisibility() != View.VISIBLE);
    }
}
