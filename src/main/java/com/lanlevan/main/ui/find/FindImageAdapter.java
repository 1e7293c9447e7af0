/*
 * Binds each Collection into an item_find card for a RecyclerView, with adapter position i reading
 * list element i directly. bindItem sizes the image views, loads the thumbnail and author photo
 * through ImageLoader, sets title and address, and shows a badge for picmode "6". Once its image
 * has loaded, the thumbnail switches to FIT_XY scaling. Row taps and long presses go to the
 * optional OnItemClickListener with the row's current layout position. An avatar tap opens
 * ActivityOtherHomePage with that author's domainname and nickname.
 */
package com.lanlevan.main.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.ui.mine.homepage.ActivityOtherHomePage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FindImageAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<Collection> collections;

	private RelativeLayout.LayoutParams itemLayoutParams;

	private LayoutInflater inflater;

	public OnItemClickListener itemClickListener;

	public FindImageAdapter(Context context, List<Collection> collections) {
		super();
		this.context = context;
		this.collections = collections;

		inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Height is half the display width, e.g. 720 px wide gives 360 px; this single
		// LayoutParams instance is shared by both views in all holders.
		itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(point.x/2.0));
	}

	public FindViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View holderView = inflater.inflate(R.layout.item_find, parent, false);
		return new FindViewHolder(holderView);
	}

	public void bindItem(final FindViewHolder holder, final int i) {

			//瀑布流点击事件回调
			if (this.itemClickListener != null) {
				// Attached only if a listener was set before this row was bound, so setting one
				// later affects rows only when they are bound again.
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
						// Returning true consumes the long press, so no click is delivered after
						// it.
						return true;
					}
				});
			}

		//大小设置
		holder.thumbnail.setLayoutParams(itemLayoutParams);
		holder.videoBadge.setLayoutParams(itemLayoutParams);

		//加载图与标题
		ImageLoader.getInstance().displayImage(collections.get(i).getThumburl(), holder.thumbnail, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}

			// FIT_XY is applied only after a successful load, stretching the bitmap to fill the
			// half-width height; on failure or cancel the layout's own scale type stays.
			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});
		holder.titleView.setText(collections.get(i).getName());
		String address = collections.get(i).getAddress();
		if (StringUtil.isEmpty(address)) {
			holder.locationView.setText(R.string.address_unknow);
		} else {
			holder.locationView.setText(address);
		}

		ImageLoader.getInstance().displayImage(collections.get(i).getAuthor().getHeadphoto(), holder.headImage);

		//点击头像跳转
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityOtherHomePage.class);
				// i is final and captured, so the tap reads the entry this holder was bound to
				// even after other rows are bound.
				intent.putExtra("domainname", collections.get(i).getAuthor().getDomainname());
				intent.putExtra("nickname", collections.get(i).getAuthor().getNickname());
				context.startActivity(intent);
			}
		});

		//播放按钮的显示与隐藏
		if (collections.get(i).getPicmode().equals("6")){
			// A picmode of exactly "6" shows the badge; every other value hides it, resetting
			// recycled holders.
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

	/**
	 * Callbacks get the tapped item view and its layout position at the moment of the tap.
	 */
	public interface OnItemClickListener {
		void onItemClick(View itemView, int position);

		void onItemLongClick(View itemView, int position);
	}
}
