/*
 * The "Mine" tab: a BaseViewPagerView of pages from MineListViewAdapter under a title bar whose
 * right button toggles a popup offering LiGuangObjectListActivity or picking a local photo through
 * SerchNativePhotoActivity. onCreateView must build the adapter and pager before getComments,
 * which places the pager and binds the views that the page listener and initView use. Selecting
 * page 1 hides the right button and, when not logged in, offers a login dialog whose cancel
 * returns to page 0. The fragment also keeps refresh listeners by string key and forwards
 * onListFragmentRefresh to all of them.
 */
package com.lanlevan.main.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.adapter.MineListViewAdapter;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.setting.LoginToActivity;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.util.DialogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MineFragment extends Fragment implements RegisterRefreshInterface, OnListFragmentRefreshListener, View.OnClickListener {

	private Context context;
	private BaseViewPagerView baseViewPager;
	private MineListViewAdapter adapter;
	private ImageView mineTitle_more;
	private RelativeLayout minepage_rl;
	private TextView read_from_cameraTv, read_from_localTv, hp_pop_cancelTv;
	private View view_stylepop;
	/**
	 * Request code that tags the local photo picker's result.
	 */
	private static int RECEIVE_PIC_FROM_NATIVE = 1102;
	/**
	 * onCreateView opens on page 1 when this is non-null, otherwise on page 0.
	 */
	private String msg;

	public static MineFragment newInstance() {

		MineFragment m = new MineFragment();

		return m;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main, container, false);
		// Child fragment manager, so the pages are nested under this fragment; titles come from
		// R.array.mine_list_titles.
		adapter = new MineListViewAdapter(getChildFragmentManager(), getActivity().getResources().getStringArray(R.array.mine_list_titles));
		baseViewPager = new BaseViewPagerView(getActivity(), adapter);
		getComments(view);
		baseViewPager.setOnPageChangeListener(onPageChangeListener);
		if (msg == null) {
			baseViewPager.setCurrentItem(0);
		} else {
			baseViewPager.setCurrentItem(1);
		}
		initView();
		return view;

	}

	@Override
	public void onListFragmentRefresh() {
		// The null check covers calls after onDestroy, which sets the map to null; listeners are
		// called in HashMap order, which is unspecified.
		if (onListFragmentRefreshListenerMap != null && !onListFragmentRefreshListenerMap.isEmpty()) {
			Iterator<Map.Entry<String, OnListFragmentRefreshListener>> iterator = onListFragmentRefreshListenerMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, OnListFragmentRefreshListener> entry = iterator.next();
				entry.getValue().onListFragmentRefresh();
			}
		}

	}

	/**
	 * One listener per key; registering with an existing key replaces the earlier listener.
	 */
	private HashMap<String, OnListFragmentRefreshListener> onListFragmentRefreshListenerMap = new HashMap<String, OnListFragmentRefreshListener>();

	@Override
	public void setOnListFragmentRefreshListener(OnListFragmentRefreshListener onListFragmentRefreshListener, String key) {

		onListFragmentRefreshListenerMap.put(key, onListFragmentRefreshListener);
	}

	@Override
	public void removeListeners(String key) {
		// A null or unknown key leaves the map unchanged.
		if (onListFragmentRefreshListenerMap != null && key != null) {
			if (onListFragmentRefreshListenerMap.containsKey(key)) {
				onListFragmentRefreshListenerMap.remove(key);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every listener reference when the fragment is destroyed; later refresh and remove
		// calls then see null and do nothing.
		if (onListFragmentRefreshListenerMap != null) {
			onListFragmentRefreshListenerMap.clear();
			onListFragmentRefreshListenerMap = null;
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Page 1 hides the right menu button; any other page shows it again.
			if (position == 1) {
				mineTitle_more.setVisibility(View.GONE);
				if (!CommonUtil.isLogin(context)) {
					DialogUtil.alertDialog(context, getResources().getString(R.string.login_title), 
							getResources().getString(R.string.login_msg), 
							getResources().getString(R.string.login), 
							getResources().getString(R.string.cancel), 
							new DialogCallBack() {
								
								@Override
								public void clickPoisitiveBtn() {
									Intent intent = new Intent();
									intent.setClass(context, LoginToActivity.class);
									startActivity(intent);								
								}
								
								@Override
								public void clickNegativBtn() {
									// Cancelling the login sends the pager back to page 0 and
									// closes any progress dialog.
									baseViewPager.setCurrentItem(0);
									CommDialog.stopProgressDialog();
								}
					});
				}
			} else {
				mineTitle_more.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_from_cameraTv:
			Intent Liguang_intent = new Intent(context, LiGuangObjectListActivity.class);
			startActivity(Liguang_intent);
			break;
		case R.id.read_from_localTv:
			// The popup closes before the storage check, so it is hidden even when the picker does
			// not open.
			minepage_rl.setVisibility(View.GONE);
			view_stylepop.setVisibility(View.GONE);
			String sdStatus = Environment.getExternalStorageState();
			// Without mounted external storage a message is shown and the picker is not started.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				CommDialog.ShowMessage(context, "没有找到sd卡");
				return;
			}
			Intent intent = new Intent(context, SerchNativePhotoActivity.class);
			startActivityForResult(intent, RECEIVE_PIC_FROM_NATIVE);
			break;
		case R.id.hp_pop_cancelTv:
			minepage_rl.setVisibility(View.GONE);
			view_stylepop.setVisibility(View.GONE);
			break;
		case R.id.iv_menu_right:
			// Only GONE counts as hidden; any other state closes the popup and overlay.
			if (minepage_rl.getVisibility() == View.GONE) {
				minepage_rl.setVisibility(View.VISIBLE);
				view_stylepop.setVisibility(View.VISIBLE);
			} else {
				minepage_rl.setVisibility(View.GONE);
				view_stylepop.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	public void getComments(View v) {
		FrameLayout main_fragment = (FrameLayout) v.findViewById(R.id.main_fragment);
		View titleBar = v.findViewById(R.id.mine_titleBar);
		ImageView title_menu = (ImageView) titleBar.findViewById(R.id.iv_menu_left);
		TextView title_text = (TextView) titleBar.findViewById(R.id.tv_title);
		title_text.setText(context.getResources().getString(R.string.mine_text));
		title_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityMain) getActivity()).setSlidingToggle();
			}
		});
		// baseViewPager must already exist here, which is why onCreateView builds it before
		// calling this method.
		main_fragment.addView(baseViewPager);
		mineTitle_more = (ImageView) titleBar.findViewById(R.id.iv_menu_right);
		mineTitle_more.setVisibility(View.VISIBLE);

		minepage_rl = (RelativeLayout) v.findViewById(R.id.minepage_rl);
		read_from_cameraTv = (TextView) v.findViewById(R.id.read_from_cameraTv);
		read_from_localTv = (TextView) v.findViewById(R.id.read_from_localTv);

		hp_pop_cancelTv = (TextView) v.findViewById(R.id.hp_pop_cancelTv);

		view_stylepop = v.findViewById(R.id.view_stylepop);

		mineTitle_more.setOnClickListener(this);
		read_from_cameraTv.setOnClickListener(this);
		read_from_localTv.setOnClickListener(this);
		hp_pop_cancelTv.setOnClickListener(this);

	}

	// 弹出层的点击事件
	public void initView() {
		// pop消失时的监听器
		view_stylepop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				view_stylepop.setVisibility(View.GONE);

				minepage_rl.setVisibility(View.GONE);
			}
		});

	}

}
