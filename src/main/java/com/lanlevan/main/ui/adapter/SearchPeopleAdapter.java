/*
 * Binds a list of found users to rows of the item_find layout, reusing a recycled row when the
 * list view passes one in. The whole list can be swapped through upDate. A follow tap goes back to
 * the SearchActivity with the user's domain, the tapped button view and the row position, and the
 * activity decides what follows.
 */
package com.lanlevan.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.entity.findperson.FindHotUserData;
import com.lanlevan.main.ui.find.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the users a search found: head, nickname, home address and a follow button. A tap on the
 * follow button asks the SearchActivity to toggle following that user.
 */
public class SearchPeopleAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final SearchActivity searchActivity;
	/**
	 * Null is allowed: getCount then reports zero rows, so the list never asks getView or getItem
	 * for a position.
	 */
	private ArrayList<FindHotUserData> datas;

	public SearchPeopleAdapter(Context context, SearchActivity searchActivity, ArrayList<FindHotUserData> datas) {
		this.inflater = LayoutInflater.from(context);
		this.searchActivity = searchActivity;
		this.datas = datas;
	}

	/**
	 * Shows datas in place of the rows before.
	 */
	public void upDate(ArrayList<FindHotUserData> datas) {
		// The caller's list is kept by reference, so later changes to it show up at the next
		// redraw or notify.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up again on each bind, and every field below is set each time, so a
		// recycled row shows nothing of the user it held before.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_find, parent, false);

		ImageView ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvEmail = (TextView) convertView.findViewById(R.id.tvEmail);
		ImageView btAdd = (ImageView) convertView.findViewById(R.id.btAdd);

		final FindHotUserData people = datas.get(position);
		tvName.setText(people.getNickname());
		// The same home address form as the find-people rows.
		tvEmail.setText("pano.example/" + people.getDomain());
		btAdd.setVisibility(View.VISIBLE);
		// Only the exact string "1" shows the followed mark; any other value, null included, shows
		// the follow mark.
		btAdd.setImageResource("1".equals(people.getIs_follow()) ? R.drawable.attention_ok : R.drawable.attention);
		// A fresh listener on each bind captures this row's user and position; a recycled button
		// would otherwise act for its old user.
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchActivity.setFollow(people.getDomain(), v, position);
			}
		});
		ImageLoader.getInstance().displayImage(people.getHeadphoto(), ivHead);
		return convertView;
	}
}
