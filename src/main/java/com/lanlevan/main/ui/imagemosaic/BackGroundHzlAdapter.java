/*
 * Adapts a list of Integer items to rows of the iteam_view_imagemo_background layout, each showing
 * one bitmap. The bitmap comes from ImageTools.readBitmapBySize called with 120 and 160. getView
 * reuses a row only when its tag is a HolderView, and reads a fresh bitmap every time a row is
 * bound, with no caching here.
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

public class BackGroundHzlAdapter extends BaseAdapter {
	/**
	 * Holds the holder of the row bound last; each getView call reassigns it.
	 */
	HolderView holderView = null;
	private Context mContext;
	private ArrayList<Integer> mList;

	public BackGroundHzlAdapter(Context context, ArrayList<Integer> list) {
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
		// Ids are positions, so an item's id changes when items before it are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.iteam_view_imagemo_background, parent, false);
			holderView = new HolderView();
			holderView.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holderView);
		} else {
			if (convertView.getTag() instanceof HolderView) {
				holderView = (HolderView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.iteam_view_imagemo_background, parent, false);
				holderView = new HolderView();
				holderView.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holderView);
			}
		}
		holderView.imageView.setTag(mList.get(position));
		if (holderView.imageView.getTag().equals(mList.get(position))) {
			// The Integer item is passed with the context, and the returned bitmap is read on the
			// calling thread each time the row is bound.
			Bitmap bmpBitmap = ImageTools.readBitmapBySize(mContext, mList.get(position), 120, 160);
			holderView.imageView.setImageBitmap(bmpBitmap);
		}

		return convertView;
	}

	class HolderView {
		ImageView imageView;
	}
}
