/*
 * Shows a three-tab people browser (recommended hot users, followed users and fans) in one
 * pull-to-refresh list, backed by a single FindPeopleAdapter whose index tells it which list to
 * draw. onCreateView builds the views and, when the network is up, asks FindPeopleModel for the
 * follow count, the first hot-user page and the fan count. The response handlers parse the JSON
 * into entities, replace or append to the tab's list according to requestType, and push that list
 * into the adapter. currentIndex, pageIndex and requestType are shared by the pull listeners, tab
 * clicks and handlers, so a handler acts on whichever tab is current when its reply lands.
 * setFollow toggles a follow through a handler that flips the row's flag, its icon and the follow
 * count, while a menu panel shares a fixed message to Weixin through the Umeng social service.
 */
package com.lanlevan.main.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.findperson.FindFansData;
import com.lanlevan.main.entity.findperson.FindFansEntity;
import com.lanlevan.main.entity.findperson.FindHotUserData;
import com.lanlevan.main.entity.findperson.FindHotUserEntity;
import com.lanlevan.main.entity.findperson.FindPeopleData;
import com.lanlevan.main.entity.findperson.FindPeopleEntity;
import com.lanlevan.main.manager.FindPeopleModel;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.ShareActivity;
import com.lanlevan.main.ui.adapter.FindPeopleAdapter;
import com.lanlevan.main.ui.setting.PersonalInFormationActivity;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.libs.DateUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPeopleFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private EditText etSearch ;
	private ImageView ivsearch  ;
	
	private View vBottomLineA;
	private View vBottomLineB;
	private View vBottomLineC;
	
	private TextView tvGuanzhu;
	private TextView tvFans;

	private FindHotUserEntity findHotUserEntity;
	private FindPeopleEntity findPeopleEntity;
	private FindFansEntity findFansEntity;
	private LinearLayout llTuijian;
	private LinearLayout llGuanzhu;
	private LinearLayout llFans;
	private FindPeopleAdapter adapter;
	
	ImageView followView ;
	//title
	private ImageView bt_back,save;
	
	private Context context;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private FindPeopleModel findPeopleModel;
	
	private int pageNum; // 获得的数据有几页
	
	/**
	 * Next page to request, starting at 1; reset to 1 on pull-down, and on a tab switch set to the pages that tab already holds.
	 */
	private int pageIndex=1 ;
	
	/**
	 * Selected tab: 0 for recommended users, 1 for followed users, 2 for fans. It decides which
	 * request a pull sends, which list a row tap reads and which list setFollowHandler edits.
	 */
	private int currentIndex=0 ;
	
	/**
	 * Time of the last successful load in milliseconds, or -1 until one succeeds; at -1 the pull
	 * header shows an empty label.
	 */
	private long lastRefrashTime=-1 ;
	
	//判读此界面是否是新进来
	private boolean mFlagFocusDataLoaded;
	/**
	 * Set once the fans tab has sent its first request. While it is false, selecting that tab
	 * sends a request instead of showing the cached list.
	 */
	private boolean mFlagFansDataLoaded;
	
	//状态改变后需要重新加载
	private boolean mFlagFollowStatusChanged;
	/**
	 * This flag and its neighbours are set by callTuijianRefresh, callFollowRefresh and
	 * callfansRefresh. Each is cleared when its tab is next chosen from another tab, which then
	 * drops the cached list and requests page one.
	 */
	private boolean mFlagTuijianStatusChanged;
	private boolean mlagfansStatusChanged;
	
	/**
	 * Tells the success handlers whether the pending page replaces the tab's list
	 * (REQUEST_REFRESH) or is appended to it (REQUEST_MORE); the pull listeners set it.
	 */
	private int requestType;
	public static final int REQUEST_REFRESH=1;
	public static final int REQUEST_MORE=2;
	
	// 下拉时显示上次刷新时间
	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				com.handmark.pulltorefresh.library.PullToRefreshBase.State state,
				com.handmark.pulltorefresh.library.PullToRefreshBase.Mode direction) {
			// The label is recomputed from lastRefrashTime each time a pull enters the
			// pull-to-refresh state, so the relative time stays current.
			if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
				if(lastRefrashTime!=-1){
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getActivity().getString(R.string.last_refresh_time)+DateUtil.FromNowString(lastRefrashTime, getActivity()));
				}else{
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				}
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener =  new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts at page one, whether or not a request can be sent.
			pageIndex=1;
			if(Util.isNetworkAvaliable(getActivity())){
				if(currentIndex==0){
					findPeopleModel.getHotUser(pageIndex, new getHotUserback(context,mPullToRefreshListView));
				}else if(currentIndex == 1){
					findPeopleModel.getFollow(pageIndex, new getFollowback(context,mPullToRefreshListView));
				}else if(currentIndex == 2){
					findPeopleModel.getFans(pageIndex, new getFansback(context,mPullToRefreshListView));
				}
			}else{
				// Offline, no request goes out and no handler will end the refresh, so the list's
				// refreshing state is ended here after 600 ms.
				mPullToRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 600);
			}
			// Set after dispatch; the success handler reads it when the reply arrives and replaces
			// the list.
			requestType = REQUEST_REFRESH;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if(Util.isNetworkAvaliable(getActivity())){
				// The page advances only when a request is actually sent, so an offline pull-up
				// does not skip a page.
				pageIndex++;
				if(currentIndex==0){
					findPeopleModel.getHotUser(pageIndex, new getHotUserback(context,mPullToRefreshListView));
				}else if(currentIndex == 1){
					findPeopleModel.getFollow(pageIndex, new getFollowback(context,mPullToRefreshListView));
				}else if(currentIndex == 2){
					findPeopleModel.getFans(pageIndex, new getFansback(context,mPullToRefreshListView));
				}
			}else{
				mPullToRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 600);
			}
			// Marks the coming response as a further page to append to the current tab's list.
			requestType = REQUEST_MORE;
		}
	};

	// 关注的人
	public ArrayList<FindPeopleData> followDatas = new ArrayList<FindPeopleData>();
	
	private ArrayList<FindFansData> fansDatas = new ArrayList<FindFansData>();
	
	private ArrayList<FindHotUserData> tuijianDatas =  new ArrayList<FindHotUserData>();
	
	
	public static FindPeopleFragment newInstance(){
		FindPeopleFragment fragment=new FindPeopleFragment();
		return fragment;
	}
	/**
	 * Umeng social controller used by the Weixin share button; ShareActivity is handed this same
	 * instance before each share.
	 */
	UMSocialService mController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		context = getActivity();
		// context is cached from getActivity here and passed to every response handler and model
		// call.
		mController = UMServiceFactory.getUMSocialService("com.lanlevan.main");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_find, null);
		
		initView(v);
		
		// The adapter is created once per fragment instance, so rows already loaded survive when
		// the view is rebuilt.
		if (adapter == null) {
			adapter = new FindPeopleAdapter(FindPeopleFragment.this);
		}
		mPullToRefreshListView.setAdapter(adapter) ;
		
		// setPage reads resources, so it runs only while the fragment is attached.
		if(isAdded()){
			setPage();
		}
		
		// A new model is built each time the view is created. Pull and tab listeners wired in
		// initView use it, so they must not fire before this line runs.
		findPeopleModel = new FindPeopleModel(true, context);
		if (Util.isNetworkAvaliable(getActivity())) {

			// Initial load, online only: getFollowNumback writes only the count into tvGuanzhu,
			// the hot-user page fills tab 0, and getFansNumback writes only the count into tvFans.
			// Offline, the tabs stay empty until a pull.
			findPeopleModel.getFollow(pageIndex, new getFollowNumback(context));
			findPeopleModel.getHotUser(pageIndex, new getHotUserback(context,mPullToRefreshListView));
			findPeopleModel.getFans(pageIndex, new getFansNumback(context,mPullToRefreshListView));
		}
		
		return v ;
	}
	private View findpeopleTitleBar;
	private View view_popdismiss;
	/**
	 * Finds the title bar, search box, tab headers, underlines, pull list and share panel and
	 * wires their listeners. The list pulls both ways: pull-down reloads page one and pull-up
	 * loads the next page.
	 */
	private void initView(View v) {
		findpeopleTitleBar = v.findViewById(R.id.findpeopleTitleBar);
		TextView tv_title = (TextView) findpeopleTitleBar
				.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.find_people));
		view_popdismiss = v.findViewById(R.id.view_popdismiss);
		// Tapping the dim overlay behind the share panel hides both the overlay and the panel.
		view_popdismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view_popdismiss.setVisibility(View.GONE);
				find_share_ll.setVisibility(View.GONE);
			}

		});
		ivsearch = (ImageView) v.findViewById(R.id.ivsearch);
		ivsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty search text opens nothing. Request code 753 makes onActivityResult reload
				// the follow count when the search screen returns.
				if (!"".equals(etSearch.getText().toString())) {
					Intent intent = new Intent();
					intent.setClass(context, SearchActivity.class);
					intent.putExtra("keyword", etSearch.getText().toString());
					startActivityForResult(intent, 753);
				}
			}
		});

		bt_back = (ImageView) findpeopleTitleBar.findViewById(R.id.iv_menu_left);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ActivityMain) getActivity()).setSlidingToggle();
			}
		});
		save = (ImageView) findpeopleTitleBar.findViewById(R.id.iv_menu_right);
		save.setOnClickListener(this);
		etSearch = (EditText) v.findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed: it hides the keyboard and, for
				// non-empty text, opens SearchActivity. Any other action returns false so the
				// editor handles it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) etSearch.getContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					if (!"".equals(etSearch.getText().toString())) {
						Intent intent = new Intent();
						intent.setClass(context, SearchActivity.class);
						intent.putExtra("keyword", etSearch.getText()
								.toString());
						// Started without a request code, so returning from this search does not
						// trigger the follow-count reload that the search icon triggers.
						startActivity(intent);
					}
					return true;
				}
				return false;
			}
		});

		llTuijian=(LinearLayout) v.findViewById(R.id.llTuijian);
		llGuanzhu=(LinearLayout) v.findViewById(R.id.llGuanzhu);
		llFans=(LinearLayout) v.findViewById(R.id.llFans);
		tvGuanzhu = (TextView) v.findViewById(R.id.tvGuanzhu);
		tvFans = (TextView) v.findViewById(R.id.tvFans);
		
		vBottomLineA=v.findViewById(R.id.vBottomLineA);
		vBottomLineB=v.findViewById(R.id.vBottomLineB);
		vBottomLineC=v.findViewById(R.id.vBottomLineC);
		
		mPullToRefreshListView=(PullToRefreshListView)v.findViewById(R.id.pull_listview);
		mPullToRefreshListView.setOnPullEventListener(onPullEventListener);
		mPullToRefreshListView.setOnRefreshListener(onRefreshListener);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Starts in replace mode so the first responses overwrite the empty lists rather than
		// append to them.
		requestType=REQUEST_REFRESH;
		
		llTuijian.setOnClickListener(this);
		llGuanzhu.setOnClickListener(this);
		llFans.setOnClickListener(this);
		
		find_share_ll=(LinearLayout)v.findViewById(R.id.find_share_ll);
		find_toweixin=(TextView) v.findViewById(R.id.find_toweixin);
		find_cancel=(TextView) v.findViewById(R.id.find_cancel);
		
		find_toweixin.setOnClickListener(this);
		find_cancel.setOnClickListener(this);
	}
	
	private LinearLayout find_share_ll; //weixin微信分享
	private TextView find_toweixin,find_cancel;// 微信分享，取消
	
	/**
	 * Paints the underline of currentIndex yellow and the other two in the light background
	 * colour; an index outside 0 to 2 leaves all three unchanged.
	 */
	private void setPage(){
		switch (currentIndex) {
		case 0:
			vBottomLineA.setBackgroundColor(getResources().getColor(R.color.yellow));
			vBottomLineB.setBackgroundColor(getResources().getColor(R.color.abs__background_holo_light));
			vBottomLineC.setBackgroundColor(getResources().getColor(R.color.abs__background_holo_light));
			break;
		case 1:
			vBottomLineA.setBackgroundColor(getResources().getColor(R.color.abs__background_holo_light));
			vBottomLineB.setBackgroundColor(getResources().getColor(R.color.yellow));
			vBottomLineC.setBackgroundColor(getResources().getColor(R.color.abs__background_holo_light));
			break;
		case 2:
			vBottomLineA.setBackgroundColor(getResources().getColor(R.color.abs__background_holo_light));
			vBottomLineB.setBackgroundColor(getResources().getColor(R.color.abs__background_holo_light));
			vBottomLineC.setBackgroundColor(getResources().getColor(R.color.yellow));
			break;
		}
	}
	/**
	 * Number of 10-row pages a list already holds, rounded up, with 1 for a null or empty list.
	 * For example, 23 rows give (23+9)/10 = 3, and 10 rows give 1.
	 */
	private int pagesOf(ArrayList<?> list){
		return (list==null||list.isEmpty())?1:(list.size()+9)/10;
	}
	/**
	 * Stores the server's total count as pages of 10, rounded up: 25 gives 2 + 1 = 3, 20 gives 2,
	 * and 0 gives 0.
	 */
	private void setpageNum(int num){
		if (num % 10 == 0) {
			pageNum = num / 10;
		} else {
			pageNum = num / 10 + 1;
		}
	}
	/**
	 * Opens the tapped person's profile by domain. Positions are read one lower, so position 1
	 * maps to entry 0, as if one header row sits above the data.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), PersonalInFormationActivity.class);
		if(currentIndex==0){
			intent.putExtra("domain", tuijianDatas.get(position-1).getDomain());
		}else if(currentIndex==1){
			intent.putExtra("domain", followDatas.get(position-1).getDomain());
		}else if(currentIndex==2){
			intent.putExtra("domain", fansDatas.get(position-1).getDomain());
		}
		startActivity(intent);
	}
	/**
	 * Returns true only when it hid an open share panel and its overlay, letting the caller treat
	 * the key as handled; otherwise it returns false and changes nothing.
	 */
	public boolean dealWithOnKeydown(){
		if(null!=find_share_ll&&find_share_ll.getVisibility()==View.VISIBLE){
			find_share_ll.setVisibility(View.GONE);
			view_popdismiss.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tab taps act only when switching to a different tab; tapping the current tab does
		// nothing.
		case R.id.llTuijian:
			if(currentIndex!=0){
				// pageIndex resumes after the rows already held, so the next pull-up asks for the
				// following page. For example, 23 cached rows give 3, and a pull-up then requests
				// 4. A stale tab restarts at 1.
				pageIndex=mFlagTuijianStatusChanged?1:pagesOf(tuijianDatas);
				currentIndex=0;
				setPage();
				adapter.setIndex(0);
				adapter.setTuijianDatas(tuijianDatas);
				mPullToRefreshListView.setAdapter(adapter);
				if(mFlagTuijianStatusChanged){
					mFlagTuijianStatusChanged = false;
					// The list is emptied before the reload, so the result is right whether
					// requestType was last left as replace or as append.
					tuijianDatas = new ArrayList<FindHotUserData>();
					findPeopleModel.getHotUser(pageIndex, new getHotUserback(context,mPullToRefreshListView));
				}
			}
			break;
		case R.id.llGuanzhu:
			if(currentIndex!=1){
				pageIndex=(mFlagFocusDataLoaded&&!mFlagFollowStatusChanged)?pagesOf(followDatas):1;
				currentIndex=1;
				setPage();
				// The follow list itself is fetched on its first selection; onCreateView fetched
				// only its count.
				if(mFlagFocusDataLoaded){
					adapter.setIndex(1);
					adapter.setFollowDatas(followDatas);
					mPullToRefreshListView.setAdapter(adapter);
					if(mFlagFollowStatusChanged){
						mFlagFollowStatusChanged = false;
						followDatas = new ArrayList<FindPeopleData>();
						findPeopleModel.getFollow(pageIndex, new getFollowback(context,mPullToRefreshListView));
					}
				}else{
					// Offline, the loaded flag stays false, so the next selection tries the
					// request again.
					if(Util.isNetworkAvaliable(getActivity())){
						CommDialog.startProgressDialog(context, true);
						followDatas = new ArrayList<FindPeopleData>();
						findPeopleModel.getFollow(pageIndex, new getFollowback(context,mPullToRefreshListView));
						// Set when the request is sent rather than on success, so later selections
						// show the cached list even if this load failed; a pull reloads it.
						mFlagFocusDataLoaded = true;
					}
				}
			}
				break;
		case R.id.llFans:
			if(currentIndex!=2){
				// Same page rule as the follow tab: resume after the cached rows unless the tab is
				// not yet loaded or is marked stale.
				pageIndex=(mFlagFansDataLoaded&&!mlagfansStatusChanged)?pagesOf(fansDatas):1;
				currentIndex = 2 ;
				setPage();
				
				if(mFlagFansDataLoaded){
					adapter.setIndex(2);
					adapter.setFansDatas(fansDatas);
					mPullToRefreshListView.setAdapter(adapter);
					if(mlagfansStatusChanged){
						mlagfansStatusChanged = false;
						fansDatas = new ArrayList<FindFansData>();
						findPeopleModel.getFans(pageIndex, new getFansback(context,mPullToRefreshListView));
					}
				}else{
					if(Util.isNetworkAvaliable(getActivity())){
						CommDialog.startProgressDialog(context, true);
						findPeopleModel.getFans(pageIndex, new getFansback(context,mPullToRefreshListView));
						mFlagFansDataLoaded=true;
					}else{
						// Offline, the list's refreshing state is ended after 600 ms, as in the
						// pull listeners.
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullToRefreshListView.onRefreshComplete();
							}
						}, 600);
					}
				}
			}
		
			break;
		// The title's right button and the cancel button both toggle the share panel together with
		// its dim overlay.
		case R.id.iv_menu_right:
			if (find_share_ll.getVisibility() == View.GONE) {
				view_popdismiss.setVisibility(View.VISIBLE);
				find_share_ll.setVisibility(View.VISIBLE);
			} else {
				view_popdismiss.setVisibility(View.GONE);
				find_share_ll.setVisibility(View.GONE);
			}
			break;
		case R.id.find_cancel:
			if (find_share_ll.getVisibility() == View.GONE) {
				view_popdismiss.setVisibility(View.VISIBLE);
				find_share_ll.setVisibility(View.VISIBLE);
			} else {
				view_popdismiss.setVisibility(View.GONE);
				find_share_ll.setVisibility(View.GONE);
			}
			break;
		case R.id.find_toweixin:
			// ShareActivity's static controller is set to this fragment's instance before
			// addPlatform registers the share platforms on the current activity.
			ShareActivity.mController=mController;
			new ShareActivity().addPlatform(getActivity());
			// The share image is built from the app's desk_icon drawable; the title, text and
			// target link are fixed.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.desk_icon);
			UMImage umImage = new UMImage(context,bmp);
			
			WeiXinShareContent weixinShare = new WeiXinShareContent();
			weixinShare.setTitle("转转鸟-360度全景拍照神器，最佳全景拍照应用");
			weixinShare.setShareContent("转转鸟-360度全景拍照神器，最佳全景拍照应用");
			weixinShare.setShareImage(umImage);
			weixinShare.setTargetUrl("http://app.example/?from=singlemessage&isappinstalled=1");
			mController.setShareMedia(weixinShare);
			// Shares straight to Weixin with no chooser, and the panel closes right after the
			// call. snsPostListener ignores both the start and the result.
			mController.directShare(context,SHARE_MEDIA.WEIXIN, new snsPostListener());
			view_popdismiss.setVisibility(View.GONE);
			find_share_ll.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Share callback whose start and completion methods do nothing.
	 */
	class snsPostListener implements SocializeListeners.SnsPostListener{

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
		}

		@Override
		public void onStart() {
		
		}
	}
	
    /**
     * Handles the fans request sent from onCreateView. It only writes the total count into tvFans
     * and leaves the fans list and adapter untouched.
     */
    private class getFansNumback extends DuomaiJsonHttpResponseHandler{

		public getFansNumback(Context context,PullToRefreshListView mPullToRefreshListView) {
			super(context,mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {	
			CommDialog.stopProgressDialog();
			findFansEntity=StringUtil.Resolve(result
					.toString(), FindFansEntity.class);
			tvFans.setText(findFansEntity.getCount());
		}

		@Override
		public void onLoadSuccessNoData() {
		}

		/**
		 * On a failure reply, the server's "msg" text is shown as a toast. If the reply has no
		 * "msg", the JSONException is printed and no toast appears; the other handlers behave the
		 * same way.
		 */
		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(getActivity(),
						result.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
    }
    /**
     * Handles fans list pages. It ends the list refresh, parses the page, records the page count
     * from the total, then replaces or appends rows according to requestType.
     */
    private class getFansback extends DuomaiJsonHttpResponseHandler{

		public getFansback(Context context,PullToRefreshListView mPullToRefreshListView) {
			super(context,mPullToRefreshListView);

		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			mPullToRefreshListView.onRefreshComplete();
			CommDialog.stopProgressDialog();
			findFansEntity=StringUtil.Resolve(result
					.toString(), FindFansEntity.class);
			setpageNum(Integer.parseInt(findFansEntity.getCount()));
			if(REQUEST_MORE!=requestType){//更多不用跟新刷新时间
				lastRefrashTime = System.currentTimeMillis();
			}
			// When appending, a null list takes the page as it is, and a null page is skipped so
			// the existing rows stay.
			if(requestType==REQUEST_MORE){
				if(null==fansDatas){
					fansDatas=findFansEntity.getData();
				}else{
					if(null!=findFansEntity.getData()){
						fansDatas.addAll(findFansEntity.getData());	
					}
				}
			}else{
				fansDatas=findFansEntity.getData();
			}
			tvFans.setText(findFansEntity.getCount());
			// The adapter keeps the current tab's index and only swaps in the fans list, so a fans
			// reply that arrives after a tab switch updates the data without switching the view.
			adapter.setIndex(currentIndex);
			adapter.setFansDatas(fansDatas);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoadSuccessNoData() {
		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(getActivity(),
						result.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
    }
	
    
    /**
     * Handles the follow request used only for its count. It writes the total into tvGuanzhu, ends
     * any list refresh and stops the progress dialog.
     */
    private class getFollowNumback extends DuomaiJsonHttpResponseHandler{

		public getFollowNumback(Context context) {
			// Passes the fragment's list field as it stands at construction, since this
			// constructor takes no list argument.
			super(context,FindPeopleFragment.this.mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {	
			mPullToRefreshListView.onRefreshComplete();
			CommDialog.stopProgressDialog();
			findPeopleEntity=StringUtil.Resolve(result
					.toString(), FindPeopleEntity.class);
			tvGuanzhu.setText(findPeopleEntity.getCount());
		}

		@Override
		public void onLoadSuccessNoData() {
		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(getActivity(),
						result.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
    }
    
    /**
     * Handles follow list pages the same way as getFansback, except that lastRefrashTime is
     * updated for both replacing and appending loads.
     */
    private class getFollowback extends DuomaiJsonHttpResponseHandler{

		public getFollowback(Context context,PullToRefreshListView mPullToRefreshListView) {
			super(context,mPullToRefreshListView);

		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			mPullToRefreshListView.onRefreshComplete();
			CommDialog.stopProgressDialog();
			findPeopleEntity=StringUtil.Resolve(result
					.toString(), FindPeopleEntity.class);
			// The count arrives as a string and is parsed to an int; for example, "25" gives
			// pageNum 3.
			setpageNum(Integer.parseInt(findPeopleEntity.getCount()));
			lastRefrashTime = System.currentTimeMillis() ;
			if(requestType==REQUEST_MORE){
				if(null==followDatas){
					followDatas=findPeopleEntity.getData();
				}else{
					if(null!=findPeopleEntity.getData()){
						followDatas.addAll(findPeopleEntity.getData());	
					}
				}
			}else{
				followDatas=findPeopleEntity.getData();
			}
			tvGuanzhu.setText(findPeopleEntity.getCount());
			adapter.setIndex(currentIndex);
			adapter.setFollowDatas(followDatas);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoadSuccessNoData() {
		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(getActivity(),
						result.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
    }
    
    /**
     * Handles recommended-user pages. Any successful reply makes tab 0 current and redraws the
     * underlines before merging rows like the other list handlers.
     */
    private class getHotUserback extends DuomaiJsonHttpResponseHandler{

		public getHotUserback(Context context,PullToRefreshListView mPullToRefreshListView) {
			super(context,mPullToRefreshListView);

		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			currentIndex=0;
			if(isAdded()){
				setPage();
			}
			mPullToRefreshListView.onRefreshComplete();
			CommDialog.stopProgressDialog();
			findHotUserEntity=StringUtil.Resolve(result.toString(), FindHotUserEntity.class);
			setpageNum(Integer.parseInt(findHotUserEntity.getCount()));
			lastRefrashTime=System.currentTimeMillis();
			if(requestType==REQUEST_MORE){
				if(null==tuijianDatas){
					tuijianDatas=findHotUserEntity.getData();
				}else{
					if(null!=findHotUserEntity.getData()){
						tuijianDatas.addAll(findHotUserEntity.getData());	
					}
				}
			}else{
				tuijianDatas = findHotUserEntity.getData() ;
			}
			adapter.setIndex(currentIndex);
			adapter.setTuijianDatas(tuijianDatas);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoadSuccessNoData() {
		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(getActivity(),
						result.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
    }
	
	/**
	 * Row index of the latest follow tap, copied into each setFollowHandler when it is created.
	 */
	private int whichfollow;

	/**
	 * Sends a follow toggle for the domain with the stored user code. This overload records only
	 * the row index, so the reply updates whatever icon followView holds.
	 */
	public void setFollow(String domain,int which){
		whichfollow = which ;
		findPeopleModel.setFollow(domain, SharepreferenceUtil.getUserCode(context), new setFollowHandler(context,mPullToRefreshListView));
	}
	
	/**
	 * Records the tapped row index and its icon view, then sends the same toggle request.
	 */
	public void setFollow(String domain,int which,View view){
		followView = (ImageView) view;
		whichfollow = which ;
		findPeopleModel.setFollow(domain, SharepreferenceUtil.getUserCode(context), new setFollowHandler(context,mPullToRefreshListView));
	}
	
	 /**
     * 生成一个凭证，一般返回系统毫秒数
     */
    private String buildTransaction(final String type) {
        // Returns type followed by the current time in milliseconds, or the time alone when type
        // is null; for example, "img" gives "img" followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
	
	/**
	 * Applies a confirmed follow toggle locally without re-fetching anything.
	 */
	private class setFollowHandler extends DuomaiJsonHttpResponseHandler{
		// The row and icon tapped for this request, kept apart from later taps.
		private final int whichfollow = FindPeopleFragment.this.whichfollow;
		private final ImageView followView = FindPeopleFragment.this.followView;

		public setFollowHandler(Context context,PullToRefreshListView mPullToRefreshListView) {
			super(context,mPullToRefreshListView);

		}

		@Override
		public void onLoadSuccess(JSONObject response) {
			CommDialog.stopProgressDialog();
			// The count shown in tvGuanzhu is the starting value, and an empty label counts as 0.
			int numfensi =tvGuanzhu.getText().length()==0?0:Integer.parseInt(tvGuanzhu.getText().toString());
			if(currentIndex == 0){
			    // The flag is a string. "0" becomes "1" with the followed icon and the count plus
			    // one; any other value becomes "0" with the count minus one. For example, a count
			    // of 5 and a row at "0" end as "1" and 6.
			    String style = tuijianDatas.get(whichfollow).getIs_follow();
			    if("0".equals(style)){//改变状态
			    	tuijianDatas.get(whichfollow).setIs_follow("1");
			    	followView.setImageResource(R.drawable.attention_ok);
			    	numfensi++;
			    }else{
			    	tuijianDatas.get(whichfollow).setIs_follow("0");
			    	followView.setImageResource(R.drawable.attention);
			    	numfensi--;
			    }
			    // Clamped at zero, so an unfollow from a count of 0 still shows 0.
			    numfensi = numfensi < 0 ? 0 :numfensi ;
				adapter.setIndex(0);
				adapter.setTuijianDatas(tuijianDatas);
			}else if(currentIndex == 1){
				if(followDatas.size()>0){
				    String style = followDatas.get(whichfollow).getIs_follow();
				    if("0".equals(style)){//改变状态
				    	followDatas.get(whichfollow).setIs_follow("1");
				    	followView.setImageResource(R.drawable.attention_ok);
				    	numfensi++;
				    }else{
				    	followDatas.get(whichfollow).setIs_follow("0");
				    	followView.setImageResource(R.drawable.attention);
				    	numfensi--;
				    }
				    numfensi = numfensi < 0 ? 0 :numfensi ;
				}else{
					// With an empty list, the count is set to 0 rather than adjusted.
					numfensi = 0 ;
				}
				adapter.setIndex(1);
				adapter.setFollowDatas(followDatas);
			}else if(currentIndex == 2){
				if(fansDatas.size()>0){
				    String style = fansDatas.get(whichfollow).getIs_follow();
				    if("0".equals(style)){//改变状态
				    	fansDatas.get(whichfollow).setIs_follow("1");
				    	followView.setImageResource(R.drawable.attention_ok);
				    	numfensi++;
				    }else{
				    	fansDatas.get(whichfollow).setIs_follow("0");
				    	followView.setImageResource(R.drawable.attention);
				    	numfensi--;
				    }
				    numfensi = numfensi < 0 ? 0 : numfensi ;
				}else{
					numfensi = 0 ;
				}
				// The adapter is given the edited list without notifyDataSetChanged; the tapped
				// icon was already swapped directly.
				adapter.setIndex(2);
				adapter.setFansDatas(fansDatas);
			}
			// Written back as text so the next toggle starts from the new count.
			tvGuanzhu.setText(numfensi+"");
		}

		@Override
		public void onLoadSuccessNoData() {
		}

    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Return from the search opened by the search icon. Only the follow count is reloaded,
		// from page 1; the follow list itself is not refreshed.
		case 753:
			findPeopleModel.getFollow(1, new getFollowNumback(context));
			break;
		}
	}

	/**
	 * Marks the follow tab stale. It takes effect the next time the user switches to that tab from
	 * another one, not immediately.
	 */
	public void callFollowRefresh() {
		mFlagFollowStatusChanged = true;
	}
	
	/**
	 * Marks the recommended tab stale; its next selection from another tab reloads page one.
	 */
	public void callTuijianRefresh() {
		mFlagTuijianStatusChanged= true;
	}
	
	/**
	 * Marks the fans tab stale; it takes effect only once the fans tab has been loaded and is then
	 * selected from another tab.
	 */
	public void callfansRefresh() {
		mlagfansStatusChanged = true;
	}
}
