/*
 * Binds Collection entries into item_find cards for a RecyclerView, reading list index i - 1 for
 * adapter position i. onCreateViewHolder inflates a FindViewHolder and onBindViewHolder passes it
 * to bindItem. bindItem sizes the image views, loads the thumbnail and author photo through
 * ImageLoader, fills title and address, and wires the click handlers. Row taps go to the optional
 * OnItemClickListener, while an avatar tap opens ActivityOtherHomePage for that entry's author.
 */
package com.lanlevan.main.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.ui.mine.homepage.ActivityOtherHomePage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<Collection> collections;

	/**
	 * Index of the entry being bound, overwritten on every bindItem call; the avatar handler uses
	 * the captured i instead of this field.
	 */
	private int position;
	private RelativeLayout.LayoutParams itemLayoutParams;

	private LayoutInflater inflater;

	public OnItemClickListener itemClickListener;

	public FindAdapter(Context context, List<Collection> collections) {
		super();
		this.context = context;
		this.collections = collections;

		inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Height is half the display width, e.g. 1080 px wide gives 540 px tall; this one
		// LayoutParams object is set on both views of every holder.
		itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(point.x/2.0));
	}

	public FindViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View holderView = inflater.inflate(R.layout.item_find, parent, false);
		return new FindViewHolder(holderView);
	}

	public void bindItem(final FindViewHolder holder, final int i) {
		// Adapter position 3 reads collections element 2.
		position = i - 1;

			//瀑布流点击事件回调
			if (this.itemClickListener != null) {
				// Listeners attach only if itemClickListener was set before this row was bound;
				// the position passed on is read at tap time through getLayoutPosition, not taken
				// from i.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
					}
				});

				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						itemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
						return true;
					}
				});
			}

		//大小设置
			holder.thumbnail.setLayoutParams(itemLayoutParams);
			holder.videoBadge.setLayoutParams(itemLayoutParams);

		//加载图与标题
		ImageLoader.getInstance().displayImage(collections.get(position).getThumburl(), holder.thumbnail);
		holder.titleView.setText(collections.get(position).getName());
		String address = collections.get(position).getAddress();
		if (StringUtil.isEmpty(address)) {
			holder.locationView.setText(R.string.address_unknow);
		} else {
			holder.locationView.setText(address);
		}

		ImageLoader.getInstance().displayImage(collections.get(position).getAuthor().getHeadphoto(), holder.headImage);

		//点击头像跳转
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityOtherHomePage.class);
				// Uses i - 1 captured at bind time, because by the time of the tap the position
				// field may hold a later-bound row's index.
				intent.putExtra("domainname", collections.get(i - 1).getAuthor().getDomainname());
				intent.putExtra("nickname", collections.get(i - 1).getAuthor().getNickname());
				context.startActivity(intent);
			}
		});

		//播放按钮的显示与隐藏
		if (collections.get(position).getPicmode().equals("6")){
			// Only a picmode equal to "6" shows the badge; any other value hides it, which also
			// clears a badge left on a recycled holder.
			holder.videoBadge.setVisibility(View.VISIBLE);
		}else {
			holder.videoBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		this.bindItem((FindViewHolder) holder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createItemViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return collections.size();
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View itemView, int position);

		void onItemLongClick(View itemView, int position);
	}
}
