package com.lanlevan.main.ui.player;

import android.widget.RadioGroup;

import com.player.panorama.ViewMode;

/**
 * View mode panel of the video player: the panel's buttons are, in order, panorama, little planet
 * and VR. The choice is applied to the player and the panel closes.
 */
public class ModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private static final ViewMode[] MODES = {ViewMode.VIEWMODE_DEF, ViewMode.VIEWMODE_LITTLEPLANET, ViewMode.VIEWMODE_VR};
    private final ActivityVideoPlayer activity;

    public ModeCheckedListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = group.indexOfChild(group.findViewById(checkedId));
        if (index >= 0 && index < MODES.length) {
            activity.videoPlayer.setViewMode(MODES[index]);
        }
        if (activity.secondaryPopup != null) {
            activity.secondaryPopup.dismiss();
        }
    }
}
