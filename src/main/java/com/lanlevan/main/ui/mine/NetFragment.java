/*
 * Shows the logged-in user's pictures from the server in a pull-to-refresh list, with a
 * placeholder when there are none. Pulling down resets the list and requests a refresh; pulling up
 * requests more. Each request gets its own getDataback, which captures requestType when it is
 * built and so replaces or appends the reply. A fetch also runs when the page becomes visible with
 * nothing loaded, and on a "toRefresh" broadcast, whose receiver is registered in onCreateView and
 * unregistered in onDestroyView. A confirmed long-press deletes a picture on the server; on
 * success the list is fetched again, the local record is updated and the local list is flagged for
 * reload.
 */
package com.lanlevan.main.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.mine.NetData;
import com.lanlevan.main.entity.mine.NetEntity;
import com.lanlevan.main.manager.NetManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.adapter.NetPicAdapter;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.setting.LoginToActivity;
import com.lanlevan.main.ui.takephoto.ShowNetPhotoActivity;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.libs.DateUtil;
import com.lanlevan.main.util.DialogUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络图片Fragment
 */
public class NetFragment extends Fragment implements NetPicAdapter.onItemEventListener, View.OnClickListener{
	/**
	 * Static, so it is shared by every instance and outlives view recreation; setUserVisibleHint
	 * fetches only when it is null or empty or no adapter exists yet.
	 */
	private static ArrayList<NetData> datalists;
	private RelativeLayout mine_nodata;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * -1 means no reply has arrived yet; otherwise it holds the time of the last successful reply,
	 * shown in the pull header's "last updated" label.
	 */
	private long lastRefrashTime=-1;
	private NetPicAdapter netPicAdapter;
	private NetManager netManager;
	private Context context;
	/**
	 * Copied by each getDataback when it is built, to choose between replacing and appending.
	 */
	private int requestType;
	private final String TAG = "NetFragment";
	public static final int  REQUEST_REFRESH=1;
	public static final int  REQUEST_MORE=2;
	/**
	 * "toRefresh" is broadcast by NativeFragment's delete callback after a successful server
	 * delete.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getPicList();
		}
	};

	/**
	 * Chooses the NetManager flag in getPicList: true for the first fetch after each onCreateView,
	 * false afterwards.
	 */
	private boolean mFlagPicsLoaded;
	private String wap_path;
	
	
	public static NetFragment newInstance (){
		NetFragment nf = new NetFragment();
		return nf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered on every view creation and unregistered in onDestroyView, so the two calls
		// stay balanced.
		registerBoradcastReceiver();
		context = getActivity();
		mFlagPicsLoaded=false;
		View view = inflater.inflate(R.layout.activity_mine_net, container, false);
		initView(view);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Switching back to this page keeps the list already loaded. An empty reply sets
			// datalists to null, so an account with no pictures is fetched again on each visit.
			if(datalists == null || datalists.size() == 0 || netPicAdapter == null){
				getPicList();
			}
			
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			// The label is set only in the PULL_TO_REFRESH state. It is left blank before the
			// first reply, then shows the prefix plus how long ago lastRefrashTime was.
			if (state == PullToRefreshBase.State.PULL_TO_REFRESH){

				if(lastRefrashTime != -1){    //不是第一次刷新
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getActivity().getString(R.string.last_refresh_time)
							+ DateUtil.FromNowString(lastRefrashTime, getActivity()));
				}else{
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				}

			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			if (CommonUtil.isLogin(context)) {

				// Undoes setStopRefresh, so pulling up can append again after a fresh load.
				canpulltoup = true;    //重新启用上拉提取功能
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

				datalists = new ArrayList<NetData>();
				requestType = REQUEST_REFRESH;
				if (Util.isNetworkAvaliable(getActivity())) {
					if(netManager==null)
					netManager = new NetManager(true, context, NetFragment.this);
					netManager.RequestUserPicData(requestType,SharepreferenceUtil.getDeadphoto(context), new getDataback(context, mPullToRefreshListView));
				} else {
					// Offline, nothing is requested; after 600 ms the header is closed so the
					// spinner does not stay open.
					mPullToRefreshListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mPullToRefreshListView.onRefreshComplete();
						}
					}, 600);
				}

			}else {
				Intent intent = new Intent();
				intent.setClass(context, LoginToActivity.class);
				startActivity(intent);
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (CommonUtil.isLogin(context)) {
				// Unlike the pull-down path, this one sends the request without a network check.
				requestType = REQUEST_MORE;
				if(netManager==null)
				netManager = new NetManager(true, context, NetFragment.this);
			netManager.RequestUserPicData(requestType,SharepreferenceUtil.getDeadphoto(context), new getDataback(context, mPullToRefreshListView));
			}else {
				Intent intent = new Intent();
				intent.setClass(context, LoginToActivity.class);
				startActivity(intent);
			}

		}

	};


	private void initView(View v) {

		mine_nodata = (RelativeLayout) v.findViewById(R.id.mine_nodata);

		mPullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.refresh_listView);
		mPullToRefreshListView
				.setOnPullEventListener(onPullEventListener);
		mPullToRefreshListView.setOnRefreshListener(onRefreshListener);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

	}
	private void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("toRefresh");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

	}
	/**
	 * Does nothing when offline. Each call builds a new NetManager, and the reply replaces the
	 * list.
	 */
	private void getPicList() {
		// 获取用户刷新图像列表
		Log.e("", "reflesh picList");

		if(Util.isNetworkAvaliable(getActivity())){

			if(!mFlagPicsLoaded){

				netManager = new NetManager(true, context, NetFragment.this);
				mFlagPicsLoaded=true;
			}else {
				netManager = new NetManager(false, context, NetFragment.this);
			}

			requestType = REQUEST_REFRESH;
			if(Util.isNetworkAvaliable(getActivity()))
			netManager.RequestUserPicData(REQUEST_REFRESH, SharepreferenceUtil.getDeadphoto(context),
					new getDataback(context, mPullToRefreshListView));
		}
	}

	private class getDataback extends DuomaiJsonHttpResponseHandler {
		/**
		 * Copied when the handler is built, so a later pull that changes requestType cannot turn
		 * this reply from a replace into an append.
		 */
		private final int mRequestType = requestType;

		public getDataback(Context context,
				PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			// The pull header is closed first, whatever the reply holds.
			NetFragment.this.mPullToRefreshListView.onRefreshComplete();
			NetEntity netEntity = StringUtil
					.Resolve(result.toString(), NetEntity.class);
			lastRefrashTime = System.currentTimeMillis();
			// REQUEST_MORE appends the page only while canpulltoup is true: 20 loaded items plus a
			// 10-item page give 30. With no list yet, the page becomes the list. A refresh always
			// replaces it.
			if (mRequestType == REQUEST_MORE) {
				if (datalists == null) {
					datalists = netEntity.getData();
				} else if (netEntity.getData() != null) {
					if (canpulltoup) {
						datalists.addAll(netEntity.getData());
					}
				}
			} else {
				datalists = netEntity.getData();
			}
			if (datalists != null) {
				if (datalists.size() > 0) {
					NetFragment.this.mPullToRefreshListView.setVisibility(View.VISIBLE);
					mine_nodata.setVisibility(View.GONE);
				}else if (datalists.size()==0){
					NetFragment.this.mPullToRefreshListView.setVisibility(View.GONE);
					mine_nodata.setVisibility(View.VISIBLE);
					datalists = null;
				}

				if (netPicAdapter == null) {
					netPicAdapter = new NetPicAdapter(NetFragment.this.context, datalists);
					netPicAdapter.setOnItemLongClickListener(NetFragment.this);
					NetFragment.this.mPullToRefreshListView.setAdapter(netPicAdapter);
				} else {
					netPicAdapter.upDate(datalists);
				}
				// Gives the manager the list now shown.
				netManager.setUpdateListData(datalists);

			}

		}

		@Override
		public void onLoadFail(JSONObject result) {
			try {
				// A failed request shows the server's "msg" text; a reply without it is only
				// logged.
				Toast.makeText(NetFragment.this.context, result.getString("msg"), Toast.LENGTH_SHORT).show();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onLoadSuccessNoData() {

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);

		}

	}
	/**
	 * Cleared by setStopRefresh and set again by each pull-down; while false, REQUEST_MORE replies
	 * are not appended.
	 */
	private boolean canpulltoup=true;
	/**
	 * Limits the list to pulling down, so no further pages are requested until a pull-down resets
	 * the mode to BOTH.
	 */
	public void setStopRefresh(){
		//禁止上拉刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		canpulltoup =false;
	}
	@Override
	public void onClick(View v) {
	
		if(!StringUtil.isEmpty(wap_path)) {
			v.getId();
		}
	}
	/**
	 * Offline this does nothing. It uses the netManager left by an earlier fetch.
	 */
	private void deletePic(String id){
		if(Util.isNetworkAvaliable(getActivity()))
		netManager.RequestDeleteUserPicData(id, new DeletePicCallback(context, id));
	}
	private class DeletePicCallback extends DuomaiJsonHttpResponseHandler{
		/**
		 * The server id of the deleted picture, also used to find its local record.
		 */
		String pId;

		public DeletePicCallback(Context context,
								 String id) {
			super(context, NetFragment.this.mPullToRefreshListView);
			pId=id;
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			// Fetches the list again, updates the local record through setPhotoToLocal, and raises
			// nativeListUpdate so NativeFragment reloads on its next resume or visibility change.
			getPicList();
			//编辑表并刷新本地文件数据
			DetuDBManager manager = DetuDBManager.getInstance(NetFragment.this.context);
			manager.setPhotoToLocal(pId);
			//标记刷新本地文件
			DeTuApplication.nativeListUpdate=true;
		}

		@Override
		public void onLoadFail(JSONObject result) {
			try {
				Toast.makeText(NetFragment.this.context, result.getString("msg"), Toast.LENGTH_SHORT).show();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadSuccessNoData() {

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);

		}
	}

	@Override
	public void onItemLongClick(final int position) {
		DialogUtil.alertDialog(context, "删除图片", "确认删除图片吗",
				"确认", "取消", new DialogCallBack() {

					@Override
					public void clickPoisitiveBtn() {
						// The bounds are checked when the user confirms, since the list may have
						// been reloaded while the dialog was open.
						if (datalists != null && position < datalists.size())
						deletePic(datalists.get(position).getId());
					}

					@Override
					public void clickNegativBtn() {
					}
				});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(int pos) {
		// Ignores taps while the list is null or shorter than pos.
		if (datalists == null || pos >= datalists.size()) return;
		NetData item = datalists.get(pos);
		Intent intent = new Intent();
		intent.setClass(context, ShowNetPhotoActivity.class);
		intent.putExtra("id", item.getId());
		intent.putExtra("url", item.getMobile_preview());
		// The nickname and avatar come from the stored user preferences, not from the item.
		intent.putExtra("name", SharepreferenceUtil.getNickname(context));
		intent.putExtra("time", item.getUploadtime());
		intent.putExtra("head", SharepreferenceUtil.getHeadphoto(context));
		intent.putExtra("addressx", item.getAddressx());
		intent.putExtra("addressy", item.getAddressy());
		intent.putExtra("picname", item.getPicname());
		intent.putExtra("thumburl", item.getThumburl());
		intent.putExtra("wap_path", item.getWap_path());

		//这是域名专属参数
		intent.putExtra("domain", SharepreferenceUtil.getDomainname(context));

		startActivity(intent);
	}
}
