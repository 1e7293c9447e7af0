/*
 * Binds nearby people's photos into list rows. Each row shows the photo thumbnail, the author's
 * head photo cropped round, the author's nickname and the creation date behind a fixed prefix. The
 * list is given at construction and replaced through upDate, which also triggers a redraw.
 */
package com.lanlevan.main.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.entity.findperson.NearbyPersonData;
import com.lanlevan.main.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null, in which case getCount reports 0.
	 */
	private ArrayList<NearbyPersonData> datas;

	public LocationAdapter(Context mContext,
			ArrayList<NearbyPersonData> datas) {
		this.mContext = mContext;
		this.datas = datas;
		
	}

	@Override
	public int getCount() {
		return (datas == null || datas.isEmpty()) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so no view is reused between
		// positions.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_list_margin, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.hp_iv = (ImageView) view.findViewById(R.id.hp_iv);
		holder.show_share = (ImageView) view.findViewById(R.id.show_share);
		holder.location_head = (ImageView) view.findViewById(R.id.location_head);
		holder.location_name = (TextView) view.findViewById(R.id.location_name);
		holder.location_date = (TextView) view.findViewById(R.id.location_date);
		view.setTag(holder);

		NearbyPersonData data = datas.get(position);

		// The thumbnail loads with the loader's default options; only the head photo gets a
		// listener.
		ImageLoader.getInstance().displayImage(data.getThumburl(),holder.hp_iv);
		ImageLoader.getInstance().displayImage(data.getAuthor().getHeadphoto(),holder.location_head, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			// Replaces the loaded head bitmap with a round copy; this listener does not touch the
			// view when a load fails or is cancelled.
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				((ImageView)view).setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		holder.location_name.setText(data.getAuthor().getNickname());
		holder.location_date.setText("拍摄于 "+data.getCreate_date());
		// The share icon is hidden in every row this adapter builds.
		holder.show_share.setVisibility(View.GONE);
		return view;
	}

	static class ViewHolder {
		ImageView hp_iv;
		ImageView show_share;
		ImageView location_head;
		TextView location_name;
		TextView location_date;
	}
	
	/**
	 * Keeps the caller's list reference and redraws, so later changes to that list appear on the
	 * next redraw.
	 */
	public void upDate(ArrayList<NearbyPersonData> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}
}
