package com.lanlevan.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevan.main.app.CopyWritingUtils;
import com.lanlevan.main.ui.share.weixin.ShareInputActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.yixin.controller.UMYXHandler;

/**
 * Share choice of the old screens: the caller may set the screen to share from and its share
 * controller (else this screen and a new controller serve), then starts this with the picture's
 * extras (picId, picname, wap_path, thumburl);
 * the chosen platform opens ShareInputActivity with the copy-writing's title and text.
 */
public class ShareActivity extends BaseActivity {

	public static Activity activity;
	public static UMSocialService mController;

	private static final String[] PLATFORMS = { "微信", "易信" };
	private static final int[] PLATFORM_TYPES = { ShareInputActivity.WEIXIN, ShareInputActivity.YIXIN };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle("分享到")
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startShareInput(PLATFORM_TYPES[which]);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity = null;
						mController = null;
						finish();
					}
				}).show();
	}

	/**
	 * Hands the picture and the share controller on to the text input of the platform.
	 */
	private void startShareInput(int type) {
		String picname = getIntent().getStringExtra("picname");
		CopyWritingUtils copyWriting = new CopyWritingUtils();
		ShareInputActivity.activity = activity != null ? activity : this;
		ShareInputActivity.mController = mController != null ? mController
				: UMServiceFactory.getUMSocialService("com.lanlevan.main");
		activity = null;
		mController = null;
		Intent input = new Intent(this, ShareInputActivity.class);
		input.putExtra("type", type);
		input.putExtra("picId", getIntent().getStringExtra("picId"));
		input.putExtra("title", copyWriting.getShare_Title(picname));
		input.putExtra("content", copyWriting.getShare_content(picname));
		input.putExtra("topic", getIntent().getStringExtra("tag"));
		input.putExtra("targetUrl", getIntent().getStringExtra("wap_path"));
		input.putExtra("wap_path", getIntent().getStringExtra("wap_path"));
		input.putExtra("thumburl", getIntent().getStringExtra("thumburl"));
		startActivity(input);
		finish();
	}

	/**
	 * Registers the WeChat and Yixin handlers with the share SDK for the given screen, so that a
	 * direct share to them can start.
	 */
	public void addPlatform(Activity activity) {
		new UMWXHandler(activity, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET").addToSocialSDK();
		new UMYXHandler(activity, "YOUR_YIXIN_APP_ID").addToSocialSDK();
	}
}
