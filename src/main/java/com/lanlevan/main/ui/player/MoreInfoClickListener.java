package com.lanlevan.main.ui.player;

import android.view.View;

import com.lanlevan.main.R;

/**
 * The video player's "more" menu: "info" replaces the menu with the landscape info popup,
 * "direction" tilts the view, a tap beside the items closes the menu.
 */
public class MoreInfoClickListener implements View.OnClickListener {
    private final ActivityVideoPlayer activity;

    public MoreInfoClickListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.secondaryPopup != null) {
            activity.secondaryPopup.dismiss();
        }
        if (v.getId() == R.id.tv_info) {
            activity.showLandscapeInfo();
        } else if (v.getId() == R.id.tv_direction) {
            activity.toggleViewRotation();
        }
    }
}
