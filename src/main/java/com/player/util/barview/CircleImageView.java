package com.player.util.barview;

import android.content.Context;

/**
 * The player's name for the app's circular image view, com.lanlevan.main.widget.image.CircleImageView.
 */
public class CircleImageView extends com.lanlevan.main.widget.image.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }
}
