/*
 * Shows one network photo or panorama full screen in a WebView, with the author's avatar and name,
 * the title, and a pop-up menu for deleting or reporting it. The fields are filled in one of two
 * ways. Either the launching intent's extras supply them and initView runs at once, or a "detu"
 * link goes through getWebRequest, and GetPicInfoByIdTask posts the id and parses the reply into
 * the same fields before calling initView. The click handlers read those fields later to share,
 * show the location, open the author's profile, delete or report.
 */
package com.lanlevan.main.ui.takephoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.BaseEntity;
import com.lanlevan.main.entity.mine.NetData;
import com.lanlevan.main.log.ToastManager;
import com.lanlevan.main.manager.NetManager;
import com.lanlevan.main.manager.ShowPhotoManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.ShareActivity;
import com.lanlevan.main.ui.setting.PersonalInFormationActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.util.HttpUtils;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.net.ServerSetting;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.android.log.Log;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示网络图和全景图
 */
public class ShowNetPhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds this activity; the toasts, preference reads, intents and async callbacks all use it.
	 */
	private Context context;
	private String id;
	private String wap_path;
	private String url;
	/**
	 * A photo whose two coordinates are both exactly 0 is treated as having no GPS data when the
	 * location button is tapped.
	 */
	private float addressx;
	private float addressy;

	private WebView show_picture;
	private ImageView show_back, show_share, show_location, show_more,
			show_head, iv_gyro;
	private TextView show_msg, show_title;
	private RelativeLayout show_pop_rl;
	private TextView show_pop_del;
	private TextView show_pop_hint;
	private TextView show_pop_cancel;

	private String picname;// 图片标题
	private String thumburl;
	private String name;// 用户名
	private String head;// 用户头像
	private String domainname;
	/**
	 * Read once in onCreate; initView and the delete handler compare it with domainname to decide
	 * whether the viewer owns the photo.
	 */
	private String loginDomainname;// 当前登录用户
	/**
	 * No line shown here assigns this field; the lookup task writes the individual fields instead.
	 */
	private NetData netdata;
	/**
	 * 分享时附带的标签
	 */
	private String tag = "#" + DeTuApplication.DEF_TAGS + "#";
	/**
	 * 友盟分享控件
	 */
	private UMSocialService mController;

	private ShowPhotoManager showPhotoManager;

	/**
	 * No line shown here assigns or reads this field.
	 */
	GeoCoder mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws, so the window
		// setup comes before the layout is set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		// Read before initView runs, because initView calls equals on it to set the delete
		// option's visibility.
		loginDomainname = SharepreferenceUtil.getDomainname(context);

		setContentView(R.layout.activity_show_netphoto);

		// Created before any share so that onActivityResult can reach its single-sign-on handler
		// and the share button can hand it to ShareActivity.
		mController = UMServiceFactory.getUMSocialService("com.lanlevan.main");

		Bundle bundle = this.getIntent().getExtras();
		// Extras without the "detu" scheme mean an in-app launch with every field supplied. A
		// "detu" link launch, with or without extras, makes initView wait for the async lookup.
		if (bundle != null && !"detu".equals(this.getIntent().getScheme())) {
			id = bundle.getString("id");
			url = bundle.getString("url");
			name = bundle.getString("name");
			head = bundle.getString("head");
			// getFloat gives 0 for a missing key, so extras without coordinates end up in the
			// no-GPS case.
			addressx = bundle.getFloat("addressx");
			addressy = bundle.getFloat("addressy");
			thumburl = bundle.getString("thumburl");
			picname = bundle.getString("picname");
			wap_path = bundle.getString("wap_path");
			domainname = bundle.getString("domain");
			System.out.println("domainname   //  " + domainname);

			initView();
		} else {
			getWebRequest();
		}

	}

	/**
	 * 处理网页通过自定义scheme唤起App的请求，从链接中取出图片id并请求图片信息
	 */
	public void getWebRequest() {
		Intent intent = getIntent();
		if (intent != null) {
			String scheme = intent.getScheme();
			if (scheme != null && scheme.equals("detu")) {
				// Keeps the link's id query parameter in the field, because sharing, deleting and
				// reporting all send this id.
				String id = intent.getData().getQueryParameter("id");
				this.id = id;
				netdata = getPicinfoById(id);
			}
		}
	}

	/**
	 * 按id异步请求图片信息
	 * 
	 * @param id
	 *            图片id
	 * @return 当前的NetData对象
	 */
	public NetData getPicinfoById(final String id) {
		// execute returns at once and the request runs off the main thread; onPostExecute then
		// runs on the main thread, where initView can touch views.
		new GetPicInfoByIdTask().execute(new String[] { id });
		// Returns netdata as it stands when the task starts, before any reply has arrived.
		return netdata;
	}

	/** 根据id获得图片信息 */
	class GetPicInfoByIdTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... ids) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The server reads the picture id from the "pictureid" form field.
			params.put("pictureid", ids[0]);
			String relult = HttpUtils
					.submitPostData(
							ServerSetting.address("http://api.example/api/mobile/get_picture_info"),
							params, "UTF-8");
			return relult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (DeTuApplication.DBUG) {
				Log.i("网页调用App,请求的数据", result);
			}

			// A null result, a missing key or a non-numeric coordinate throws here. initView then
			// never runs, so a message is shown and the screen closes.
			try {
				JSONObject dataJ = new JSONObject(result)
						.getJSONObject("data");
				picname = dataJ.getString("picname");
				// mobile_preview becomes the page the WebView loads; the coordinates arrive as
				// strings and are parsed into floats.
				url = dataJ.getString("mobile_preview");
				addressx = Float.parseFloat(dataJ.getString("addressx"));
				addressy = Float.parseFloat(dataJ.getString("addressy"));
				thumburl = dataJ.getString("thumburl");
				wap_path = dataJ.getString("wap_path");
				name = dataJ.getString("auth_name");
				head = dataJ.getString("auth_headphoto");
				domainname = dataJ.getString("auth_domain");
				initView();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "获取图片信息失败", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// show_pop_rl stays null until initView runs, which for a link launch happens only after
		// the lookup succeeds; the null check covers a back press before then.
		if (keyCode == KeyEvent.KEYCODE_BACK && show_pop_rl != null
				&& show_pop_rl.getVisibility() == View.VISIBLE) {
			// While the menu is open, Back only closes it and the event is consumed, so the
			// activity stays open.
			show_pop_rl.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		show_pop_del = (TextView) findViewById(R.id.show_pop_del);
		show_pop_del.setOnClickListener(this);
		// 判断用户如果是本人，则开始显示可以删除，如果不是，则隐藏
		System.out.println("当前用户----->" + loginDomainname);
		System.out.println("照片作者----->" + domainname);
		// The delete entry is shown only when the logged-in domain equals the author's domain; the
		// click handler checks this again before deleting.
		if (!loginDomainname.equals(domainname)) {
			show_pop_del.setVisibility(View.GONE);
		} else {
			show_pop_del.setVisibility(View.VISIBLE);
		}
		show_back = (ImageView) findViewById(R.id.show_back);
		iv_gyro = (ImageView) findViewById(R.id.iv_gyro);
		show_location = (ImageView) findViewById(R.id.show_location);
		show_more = (ImageView) findViewById(R.id.show_more);
		show_head = (ImageView) findViewById(R.id.show_head);
		show_head.setOnClickListener(this);
		show_title = (TextView) findViewById(R.id.show_title);
		show_msg = (TextView) findViewById(R.id.show_msg);
		show_share = (ImageView) findViewById(R.id.show_share);
		show_share.setOnClickListener(this);
		show_picture = (WebView) findViewById(R.id.show_picture);
		// File access is turned off, and isWebUrl lets only http or https addresses load, so any
		// other value leaves the WebView blank.
		show_picture.getSettings().setAllowFileAccess(false);
		if (isWebUrl(url)) {
			show_picture.loadUrl(url);
		}
		show_picture.getSettings().setJavaScriptEnabled(true);
		show_pop_rl = (RelativeLayout) findViewById(R.id.show_pop_rl);
		show_pop_rl.setOnClickListener(this);
		show_pop_hint = (TextView) findViewById(R.id.show_pop_hint);
		show_pop_cancel = (TextView) findViewById(R.id.show_pop_cancel);
		show_pop_hint.setOnClickListener(this);

		// The avatar is scaled to a square one sixth of the screen width and then rounded; a null
		// bitmap falls back to a bundled drawable.
		ImageLoader.getInstance().displayImage(head, show_head,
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
						if (loadedImage != null) {
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									dm);
							// For example, on a screen 1080 pixels wide the avatar becomes 180 by
							// 180.
							int w = (int) (dm.widthPixels / 6.0f);
							int h = (int) (dm.widthPixels / 6.0f);
							Bitmap src = loadedImage;
							if (loadedImage.getHeight() != h
									|| loadedImage.getWidth() != w) {
								// The arguments are passed as height then width; both are equal
								// here, so the order has no effect.
								src = BitmapUtil.scaleBitmap(loadedImage, h, w);// 缩放Bitmap的大小
							}
							((ImageView) view).setImageBitmap(BitmapUtil
									.toRoundBitmap(src));
						} else {
							((ImageView) view)
									.setImageResource(R.drawable.ic_action_github);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		show_title.setText(picname);
		show_msg.setText(name);

		iv_gyro.setOnClickListener(this);
		show_back.setOnClickListener(this);
		show_more.setOnClickListener(this);
		show_pop_cancel.setOnClickListener(this);
		show_location.setOnClickListener(this);
	}

	/**
	 * A null value gives false. For a string with no scheme, such as a relative path, getScheme
	 * returns null and neither comparison matches. Scheme case is ignored, so "HTTPS" passes.
	 */
	private static boolean isWebUrl(String value) {
		if (value == null) {
			return false;
		}
		String scheme = Uri.parse(value).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	/**
	 * When DeTuApplication reports a gyroscope, an object is registered on show_picture as a
	 * JavaScript interface; otherwise the gyro button is hidden. The isOpen argument is not read.
	 */
	void setTly(boolean isOpen) {
		if (DeTuApplication.isDeviceSupportGyro(context)) {
			show_picture.addJavascriptInterface(new Object() {
				String set_gyro() {
					return " ";
				}
			}, "  ");
		} else {
			iv_gyro.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_back:
			finish();
			break;
		case R.id.show_more:
			// Both the more button and a tap on the menu's backdrop toggle the same pop-up.
			if (show_pop_rl.getVisibility() == View.VISIBLE) {
				show_pop_rl.setVisibility(View.GONE);
			} else {
				show_pop_rl.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.show_head:
			Intent intent = new Intent();
			intent.setClass(context, PersonalInFormationActivity.class);
			intent.putExtra("domain", domainname);
			startActivity(intent);
			break;
		case R.id.show_share:
			// ShareActivity gets the activity and the share controller through static fields,
			// which are set before the intent starts; the photo details go in as extras.
			ShareActivity.activity = this;
			ShareActivity.mController = mController;
			Intent Shareintent = new Intent(this, ShareActivity.class);
			Shareintent.putExtra("picId", id);
			Shareintent.putExtra("picname", picname);
			Shareintent.putExtra("wap_path", wap_path);
			Shareintent.putExtra("thumburl", thumburl);
			Shareintent.putExtra("userName", name);
			Shareintent.putExtra("tag", tag);
			startActivity(Shareintent);
			break;
		case R.id.show_pop_rl:
			if (show_pop_rl.getVisibility() == View.VISIBLE) {
				show_pop_rl.setVisibility(View.GONE);
			} else {
				show_pop_rl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.show_pop_del:
			// 仅本人可以删除
			if (loginDomainname.equals(domainname)) {
				// 删除
				NetManager netManager = new NetManager(true, context, null);
				netManager.RequestDeleteUserPicData(id,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								// Only status 200 counts as deleted. Any other status goes to
								// onFailure with an empty object, so both failure paths show the
								// same toast and close the screen.
								if (200 == statusCode) { // 提交成功
									Toast.makeText(context, "删除成功",
											Toast.LENGTH_SHORT).show();
									// On success the "toRefresh" broadcast is sent, the record is
									// marked local through setPhotoToLocal, and nativeListUpdate
									// is raised before the screen closes.
									Intent toRefresh = new Intent("toRefresh");
									context.sendBroadcast(toRefresh);
									DetuDBManager ddm = DetuDBManager
											.getInstance(ShowNetPhotoActivity.this);
									ddm.setPhotoToLocal(id);
									DeTuApplication.nativeListUpdate = true;
									finish();
								} else {
									this.onFailure(0, null, null,
											new JSONObject());
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								Toast.makeText(context, "删除失败",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});
			}
			break;
		case R.id.show_location:
			// Both values must be exactly 0 to count as no location, so a photo with only one zero
			// coordinate still opens the map screen.
			if (0 == addressx && 0 == addressy) {
				Toast.makeText(context, "此图片不包含GPS信息", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent2 = new Intent();
			intent2.setClass(this, ShowLocationActivity.class);
			intent2.putExtra("xlocation", addressx);
			intent2.putExtra("ylocation", addressy);
			startActivity(intent2);
			break;
		case R.id.show_pop_hint:
			// The menu closes first, so it is hidden even when the report stops for lack of a
			// login.
			show_pop_rl.setVisibility(View.GONE);
			if(StringUtil.isEmpty(SharepreferenceUtil.getUserCode(context))){
				ToastManager.showToast(context, "请先登录。");
				return;
			}
			// A new manager is built for each report. Its callback is given no list view, since
			// the report touches no list.
			showPhotoManager = new ShowPhotoManager(true, context);
			showPhotoManager.RequestJubaoData(id,
					SharepreferenceUtil.getUserCode(context),
					new JubaoCallBack(context, null));
			break;
		case R.id.show_pop_cancel:
			show_pop_rl.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Handles the report reply. Success parses the JSON into BaseEntity and shows its msg; failure
	 * shows the reply's "msg" field, and when that key is missing the JSONException is only
	 * printed. Both paths stop the progress dialog first.
	 */
	private class JubaoCallBack extends DuomaiJsonHttpResponseHandler {
		public JubaoCallBack(Context context,
				PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			CommDialog.stopProgressDialog();
			BaseEntity be = StringUtil.Resolve(result.toString(),
					BaseEntity.class);
			ToastManager.showToast(ShowNetPhotoActivity.this.context, be.getMsg());
		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(ShowNetPhotoActivity.this.context, result.getString("msg"),
						Toast.LENGTH_SHORT).show();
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
			// Defers to the base handler's failure handling unchanged.
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the social share service's single-sign-on handler registered for
		// this request code; a null handler means the result belongs to some other request.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog a delete or report request left open, so it does not outlive
		// the screen.
		CommDialog.stopProgressDialog();
		super.onDestroy();
	}
}
