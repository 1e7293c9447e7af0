/*
 * Caches the thumbnail and the select and already overlay layouts of an item_local cell, looked up
 * once, so LocalFileAdapter can bind without repeated findViewById calls.
 */
package com.lanlevan.main.ui.NewMine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;

public class LocalFileViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    RelativeLayout selectLayout,alreadyLayout;
    public LocalFileViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.iv_img);
        selectLayout = (RelativeLayout) itemView.findViewById(R.id.select);
        alreadyLayout = (RelativeLayout) itemView.findViewById(R.id.already);
    }
}
