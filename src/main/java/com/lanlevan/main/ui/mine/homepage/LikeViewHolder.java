/*
 * Caches the child views of one liked-collection tile, looked up once by id when the holder is
 * created so HomepageLikeAdapter can rebind them without searching again. The fields are
 * package-private because the adapter reads them directly; any id missing from
 * item_mine_homepage_like leaves its field null.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.widget.image.CircleImageView;

public class LikeViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout isVideoLayout;
    RelativeLayout selectLayout;
    ImageView image;
    TextView title;
    TextView location;
    /**
     * The author avatar, the only view here that has no counterpart in PanoViewHolder.
     */
    CircleImageView headImage;

    public LikeViewHolder(View view) {
        super(view);
        isVideoLayout = (RelativeLayout) view.findViewById(R.id.like_isvideo);
        selectLayout = (RelativeLayout) view.findViewById(R.id.like_select);
        image = (ImageView) view.findViewById(R.id.like_image);
        title = (TextView) view.findViewById(R.id.like_title);
        location = (TextView) view.findViewById(R.id.like_location);
        headImage = (CircleImageView) view.findViewById(R.id.like_headimg);
    }
}
