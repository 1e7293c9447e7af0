/*
 * Shows a web login page in a full-screen WebView and takes the result back from the page's
 * JavaScript through a bridge named loginCallback. On success the page calls clickOnAndroid with a
 * login string, which is parsed into a LoginEntity; its user fields are cached through
 * SharepreferenceUtil, and then the activity returns RESULT_OK, sends a "toRefresh" broadcast and
 * finishes. On failure the page calls clickWrongInfo, and its message is shown as a long toast.
 */
package com.lanlevan.main.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.login.LoginEntity;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.net.ServerSetting;

public class QQLoginActivity extends BaseActivity {
	private WebView apply_webview;
	/**
	 * Set to this in onCreate before initView runs, so the bridge callbacks have a context for
	 * preferences, toasts and the broadcast.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_qqlogin);
		initView();

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {

		apply_webview = (WebView) findViewById(R.id.qq_webview);
		WebSettings webSettings2 = apply_webview.getSettings();
		webSettings2.setJavaScriptEnabled(true);

		apply_webview
				.loadUrl(ServerSetting.address("http://www.panorama-login.example/login/mobile_qq_login/android"));
		// Each link the page follows loads in this same WebView, and returning true keeps the
		// system from opening it elsewhere, so the page stays where the loginCallback bridge is
		// attached.
		apply_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		apply_webview.addJavascriptInterface(new Object() {
			public void connectWebViewBridge() {
			}

			@JavascriptInterface
			public void clickOnAndroid(String login_data) {
				// The result of Resolve and its user are used without null checks, so the page
				// must pass a string that resolves to an entity that has a user.
				LoginEntity le = StringUtil.Resolve(
						login_data.toString(), LoginEntity.class);
				String nickname = le.getUser().getNickname();
				String headphoto = le.getUser().getHeadphoto();
				// 缓存用户信息到本地
				SharepreferenceUtil.setDomainname(context, le.getUser()
						.getDomainname());
				SharepreferenceUtil.setUserCode(context, le.getUsercode());
				SharepreferenceUtil.setNickname(context, nickname);
				SharepreferenceUtil.setHeadphoto(context, headphoto);
				// RESULT_OK reaches a caller that started this screen for a result; the toRefresh
				// action reaches any receiver registered for it.
				setResult(RESULT_OK);
				Intent toRefresh = new Intent("toRefresh");
				context.sendBroadcast(toRefresh);
				finish();
			}

			@JavascriptInterface
			public void clickWrongInfo(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}, "loginCallback");
	}
}
