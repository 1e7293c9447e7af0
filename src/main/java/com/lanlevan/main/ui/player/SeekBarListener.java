package com.lanlevan.main.ui.player;

import android.widget.SeekBar;

/**
 * Seek bar of the video player: the video jumps to the position where the user lets go.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final ActivityVideoPlayer activity;

    public SeekBarListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.panoVideoPlugin != null) {
            activity.panoVideoPlugin.seekTo(seekBar.getProgress());
        }
    }
}
