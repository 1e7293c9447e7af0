/*
 * Caches the child views of one own-collection tile, looked up once by id from
 * item_mine_homepage_pano, so HomepagePanoAdapter can rebind them directly through package-private
 * fields.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;

public class PanoViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout rootLayout;
    RelativeLayout isVideoLayout;
    RelativeLayout selectLayout;
    ImageView image;
    TextView title;
    TextView location;

    public PanoViewHolder(View view) {
        super(view);
        // Looked up like the other views; the adapter shown does not read this field.
        rootLayout = (RelativeLayout) view.findViewById(R.id.pano_rl);
        isVideoLayout = (RelativeLayout) view.findViewById(R.id.pano_isvideo);
        selectLayout = (RelativeLayout) view.findViewById(R.id.pano_select);
        image = (ImageView) view.findViewById(R.id.pano_image);
        title = (TextView) view.findViewById(R.id.pano_title);
        location = (TextView) view.findViewById(R.id.pano_location);
    }
}
