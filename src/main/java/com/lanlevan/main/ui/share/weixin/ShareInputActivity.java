/*
 * Lets the user edit a share title and then post a link through the Umeng social service. Before
 * starting this screen, a caller must set the static activity and mController and pass the share
 * fields as intent extras. onStart reads those extras, shows the preview image and text, and wires
 * up the title bar. Pressing send takes the edited title and shares WeiXin or YiXin content
 * according to type, then finishes. A post that reports status 200 is passed on to SendMsgUtils.
 * onDestroy clears activity, so a later start without a new value sets up nothing.
 */
package com.lanlevan.main.ui.share.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SendMsgUtils;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.ShareActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.media.YiXinShareContent;

public class ShareInputActivity extends BaseActivity {

	private InputMethodManager imm;

	/**
	 * This static reference gates all setup in onStart. It is also the context given to
	 * ShareActivity.addPlatform and to snsPostListener, and onDestroy clears it.
	 */
	public static Activity activity;
	/**
	 * These are the values of the "type" extra; any other value, including the default 0, makes
	 * send only finish.
	 */
	public static final int WEIXIN = 1;
	public static final int YIXIN = 2;

	protected String picId = null;
	protected String title = null;
	protected String targetUrl = null;
	protected String topic = null;
	protected int type = 0;
	protected String content = null;
	protected String wap_path = null;
	protected String thumburl = null;
	/**
	 * The caller sets this static service, and both share methods use it without a null check.
	 */
	public static UMSocialService mController;

	UMImage umImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_input);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// This block runs on every onStart, so returning to the screen rereads the extras, resets
		// the input to the extra's title and binds the listeners again.
		if (activity != null) {
			ShareActivity sa = new ShareActivity();
			sa.addPlatform(activity);

			picId = getIntent().getStringExtra("picId");
			type = getIntent().getIntExtra("type", 0);
			title = getIntent().getStringExtra("title");
			targetUrl = getIntent().getStringExtra("targetUrl");
			topic = getIntent().getStringExtra("topic");
			content = getIntent().getStringExtra("content");
			wap_path = getIntent().getStringExtra("wap_path");
			thumburl = getIntent().getStringExtra("thumburl");
			// The same thumburl feeds the UMImage attached to WeiXin shares and the preview loaded
			// below; YiXin content is built without an image.
			umImage = new UMImage(this, thumburl);
			ImageView picIv = (ImageView) findViewById(R.id.sharePicIv);
			// The preview is forced to 100x100 without keeping its aspect ratio; for example, a
			// 640x480 image is squeezed to 100x100.
			int w = 100;
			int h = 100;
			ImageLoader.getInstance().loadImage(thumburl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
					// Only a decoded bitmap is shown; when the result is null, the ImageView keeps
					// what it had.
					if (bmp != null) {
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
						picIv.setImageBitmap(thumbBmp);
					}
				}
			});

			View titleView = findViewById(R.id.share_titleView);
			titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
			ImageView backIv = (ImageView) titleView.findViewById(R.id.iv_menu_left);
			backIv.setBackgroundResource(R.drawable.back_normal);
			((TextView) titleView.findViewById(R.id.tv_title)).setText("分享");
			TextView submitTv = (TextView) titleView.findViewById(R.id.tv_save);
			submitTv.setText("发送");
			submitTv.setVisibility(View.VISIBLE);
			final EditText inputEt = (EditText) findViewById(R.id.inputEt);
			inputEt.setText(title);
			inputEt.setFocusable(true);
			inputEt.setFocusableInTouchMode(true);
			inputEt.requestFocus();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputEt, 0);
			TextView picDesc = (TextView) findViewById(R.id.picDesc);
			picDesc.setText(content);

			backIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			submitTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title is read at click time, so the user's edit replaces the extra's
					// title before the share content is built.
					title = inputEt.getText().toString();
					if (type == WEIXIN) {
						startWeiXin();
					} else if (type == YIXIN) {
						startYiXin();
					}
					// finish() runs right after the share is started, so the post result is
					// handled by snsPostListener, which holds its own reference to the static
					// activity.
					finish();
				}
			});
		}
	}

	void startWeiXin() {
		WeiXinShareContent weixinShare = new WeiXinShareContent();
		weixinShare.setTitle(title);
		weixinShare.setShareContent(content);
		weixinShare.setShareImage(umImage);
		weixinShare.setTargetUrl(targetUrl);

		mController.setShareMedia(weixinShare);
		mController.directShare(ShareInputActivity.this, SHARE_MEDIA.WEIXIN,
				new snsPostListener(activity, picId));
	}

	void startYiXin() {
		YiXinShareContent yixinContent = new YiXinShareContent();
		yixinContent.setTitle(title);
		yixinContent.setTargetUrl(targetUrl);
		yixinContent.setShareContent(content);
		mController.setShareMedia(yixinContent);

		mController.directShare(ShareInputActivity.this, SHARE_MEDIA.YIXIN,
				new snsPostListener(activity, picId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}

	/**
	 * Handles the post result: only status code 200 calls shareSuccessSend, using the picture id
	 * captured when the listener was created.
	 */
	class snsPostListener implements SocializeListeners.SnsPostListener {

		Context context;
		String pictureid;

		public snsPostListener(Context context, String pictureid) {
			this.context = context;
			this.pictureid = pictureid;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			if (stCode == 200) {
				SendMsgUtils sendMsg = new SendMsgUtils();
				sendMsg.shareSuccessSend(context, pictureid);
			}
		}

	}

}
