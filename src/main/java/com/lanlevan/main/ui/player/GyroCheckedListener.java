package com.lanlevan.main.ui.player;

import android.widget.CompoundButton;

/**
 * Gyro toggle of the video player's "more" menu: the choice is kept in gyroEnabled (applied again
 * on each load) and applied to the player at once.
 */
public class GyroCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ActivityVideoPlayer activity;

    public GyroCheckedListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.gyroEnabled = isChecked;
        activity.videoPlayer.setGyroEnabled(isChecked);
    }
}
