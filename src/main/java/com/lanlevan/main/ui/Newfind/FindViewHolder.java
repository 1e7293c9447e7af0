/*
 * Holds the views of one collection card, looked up once by id from the item layout, so
 * FindCollectionAdapter can resize and fill them on every bind without searching again.
 */
package com.lanlevan.main.ui.Newfind;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.widget.image.CircleImageView;

/**
 * 新发现的Item样式
 */
public class FindViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout rootLayout;
    public LinearLayout textContainer;
    public RelativeLayout authorLayout;
    public ImageView thumbnail;
    public TextView titleView;
    public CircleImageView avatarView;
    public TextView nicknameView;

    /**
     * Each cast assumes the item layout declares that id with a matching view type; a mismatch
     * throws ClassCastException and a missing id leaves the field null.
     */
    public FindViewHolder(View itemView) {
        super(itemView);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.find_rl);
        textContainer = (LinearLayout) itemView.findViewById(R.id.find_ll);
        thumbnail=(ImageView)itemView.findViewById(R.id.find_image);
        titleView=(TextView)itemView.findViewById(R.id.find_title);
        authorLayout = (RelativeLayout) itemView.findViewById(R.id.find_persioninfo);
        avatarView = (CircleImageView) itemView.findViewById(R.id.find_headimg);
        nicknameView = (TextView) itemView.findViewById(R.id.find_nickname);
    }
}
