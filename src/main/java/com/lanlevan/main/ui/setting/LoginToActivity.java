/*
 * Shows a screen of login choices and closes itself once one is taken. Each of the three login
 * buttons starts its own activity (QQLoginActivity, WeiBoctivity, DeTuLoginActivity) under the
 * shared request code 444 and then finishes this screen, while bt_no only finishes it. The
 * launching Intent's "nickname" extra is kept in a field and is later returned to the caller
 * together with a bitmap through setImageBitmap. getSinaDataback is a JSON response handler that
 * reads profile keys from a successful reply and toasts the server's "msg" on failure.
 */
package com.lanlevan.main.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.manager.LoginManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.libs.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.connect.UserInfo;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录方式选择界面
 *
 */
public class LoginToActivity extends BaseActivity  {
	private UserInfo mInfo;
	private ImageView qq_img;
	private TextView qq_nickname;
	private Button bt_no;// 关闭按钮
	private LoginManager loginManager;
	private Button mLoginButton;
	private String nickname;
	private Button bt_loginWeibo;
	private Button bt_detu;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_login_to);
        // This inflates a separate layout, not the one just set as content view, so the qq_img and
        // qq_nickname lookups below run against that view.
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        qq_img = (ImageView) textEntryView.findViewById(R.id.qq_img);
        qq_nickname = (TextView) textEntryView.findViewById(R.id.qq_nickname);
        // Null when the launching Intent carries no "nickname" extra; setImageBitmap later tests
        // this value before returning anything.
        String str = getIntent().getStringExtra("nickname");
        nickname = str;
        qq_nickname.setText(str);
		mLoginButton = (Button) findViewById(R.id.bt_loginqq);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginToActivity.this, QQLoginActivity.class);
				// All three login options use request code 444, so onActivityResult handles them
				// the same way.
				startActivityForResult(intent, 444);// 要跳转到的页面
				finish();
			}
		});

		bt_loginWeibo = (Button) findViewById(R.id.bt_loginWeibo);
		bt_loginWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginToActivity.this, WeiBoctivity.class);
				startActivityForResult(intent, 444);// 要跳转到的页面
				finish();
			}
		});

		bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_detu = (Button) findViewById(R.id.bt_detu);
		bt_detu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginToActivity.this, DeTuLoginActivity.class);
				startActivityForResult(intent, 444);// 要跳转到的页面
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result under 444 closes this screen, whatever resultCode and data hold; other
		// request codes are ignored.
		switch (requestCode) {
		case 444:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the stored nickname and the given bitmap to the caller as RESULT_OK, then closes; if
	 * StringUtil.isEmpty judges nickname empty, nothing is set and the screen stays open.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if(!StringUtil.isEmpty(nickname)){
			Intent intent = new Intent();
			intent.putExtra("nickname", nickname);
			intent.putExtra("bitmap", bitmap);
			setResult(RESULT_OK, intent);
			finish();
		}	
	}

	private class getSinaDataback extends DuomaiJsonHttpResponseHandler {

		public getSinaDataback(Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}


		@Override
		public void onLoadSuccess(JSONObject result) {
			// The progress dialog is closed before parsing, so it goes away even if a key is
			// missing.
			CommDialog.stopProgressDialog();
			try {
				// A missing key throws JSONException, which is caught and printed.
				result.get("screen_name");
				result.get("profile_image_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadSuccessNoData() {

		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				// If the failure body has no "msg" key, getString throws and no toast is shown.
				Toast.makeText(LoginToActivity.this.context, result.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);

		}
	}
}
