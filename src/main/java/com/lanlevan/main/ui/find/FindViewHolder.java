/*
 * Holds the card's views, looked up once per inflated item_find layout so each bind can set them
 * without searching the view tree again.
 */
package com.lanlevan.main.ui.find;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.widget.image.CircleImageView;

public class FindViewHolder extends RecyclerView.ViewHolder {

	public FindViewHolder(View itemView) {
		super(itemView);

		//初始化界面控件
		videoBadge= (RelativeLayout)itemView.findViewById(R.id.find_isvideo);
		// Each cast assumes item_find declares that id with that view type; a type mismatch throws
		// ClassCastException here.
		thumbnail = (ImageView) itemView.findViewById(R.id.find_image);
		titleView = (TextView) itemView.findViewById(R.id.find_title);
		locationView = (TextView) itemView.findViewById(R.id.find_location);
		headImage = (CircleImageView) itemView.findViewById(R.id.find_headimg);
	}

	public RelativeLayout videoBadge;
	public ImageView thumbnail;
	public TextView titleView;
	public CircleImageView headImage;
	public TextView locationView;

}
