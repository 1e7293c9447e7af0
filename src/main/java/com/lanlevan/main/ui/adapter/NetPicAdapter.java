/*
 * Shows the user's online pictures as thumbnails in SmartImageView rows and reports taps and long
 * presses by position. A single ItemListener, created by setOnItemLongClickListener, serves every
 * row. It finds the position through the ViewHolder stored as the row's tag, which getView updates
 * on each bind.
 */
package com.lanlevan.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanlevan.main.R;
import com.lanlevan.main.entity.mine.NetData;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class NetPicAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NetData> datas;
	
	private ItemListener listener;

	public NetPicAdapter(Context mContext, ArrayList<NetData> datas) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_hp_list, parent, false);
			holder = new ViewHolder();
			holder.hp_iv = (SmartImageView) convertView
					.findViewById(R.id.hp_iv);
			convertView.setTag(holder);
			// The listener is attached only when a row is first inflated, so it must be set before
			// rows are created; rows inflated earlier never get one.
			if (listener != null) {
				convertView.setOnLongClickListener(listener);
				convertView.setOnClickListener(listener);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows receive their current position here, so the shared listener reports the
		// right item.
		holder.pos = position;
		NetData data = datas.get(position);

		// Thumbnail URLs that do not start with "http" show the nopic placeholder instead of being
		// loaded.
		if (data.getThumburl().startsWith("http")) {
			holder.hp_iv.setImageUrl(data.getThumburl());
		} else {
			holder.hp_iv.setImageResource(R.drawable.nopic);
		}

		return convertView;
	}

	public void upDate(ArrayList<NetData> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		SmartImageView hp_iv;
		int pos;
	}

	/**
	 * Wraps the handler so that it receives both taps and long presses.
	 */
	public void setOnItemLongClickListener(onItemEventListener l) {
		this.listener = new ItemListener(l);
	}
	
	private class ItemListener implements View.OnClickListener, View.OnLongClickListener {
		onItemEventListener listener;

		public ItemListener(onItemEventListener l) {
			this.listener = l;
		}

		@Override
		public boolean onLongClick(View v) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			if (listener != null)
				listener.onItemLongClick(holder.pos);
			// Returning true consumes the long press, so no click follows on release.
			return true;
		}

		@Override
		public void onClick(View v) {
			final ViewHolder holder = (ViewHolder) v.getTag();
			if (listener != null)
				listener.onItemClick(holder.pos);
		}
	}

	/**
	 * Both callbacks receive the adapter position stored in the row's holder.
	 */
	public interface onItemEventListener {
		public void onItemClick(int position);

		public void onItemLongClick(int position);
	}
}
