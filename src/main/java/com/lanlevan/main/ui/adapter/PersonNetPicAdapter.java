/*
 * Binds network pictures into thumbnail rows for PersonalInFormationActivity's list, reusing rows
 * through a ViewHolder kept as the view tag. The list is set at construction and replaced through
 * upDate, which redraws. A null or empty list shows no rows.
 */
package com.lanlevan.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanlevan.main.R;
import com.lanlevan.main.entity.mine.NetData;
import com.lanlevan.main.ui.setting.PersonalInFormationActivity;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class PersonNetPicAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NetData> datas;
	
	private PersonalInFormationActivity personalInFormationActivity;


	public PersonNetPicAdapter(Context mContext, ArrayList<NetData> datas, PersonalInFormationActivity personalInFormationActivity) {
		this.mContext = mContext;
		this.datas = datas;
		this.personalInFormationActivity = personalInFormationActivity;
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
		// Rows use the same layout as NetPicAdapter and are reused whenever the list view offers
		// one.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_hp_list, parent, false);
			holder = new ViewHolder();
			holder.hp_iv = (SmartImageView) convertView
					.findViewById(R.id.hp_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NetData data = datas.get(position);
		
		// Unlike NetPicAdapter, every thumbnail URL goes straight to SmartImageView with no
		// placeholder check.
		holder.hp_iv.setImageUrl(data.getThumburl());

		return convertView;
	}

	/**
	 * Stores the caller's list and redraws from it.
	 */
	public void upDate(ArrayList<NetData> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		SmartImageView hp_iv;
	}

}
