package com.lanlevan.main.ui.player;

import android.view.View;

/**
 * A tap on the landscape info popup closes it.
 */
public class InfoClickListener implements View.OnClickListener {
    private final ActivityVideoPlayer activity;

    public InfoClickListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.secondaryPopup != null) {
            activity.secondaryPopup.dismiss();
        }
    }
}
