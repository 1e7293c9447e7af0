/*
 * Shows one of three user lists in a single list view, chosen by index: 0 reads tuijianDatas, 1
 * followDatas and 2 fansDatas. The owning fragment fills the lists through the setters and picks
 * one with setIndex. getCount and getView both read index, so the index and its list must be in
 * place before the view is refreshed. Each row shows an oval head photo, the nickname, the domain
 * and a follow icon taken from is_follow. Tapping the icon while a network is available passes the
 * row's domain to the fragment's setFollow and then asks the fragment to refresh another list.
 */
package com.lanlevan.main.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.entity.findperson.FindFansData;
import com.lanlevan.main.entity.findperson.FindHotUserData;
import com.lanlevan.main.entity.findperson.FindPeopleData;
import com.lanlevan.main.ui.find.FindPeopleFragment;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class FindPeopleAdapter extends BaseAdapter {

	/**
	 * Supplies the activity for inflation and network checks, and receives follow taps through
	 * setFollow and the refresh calls.
	 */
	private FindPeopleFragment findPeopleFragment;
	private LayoutInflater inflater;

	/**
	 * 0 selects tuijianDatas, 1 followDatas and 2 fansDatas; any other value makes getCount return
	 * 0.
	 */
	private int index = 0;
	private ArrayList<FindHotUserData> tuijianDatas;

	private ArrayList<FindPeopleData> followDatas;

	private ArrayList<FindFansData> fansDatas;

	/**
	 * Overwritten on every bind, so it holds the domain of the row bound most recently.
	 */
	private String domain = "";
	
	public int getIndex() {
		return index;
	}

	/**
	 * Changing the index does not redraw the list; notifyDataSetChanged must follow so that
	 * getCount and getView read the new list.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public ArrayList<FindHotUserData> getTuijianDatas() {
		return tuijianDatas;
	}

	public void setTuijianDatas(ArrayList<FindHotUserData> tuijianDatas) {
		this.tuijianDatas = tuijianDatas;
	}

	public ArrayList<FindPeopleData> getFollowDatas() {
		return followDatas;
	}

	public void setFollowDatas(ArrayList<FindPeopleData> followDatas) {
		this.followDatas = followDatas;
	}

	public ArrayList<FindFansData> getFansDatas() {
		return fansDatas;
	}

	public void setFansDatas(ArrayList<FindFansData> fansDatas) {
		this.fansDatas = fansDatas;
	}

	/**
	 * The fragment must already be attached, because its activity supplies the inflater here.
	 */
	public FindPeopleAdapter(FindPeopleFragment findPeopleFragment) {
		this.findPeopleFragment = findPeopleFragment;
		inflater = findPeopleFragment.getActivity().getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null list for the chosen index counts as empty; for example, index 1 with followDatas
		// null gives 0.
		if (index == 0 && tuijianDatas != null)
			return tuijianDatas.size();
		else if (index == 1 && followDatas != null)
			return followDatas.size();
		else if (index == 2 && fansDatas != null)
			return fansDatas.size();

		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		String imageUrl = "";

		
		// A recycled row keeps its views, but they are looked up again by id on every bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_find, null);

		ImageView ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvEmail = (TextView) convertView.findViewById(R.id.tvEmail);

		final ImageView btAdd = (ImageView) convertView.findViewById(R.id.btAdd);

		// Lets the click listener read the list at this position when the tap happens, not when
		// the row was bound.
		final int pos = position;
		
		if (index == 0) {
			imageUrl = tuijianDatas.get(position).getHeadphoto();

			tvName.setText(tuijianDatas.get(position).getNickname());
			tvEmail.setText("pano.example/" + tuijianDatas.get(position).getDomain());

			domain = tuijianDatas.get(position).getDomain();

			btAdd.setVisibility(View.VISIBLE);
			// An is_follow of "1" shows the followed icon and "0" shows the follow icon; any other
			// value sets no icon here.
			if ("1".equals(tuijianDatas.get(position).getIs_follow()))
				btAdd.setImageResource(R.drawable.attention_ok);
			else if ("0".equals(tuijianDatas.get(position).getIs_follow()))
				btAdd.setImageResource(R.drawable.attention);
			btAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Without a network the tap does nothing; otherwise setFollow receives the
					// row's domain, its position and the tapped view.
					if(Util.isNetworkAvaliable(findPeopleFragment.getActivity())){
						final FindHotUserData _people = tuijianDatas.get(pos);
						findPeopleFragment.setFollow(_people.getDomain(), pos, v);
	
						// index is read at tap time, so if the adapter has switched lists since
						// this row was bound, no refresh is requested.
						if (index == 0){
							findPeopleFragment.callFollowRefresh();
						}	
					}
				}
			});
		} else if (index == 1) {
			imageUrl = followDatas.get(position).getHeadphoto();

			tvName.setText(followDatas.get(position).getNickname());
			tvEmail.setText("pano.example/" + followDatas.get(position).getDomain());

			domain = followDatas.get(position).getDomain();

			btAdd.setVisibility(View.VISIBLE);
			if ("1".equals(followDatas.get(position).getIs_follow()))
				btAdd.setImageResource(R.drawable.attention_ok);
			else if ("0".equals(followDatas.get(position).getIs_follow()))
				btAdd.setImageResource(R.drawable.attention);
			btAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(Util.isNetworkAvaliable(findPeopleFragment.getActivity())){
						findPeopleFragment.setFollow(followDatas.get(pos).getDomain(), pos, v);
						// A follow change made from this list refreshes the tuijian list rather
						// than the follow list.
						if (index == 1) {
							findPeopleFragment.callTuijianRefresh();
						}
					}
				}
			});
		} else if (index == 2) {
			imageUrl = fansDatas.get(position).getHeadphoto();
			tvName.setText(fansDatas.get(position).getNickname());
			tvEmail.setText("pano.example/" + fansDatas.get(position).getDomain());

			domain = fansDatas.get(position).getDomain();

			btAdd.setVisibility(View.VISIBLE);
			if ("1".equals(fansDatas.get(position).getIs_follow()))
				btAdd.setImageResource(R.drawable.attention_ok);
			else if ("0".equals(fansDatas.get(position).getIs_follow()))
				btAdd.setImageResource(R.drawable.attention);
			btAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(Util.isNetworkAvaliable(findPeopleFragment.getActivity())){
						final FindFansData _people = fansDatas.get(pos);
						findPeopleFragment.setFollow(_people.getDomain(), pos, v);
	
						if (index == 2){
							findPeopleFragment.callFollowRefresh();
						}	
					}
				}
			});

			btAdd.setTag(position);
		}
		
		// Head photos load with the application's shared display options; the oval conversion runs
		// only after a bitmap arrives, so failed or cancelled loads get no conversion.
		ImageLoader.getInstance().displayImage(imageUrl, ivHead, DeTuApplication.options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				((ImageView)view).setImageBitmap(BitmapUtil.toOvalBitmap(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		return convertView;
	}
}
