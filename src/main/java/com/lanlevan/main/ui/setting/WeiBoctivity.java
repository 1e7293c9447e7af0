/*
 * Runs a web login in a full-screen WebView and receives the outcome through the JavaScript object
 * loginCallback. clickOnAndroid parses the page's login string with StringUtil.Resolve and stores
 * the domain name, user code, nickname and head photo. It then sets RESULT_OK, notifies the server
 * side through SendMsgUtils, broadcasts "toRefresh" and finishes. clickWrongInfo only shows the
 * page's message as a toast.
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
import com.lanlevan.main.app.SendMsgUtils;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.login.LoginEntity;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.net.ServerSetting;

public class WeiBoctivity extends BaseActivity {
	private Context context;
	private WebView weibo_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but still before setContentView, which is the point at
		// which the feature must already be set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wei_boctivity);
		context = this;
		initView();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {

		weibo_webview = (WebView) findViewById(R.id.weibo_webview);
		WebSettings webSettings2 = weibo_webview.getSettings();
		webSettings2.setJavaScriptEnabled(true);

		weibo_webview.loadUrl(ServerSetting.address("http://www.panorama-login.example/login/mobile_weibo_login/android"));
		// Loading every followed URL in this WebView and returning true keeps the whole login flow
		// inside the page that exposes loginCallback.
		weibo_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Only methods marked @JavascriptInterface can be called from the page as
		// window.loginCallback.
		weibo_webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid(String login_data) {
				// No null checks follow, so the login string must resolve to an entity whose user
				// object is present.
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
				setResult(RESULT_OK);
				// Unlike the handler in QQLoginActivity, this success path also calls
				// logInSuccessSend before the refresh broadcast and finish().
				SendMsgUtils sendMsg = new SendMsgUtils();
				sendMsg.logInSuccessSend(context);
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
