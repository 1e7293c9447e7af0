/*
 * Matches the background adapter but inflates iteam_view_imagemo_frame for each Integer item. Each
 * row shows the bitmap that ImageTools.readBitmapBySize returns for that item at 120 and 160. Rows
 * are recycled through a HolderView tag, and the bitmap is read again on every bind.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlevan.main.R;
import com.lanlevan.main.util.ImageTools;

import java.util.ArrayList;

public class FrameHzlAdapter extends BaseAdapter {
	/**
	 * Refers to the holder of the most recently bound row and is overwritten on every getView
	 * call.
	 */
	HolderView holderView = null;
	private Context mContext;
	private ArrayList<Integer> mList;

	public FrameHzlAdapter(Context context, ArrayList<Integer> list) {
		this.mContext = context;
		this.mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Returns the position as the id, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.iteam_view_imagemo_frame, parent, false);
			holderView = new HolderView();
			holderView.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holderView);
		} else {
			if (convertView.getTag() instanceof HolderView) {
				holderView = (HolderView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.iteam_view_imagemo_frame, parent, false);
				holderView = new HolderView();
				holderView.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holderView);
			}
		}
		holderView.imageView.setTag(mList.get(position));
		if (holderView.imageView.getTag().equals(mList.get(position))) {
			// Every bind reads a new bitmap synchronously for the item at this position; scrolling
			// back to a row reads it again.
			Bitmap bmpBitmap = ImageTools.readBitmapBySize(mContext, mList.get(position), 120, 160);
			holderView.imageView.setImageBitmap(bmpBitmap);
		}

		return convertView;
	}

	class HolderView {
		ImageView imageView;
	}
}
