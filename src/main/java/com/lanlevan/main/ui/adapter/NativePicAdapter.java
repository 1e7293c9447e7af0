/*
 * Lists pictures stored on the device for NativeFragment and starts their uploads. Each row shows
 * the small picture if its file exists and an upload icon while status is 0, and it sends taps,
 * long presses and icon taps back to the fragment. checkIsUpload runs at construction and after
 * every upDate. It decides whether automatic upload is allowed and which creation time a picture
 * must pass. getView then asks the fragment to upload each qualifying row as it is bound.
 */
package com.lanlevan.main.ui.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.mine.NativeFragment;
import com.lanlevan.main.libs.PicUtils;
import com.lanlevan.main.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

public class NativePicAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TablePicEntity> lists;
	private NativeFragment nativeFragment;
	private boolean canAutoUpdate;
	/**
	 * Creation-time threshold in milliseconds: rows created after it are uploaded automatically
	 * while canAutoUpdate holds.
	 */
	private long checkUploadTime;

	public class ViewHolder {
		public ImageView hp_iv;
		public ImageView show_share;
		public ProgressBar pb;
		public TextView tvLoadingFont;

		/**
		 * Shows or hides the progress bar and its text together; the fragment receives the holder
		 * through upload so it can toggle this.
		 */
		public void setUploadStatus(boolean isUploading) {
			if (isUploading) {
				pb.setVisibility(View.VISIBLE);
				tvLoadingFont.setVisibility(View.VISIBLE);
			} else {
				pb.setVisibility(View.GONE);
				tvLoadingFont.setVisibility(View.GONE);
			}
		}
	}

	public NativePicAdapter(Context mContext, ArrayList<TablePicEntity> lists,
			NativeFragment nativeFragment) {
		this.mContext = mContext;
		this.nativeFragment = nativeFragment;
		this.lists = lists;
		checkIsUpload();
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		final TablePicEntity item = lists.get(position);

		ViewHolder holder;
		// New rows start with the progress hidden; recycled rows keep whatever upload status their
		// holder last set.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.native_pic_list_item, parent, false);
			holder = new ViewHolder();
			holder.hp_iv = (ImageView) convertView.findViewById(R.id.hp_iv);
			holder.hp_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.show_share = (ImageView) convertView
					.findViewById(R.id.show_share);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.pbForNativePic);
			holder.tvLoadingFont = (TextView) convertView
					.findViewById(R.id.tvLoadingFont);
			holder.setUploadStatus(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (lists == null || lists.size() == 0) {
			return convertView;
		}

		// The picture is drawn only when the small file exists on disk.
		File file = new File(item.getSmallPicPath());
		if (file.exists()) {
			PicUtils.showNativePic(item.getSmallPicPath(), holder.hp_iv);
		}

		// Status 0 shows the upload icon; any other status hides it.
		if (item.getStatus() == 0) {
			holder.show_share.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.icon_upload));
			holder.show_share.setVisibility(View.VISIBLE);
		} else {
			holder.show_share.setVisibility(View.GONE);
		}

		holder.show_share.setTag(item);

		final ViewHolder holderRef = holder;
		holder.show_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nativeFragment.upload(item, holderRef);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nativeFragment.onClick(position);
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				nativeFragment.onLongClick(position);
				return true;
			}
		});

		// Every bind of a row that qualifies issues the upload request. For example, a picture
		// created five minutes ago passes a threshold of ten minutes ago.
		if (canAutoUpdate && item.getCreateTime() > checkUploadTime )
			nativeFragment.upload(item, holder);

		return convertView;
	}

	/**
	 * The new list is shown first, and then the upload window is recomputed from the current time.
	 */
	public void upDate(ArrayList<TablePicEntity> lists) {
		this.lists = lists;
		notifyDataSetChanged();
		checkIsUpload();
	}

	private void checkIsUpload() {
		// Automatic upload needs an active Wi-Fi connection, the Wi-Fi upload preference and a
		// logged-in user.
		canAutoUpdate = isWifiOk(mContext) && SharepreferenceUtil.getWifiUpload(mContext) && CommonUtil.isLogin(mContext);

		// The threshold is the later of ten minutes ago and DeTuApplication.lastUploadTime. With
		// now at 1,000,000 ms, minTime is 400,000, so a lastUploadTime of 700,000 wins and only
		// pictures created after 700,000 qualify.
		long minTime = System.currentTimeMillis() - 10 * 60 * 1000;
		checkUploadTime = Math.max(minTime, DeTuApplication.lastUploadTime);
	}

	private boolean isWifiOk(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data or no active network both give false.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
			return true;

		return false;
	}
}
