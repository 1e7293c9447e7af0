/*
 * Lets the user pick pictures found on the device and import them as local picture records. Each
 * start reloads the list from PicUtils and rebuilds a position-to-visibility map that both the
 * item click handler and the adapter read, so a row's check mark survives view recycling. Tapping
 * the import text walks that map and builds a TablePicEntity for each checked picture. It inserts
 * each one through DetuDBManager, sets DeTuApplication.nativeListUpdate and closes the screen,
 * while the back icon only closes it.
 */
package com.lanlevan.main.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.CopyWritingUtils;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.libs.PicUtils;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.libs.DateUtil;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class SerchNativePhotoActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private ImageView back_Iv;
	private TextView importTv;
	private ListView serchNativePiclv;
	/**
	 * Keys are list positions and values are View.VISIBLE for checked or View.GONE for unchecked;
	 * onStart fills every position so the adapter's unboxing get never meets a missing key.
	 */
	private HashMap<Integer, Integer> hashMap = null; // 记载显示状态
	private LinearLayout serch_nodata;
	private ImageView show_checked;
	private LinkedList<TablePicEntity> pics;
	private SerchNativityPicsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_import_nativityphoto);

	}

	@Override
	public void onStart() {
		super.onStart();
		// initView runs on every start, so views and listeners are bound again each time the
		// screen returns to the foreground.
		initView();

		// The map is rebuilt on each start, so coming back to this screen clears every earlier
		// check mark.
		hashMap = new HashMap<Integer, Integer>();

		pics = new PicUtils(context).getAllPics();
		for (int i = 0; pics != null && i < pics.size(); i++) {
			hashMap.put(i, View.GONE);
		}

		// With no pictures only the no-data panel shows and no adapter is set; the map then stays
		// empty, so import inserts nothing but still sets the update flag and closes.
		if (pics == null || pics.size() == 0) {
			serch_nodata.setVisibility(View.VISIBLE);
		} else {
			adapter = new SerchNativityPicsAdapter();
			serchNativePiclv.setAdapter(adapter);
		}

		serchNativePiclv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				ImageView show_checked = (ImageView) view
						.findViewById(R.id.show_checked);
				// The overlay on the tapped row is flipped directly and the new state is saved
				// under its position, which getView uses to redraw the row after recycling.
				int show = show_checked.getVisibility();
				if (show == View.VISIBLE) {
					show_checked.setVisibility(View.GONE);
					show = View.GONE;
				} else {
					show_checked.setVisibility(View.VISIBLE);
					show = View.VISIBLE;
				}
				hashMap.put(position, show);
			}
		});

	}

	private void initView() {

		View titleBar = this.findViewById(R.id.serNativePicTitleBar);
		titleBar.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		titleBar.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
		back_Iv = (ImageView) titleBar.findViewById(R.id.iv_menu_back);
		back_Iv.setVisibility(View.VISIBLE);
		back_Iv.setOnClickListener(this);
		importTv = (TextView) titleBar.findViewById(R.id.tv_save);
		importTv.setVisibility(View.VISIBLE);
		importTv.setText(getResources().getString(R.string.importPic));

		serchNativePiclv = (ListView) findViewById(R.id.showNativePiclv);
		serch_nodata = (LinearLayout) findViewById(R.id.serch_nodata);
		back_Iv.setOnClickListener(this);
		importTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_menu_back:
			this.finish();
			break;

		case R.id.tv_save:
			long createTime = DateUtil.getCurrentTime();
			ArrayList<File> upFiles = new ArrayList<File>();
			// For each map key in keySet order, its stored state decides whether the picture at
			// the same loop index is added to the upload list.
			int filesSize = hashMap.size();
			Set<Integer> keys = hashMap.keySet();
			Object[] intKeys = keys.toArray();
			for (int i = 0; i < filesSize; i++) {
				int isShown = hashMap.get(intKeys[i]);
				if (isShown == View.VISIBLE) { // 选中的图片
					upFiles.add(new File(pics.get(i).getPicpath()));
				}
			}

			DetuDBManager dm = DetuDBManager.getInstance(context);
			for (int i = 0; i < upFiles.size(); i++) { // 插入数据库
				Log.i("file", i + "--" + upFiles.get(i).getAbsolutePath());
				TablePicEntity tab = new TablePicEntity();
				// Each row gets the base time plus its index plus one, for example base T gives
				// T+1, T+2, T+3 for three files, so every inserted record has its own createTime,
				// which ShowNativePhotoActivity later uses to load and delete it.
				tab.setCreateTime(createTime + (i + 1));
				tab.setMobile_preview(upFiles.get(i).getAbsolutePath());
				tab.setPicpath(upFiles.get(i).getAbsolutePath());
				tab.setpId(0);
				tab.setSmallPicPath(upFiles.get(i).getAbsolutePath());

				tab.setTags(new CopyWritingUtils().getPicture_topic());

				// java.sql.Date takes milliseconds, so the formatted name gives PANO_ followed by
				// fourteen digits, year down to second, of that row's time.
				Date date = new Date(createTime + (i + 1));
				SimpleDateFormat dateformat1 = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				tab.setPicName("PANO_" + dateformat1.format(date));
				// Status 0 is what ShowNativePhotoActivity reads to show the upload icon instead
				// of the share icon.
				tab.setStatus(0);
				HashMap<String, Integer> picSize = new PicUtils(context)
						.getPicSize(new File(upFiles.get(i).getAbsolutePath()));
				// String.valueOf on a missing key yields the text null rather than failing, so the
				// rectangle string is still built.
				String height = "" + String.valueOf(picSize.get("height"));
				String width = "" + String.valueOf(picSize.get("width"));

				// For a 4000 by 2000 picture the rectangle becomes "0,0,4000,2000", the full
				// image.
				tab.setThumbnailRect("0,0," + width + "," + height);
				tab.setThumburl(upFiles.get(i).getAbsolutePath());
				tab.setWapPath(upFiles.get(i).getAbsolutePath());
				dm.insertPicInfo(tab);
			}

			DeTuApplication.nativeListUpdate = true;
			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * Reads the activity's pics list and selection map directly, and is only created when pics has
	 * at least one entry.
	 */
	class SerchNativityPicsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder viewHolder;

		class ViewHolder {
			ImageView picIv;
			ImageView checkedIv;
		}

		@Override
		public View getView(int poisition, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						SerchNativePhotoActivity.this).inflate(
						R.layout.item_native, null);
				viewHolder = new ViewHolder();
				viewHolder.picIv = (ImageView) convertView
						.findViewById(R.id.hp_iv);
				viewHolder.checkedIv = (ImageView) convertView
						.findViewById(R.id.show_checked);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String smpicPath = pics.get(poisition).getSmallPicPath();
			// The small picture path is stored as the image view's tag before loading it into the
			// view.
			viewHolder.picIv.setTag(smpicPath);
			if (viewHolder.picIv.getTag() != null
					&& viewHolder.picIv.getTag().equals(smpicPath)) {
				PicUtils.showNativePic(smpicPath, viewHolder.picIv);
			}
			// Restores the saved check state for this position, so a recycled row never keeps the
			// mark of the picture it showed before.
			int show = hashMap.get(poisition);
			viewHolder.checkedIv.setVisibility(show);
			return convertView;
		}

	}

}
