/*
 * Shows another user's profile, selected by the "domain" intent extra: a header with avatar and
 * nickname, a follow/unfollow toggle, a detail menu and a pull-to-refresh list of that user's
 * pictures. onCreate requests the user detail to fill the header and follow label, then initView
 * wires the list and getPicList fetches the first page. Pull-down and pull-up set requestType and
 * call getPicList. getDataback reads that same field when the response arrives, to decide between
 * replacing and appending datalists. setStopRefresh and the canpulltoup flag stop appending until
 * the next pull-down, and picture taps and toShare read datalists by position.
 */
package com.lanlevan.main.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.findperson.SetFollowEntity;
import com.lanlevan.main.entity.mine.NetData;
import com.lanlevan.main.entity.mine.NetEntity;
import com.lanlevan.main.entity.userinfo.UserInfoEntity;
import com.lanlevan.main.log.ToastManager;
import com.lanlevan.main.manager.FindPeopleModel;
import com.lanlevan.main.manager.PersonlNetManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.ShareActivity;
import com.lanlevan.main.ui.adapter.PersonNetPicAdapter;
import com.lanlevan.main.ui.find.ShowPersonDetailActivity;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.takephoto.ShowNetPhotoActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.libs.DateUtil;
import com.lanlevan.main.util.DialogUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInFormationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PersonlNetManager personlNetManager;
	private RelativeLayout rl_menu;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Pictures currently shown; set to null when a load returns an empty list, which getPicList
	 * then treats as offset 0.
	 */
	private ArrayList<NetData> datalists;
	private PersonNetPicAdapter netPicAdapter;
	private NetEntity netEntity;

	private Context context;

	/**
	 * Time of the last successful picture load in milliseconds, -1 until the first one; the pull
	 * label reads it.
	 */
	private long lastRefrashTime = -1;

	private TextView tvFollow;// 关注
	private TextView tvDetail;// 详细信息
	private FindPeopleModel findPeopleModel;

	/**
	 * 1 for the first page, 2 for the next page; set before each getPicList and read again by
	 * getDataback when the response arrives, so the most recent request decides how the reply is
	 * merged.
	 */
	private int requestType;
	private String picId;
	private String picname;
	private String wap_path;
	private String thumburl;
	private LinearLayout ll_menu;
	private ImageView head_img;
	private TextView tv_name;
	private String headphoto;
	private String nickname;

	private ImageView ivMore;

	
	/**
	 * While the user pulls, the label shows the "last refresh" text plus the time elapsed since
	 * lastRefrashTime, or stays empty if nothing has loaded yet.
	 */
	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			if (PullToRefreshBase.State.PULL_TO_REFRESH == state) {
				if (lastRefrashTime != -1) {
					refreshView
							.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									context.getString(R.string.last_refresh_time)
											+ DateUtil.FromNowString(
													lastRefrashTime, context));
				} else {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				}
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling down starts over: pull-up is re-enabled after setStopRefresh turned it off,
			// and a first-page request is sent at offset 0.
			canpulltoup = true;
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			requestType = 1;
			if (Util.isNetworkAvaliable(context)) {
				getPicList(requestType);
			} else {

				// Without network no request is made, and the refresh animation is ended after 600
				// ms so the spinner does not stay on screen.
				mPullToRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 600);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Appends the next page; getPicList takes the offset from the current datalists size.
			requestType = 2;
			if (Util.isNetworkAvaliable(context)) {
				getPicList(requestType);
			} else {

				mPullToRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 600);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, so it comes first here,
		// ahead of super.onCreate as well.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_in_formation);
		context = this;
		head_img = (ImageView) findViewById(R.id.head_img);
		tv_name = (TextView) findViewById(R.id.head_name);
		ivMore = (ImageView) findViewById(R.id.ivMore);
		ivMore.setOnClickListener(this);
		ImageView bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String domain = getIntent().getStringExtra("domain");
		System.out.println("domain //  "+domain);
		// On one's own profile (domain equal to the stored domain) the more button that opens
		// rl_menu is hidden.
		if (domain!=null&&domain.equals(SharepreferenceUtil.getDomainname(context))) {
			ivMore.setVisibility(View.GONE);
		}
		FindPeopleModel findPeopleModel = new FindPeopleModel(false, context);
		findPeopleModel.getUserDetail(domain,
				new DuomaiJsonHttpResponseHandler(context,
						mPullToRefreshListView) {

					@Override
					public void onLoadSuccess(JSONObject result) {
						UserInfoEntity userInfoEntity = StringUtil.Resolve(
								result.toString(), UserInfoEntity.class);
						// is_follow 0 means the user is not followed yet, so the label offers to
						// follow; any other number offers to unfollow.
						if (Integer.parseInt(userInfoEntity.getData()
								.getIs_follow()) == 0) {
							tvFollow.setText("关注该用户");
						} else {
							tvFollow.setText("取消关注该用户");
						}
						nickname = userInfoEntity.getData().getNickname();
						headphoto = userInfoEntity.getData().getHeadphoto();
						ImageLoader.getInstance().displayImage(headphoto,
								head_img, DeTuApplication.options,
								new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay()
										.getMetrics(dm);

								// The avatar side is a fixed fraction of the screen width, e.g. a
								// screen 1080 px wide gives 1080 / 4.8 = 225 px; the bitmap is
								// scaled to a 225×225 square only if its size differs, then cut
								// round.
								int imgWidth = (int) (dm.widthPixels / 4.8);
										
								Bitmap bmp = loadedImage;

								if (loadedImage.getHeight() != imgWidth
										|| loadedImage.getWidth() != imgWidth) {
									bmp = BitmapUtil.scaleBitmap(
											loadedImage, imgWidth, imgWidth);
								}

								((ImageView) view).setImageBitmap(BitmapUtil
										.toRoundBitmap(bmp));
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
						tv_name.setText(userInfoEntity.getData().getNickname());
					}

					@Override
					public void onLoadSuccessNoData() {

					}
				});

		initView();

		// The first page is requested after initView, because getPicList and its handler use the
		// list view and datalists that initView sets up.
		requestType = 1;
		getPicList(requestType);
	}

	/**
	 * requestType 1 loads the first page at offset 0 and 2 appends, sending the number of pictures
	 * held as the offset.
	 */
	private void getPicList(int requestType) {
		if (personlNetManager == null) {
			personlNetManager = new PersonlNetManager(true, context);
		}
		// A null datalists also gives offset 0; for example, with 20 pictures held a pull-up sends
		// offset 20, and after an empty load it sends 0.
		int offset = (requestType == 1 || datalists == null) ? 0 : datalists.size();
		personlNetManager.RequestUserPicData(requestType,offset,getIntent().getStringExtra("domain"),new getDataback(context,mPullToRefreshListView));
	}

	private void initView() {
		rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
		View view_munedismiss = findViewById(R.id.view_munedismiss);
		view_munedismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_menu.setVisibility(View.GONE);
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listView);
		mPullToRefreshListView.setOnPullEventListener(onPullEventListener);
		mPullToRefreshListView.setOnRefreshListener(onRefreshListener);
		mPullToRefreshListView.setOnItemClickListener(this);
		// BOTH enables pull-down refresh and pull-up paging; setStopRefresh narrows this to
		// pull-down only.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		datalists = new ArrayList<NetData>();

		tvFollow = (TextView) findViewById(R.id.tvFollow);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvFollow.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(context, ShowNetPhotoActivity.class);
		// position counts one row ahead of datalists, so tapping position 1 opens datalists[0];
		// the picture's fields go to the viewer together with the owner's nickname and avatar from
		// the header load.
		picId = datalists.get(position - 1).getId();
		intent.putExtra("id", datalists.get(position - 1).getId());
		intent.putExtra("url", datalists.get(position - 1).getMobile_preview());
		intent.putExtra("name", nickname);
		intent.putExtra("time", datalists.get(position - 1).getUploadtime());
		intent.putExtra("head", headphoto);
		intent.putExtra("addressx", datalists.get(position - 1).getAddressx());
		intent.putExtra("addressy", datalists.get(position - 1).getAddressy());
		intent.putExtra("picname", datalists.get(position - 1).getPicname());
		intent.putExtra("wap_path", datalists.get(position - 1).getWap_path());
		intent.putExtra("thumburl", datalists.get(position - 1).getThumburl());

		startActivity(intent);
	}
	
	/**
	 * Limits the list to pull-down and clears canpulltoup, so a page that still arrives for a
	 * pull-up is not appended; onPullDownToRefresh undoes both.
	 */
	public void setStopRefresh(){
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		canpulltoup = false;
	}
	
	private class getDataback extends DuomaiJsonHttpResponseHandler {
		public getDataback(Context context, PullToRefreshListView abase) {
			super(context, abase);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			// The refresh animation is ended first, whichever branch follows.
			mPullToRefreshListView.onRefreshComplete();
			netEntity = StringUtil.Resolve(result.toString(), NetEntity.class);
			lastRefrashTime = System.currentTimeMillis();
			if (requestType == 2) {
				if (datalists == null) {
					datalists = netEntity.getData();
				} else {
					// A pull-up page is appended only while canpulltoup is true; a null page
					// leaves the held list as it is.
					if (netEntity.getData() != null && canpulltoup) {
						datalists.addAll(netEntity.getData());
					}
				}
			} else {
				// Any other requestType replaces the whole list with the new page.
				datalists = netEntity.getData();
			}
			if (datalists != null ) {
				if (datalists.size() > 0) {
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				} else if (datalists.size() == 0) {
					// An empty result hides the list and drops datalists to null, so the next
					// pull-up starts again at offset 0.
					mPullToRefreshListView.setVisibility(View.GONE);
					datalists = null;
				}
				// The adapter is created once, with a reference back to this activity, and later
				// receives each new list through upDate.
				if (netPicAdapter == null) {
					netPicAdapter = new PersonNetPicAdapter(context, datalists,PersonalInFormationActivity.this);
					mPullToRefreshListView.setAdapter(netPicAdapter);
				} else {
					netPicAdapter.upDate(datalists);
				}
			}
		}

		@Override
		public void onLoadFail(JSONObject result) {
			// Failure replies carry a "msg" field, which is shown as a toast; if it is absent the
			// JSONException is only printed.
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(context, result.getString("msg"),
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onLoadSuccessNoData() {
			CommDialog.stopProgressDialog();
		}

	}
	/**
	 * position indexes datalists directly, without the header offset used in onItemClick. The
	 * picture id is taken from the same item.
	 */
	public void toShare(int position){
		wap_path = datalists.get(position).getWap_path();
		picname = datalists.get(position).getPicname();
		thumburl = datalists.get(position).getThumburl();
		// A logged-in user goes straight to ShareActivity; otherwise a dialog offers to open
		// LoginToActivity, and the share is not started after that.
		if (CommonUtil.isLogin(context)) {
			Intent Shareintent = new Intent(this, ShareActivity.class);
			Shareintent.putExtra("picId", datalists.get(position).getId());
			Shareintent.putExtra("picname", picname);
			Shareintent.putExtra("wap_path", wap_path);
			Shareintent.putExtra("thumburl", thumburl);
			startActivity(Shareintent);
		} else {
			DialogUtil.alertDialog(context, getResources().getString(
					R.string.login_title), getResources().getString(
					R.string.login_msg), getResources().getString(
					R.string.login), getResources().getString(R.string.cancel),
					new DialogCallBack() {

						@Override
						public void clickPoisitiveBtn() {
							Intent intent = new Intent(
									PersonalInFormationActivity.this,
									LoginToActivity.class);
							startActivity(intent);
						}

						@Override
						public void clickNegativBtn() {

						}
					});
		}
	}

	/**
	 * Handles the follow toggle reply: the returned is_follow is the new state, 0 after
	 * unfollowing, so the label flips to offer the opposite action.
	 */
	private class setFollow extends DuomaiJsonHttpResponseHandler {

		public setFollow(Context context, PullToRefreshListView abase) {
			super(context, abase);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			CommDialog.stopProgressDialog();
			SetFollowEntity setFollowEntity = StringUtil.Resolve(
					result.toString(), SetFollowEntity.class);
			if (Integer.parseInt(setFollowEntity.getIs_follow()) == 0) {
				ToastManager.showToast(context, "取消关注成功");
				tvFollow.setText("关注该用户");
			} else {
				ToastManager.showToast(context, "关注成功");
				tvFollow.setText("取消关注该用户");
			}
		}

		@Override
		public void onLoadSuccessNoData() {

		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(PersonalInFormationActivity.this,
						result.getString("msg"), Toast.LENGTH_SHORT).show();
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
	 * Cleared by setStopRefresh and set again on pull-down; getDataback checks it before appending
	 * a pull-up page.
	 */
	private boolean canpulltoup=true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMore:
			// The more button toggles the overlay menu, and bringToFront keeps it above the list;
			// tapping view_munedismiss also closes it.
			if (rl_menu.getVisibility() == View.GONE) {
				rl_menu.setVisibility(View.VISIBLE);
				rl_menu.bringToFront();
			} else {
				rl_menu.setVisibility(View.GONE);
			}
			break;
		case R.id.tvFollow:
			// Following needs a stored user code; the request sends the viewed domain and that
			// code, and the reply goes to setFollow.
			if (!StringUtil.isEmpty(SharepreferenceUtil.getUserCode(context))) {
				findPeopleModel = new FindPeopleModel(true, context);
				findPeopleModel.setFollow(getIntent().getStringExtra("domain"),
						SharepreferenceUtil.getUserCode(context), new setFollow(
								context, mPullToRefreshListView));
			}
			else {
				ToastManager.showToast(context, "请先登录");
			}
			break;
		case R.id.tvDetail:
			rl_menu.setVisibility(View.GONE);
			// Opens the detail screen with the header's avatar and nickname, plus realname, domain
			// and info forwarded from this activity's own intent.
			Intent intent = new Intent();
			intent.setClass(context, ShowPersonDetailActivity.class);
			intent.putExtra("head", headphoto);
			intent.putExtra("nickname", nickname);
			intent.putExtra("name",getIntent().getStringExtra("realname"));
			intent.putExtra("domain", getIntent().getStringExtra("domain"));
			intent.putExtra("info", getIntent().getStringExtra("info"));
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls (picture paging, follow,
		// detail) use the new domain; the header loaded in onCreate is not reloaded here.
		setIntent(intent);
	}

}
