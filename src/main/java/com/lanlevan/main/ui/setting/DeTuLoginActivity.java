/*
 * Logs a user in with an account and password. initView builds the title bar and wires the submit
 * button according to the connectivity found at build time. When online, a tap with both fields
 * filled sends the credentials through a new DeTuLoginManager, with a DeTuLoginCallBack for the
 * reply. On success the callback stores the user code, nickname, head photo and domain name and
 * sets DeTuApplication.nativeListUpdate. It then returns RESULT_OK, registers the user code as a
 * JPush alias, broadcasts toRefresh and finishes. On a failure reply it shows the reply's msg
 * text.
 */
package com.lanlevan.main.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SendMsgUtils;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.login.LoginDetuEntity;
import com.lanlevan.main.manager.DeTuLoginManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.libs.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.android.log.Log;

import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeTuLoginActivity extends BaseActivity{
	private Context context;
	private ImageView title_menu;
	private Button login_submit;
	private EditText login_account,login_password;
	private DeTuLoginManager detuloginmanager;
	/**
	 * Written only in onLoadSuccess, from the parsed login reply.
	 */
	private LoginDetuEntity loginEntity ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_de_tu_login);
		initView();
	}
	
	private void initView() {
		View titleBar = findViewById(R.id.detuLoginTitleBar);
		TextView title = (TextView)titleBar.findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.login));
		titleBar.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		title_menu = (ImageView)titleBar.findViewById(R.id.iv_menu_left);
		title_menu.setBackgroundResource(R.drawable.back_normal);
		title_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeTuLoginActivity.this.finish();
			}
		});
		// Connectivity is checked while the view is built. If there is no network or
		// background data is off, each tap checks again and shows the connect toast while
		// still offline.
		final ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo(); 
		login_account = (EditText) findViewById(R.id.login_account);
		login_password = (EditText) findViewById(R.id.login_password);
		login_submit = (Button) findViewById(R.id.login_submit);
		if(info == null || !mConnectivity.getBackgroundDataSetting()){
			login_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetworkInfo current = mConnectivity.getActiveNetworkInfo();
					if(current != null && mConnectivity.getBackgroundDataSetting()){
						// Once a network is present, rebuilding the view rewires the button with
						// the login listener. performClick then runs that new listener at once, so
						// the user's tap still attempts the login.
						initView();
						login_submit.performClick();
						return;
					}
					Toast.makeText(context, R.string.connectnet, Toast.LENGTH_LONG).show();
				}
			});	 	
		}else{
			 login_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String username = login_account.getText().toString();
						String password = login_password.getText().toString();
						// The account is checked first, so with both fields empty only the
						// missing-account toast shows.
						if(StringUtil.isEmpty(username)){
							Toast.makeText(context, R.string.login_name_null, Toast.LENGTH_LONG).show();
						}else if(StringUtil.isEmpty(password))
							Toast.makeText(context, R.string.login_password_null, Toast.LENGTH_LONG).show();
						else{
							// A new manager is created for every valid tap.
							detuloginmanager = new DeTuLoginManager(true,context);
							// The callback gets null for the list argument because this screen has
							// no pull-to-refresh list.
							detuloginmanager.DeTuLoginBackData(username, password, new DeTuLoginCallBack(context, null));
						}
					}
				});
		}
	}
	
	/**
	 * Inner class so it can set loginEntity, call setResult and finish on the enclosing activity.
	 */
	private class DeTuLoginCallBack extends DuomaiJsonHttpResponseHandler{
		public DeTuLoginCallBack(Context context,
				PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			CommDialog.stopProgressDialog();
			loginEntity = StringUtil.Resolve(result.toString(), LoginDetuEntity.class);
			SharepreferenceUtil.setUserCode(context, loginEntity.getUsercode());
			SharepreferenceUtil.setNickname(context, loginEntity.getUserinfo().getNickname());
			SharepreferenceUtil.setHeadphoto(context, loginEntity.getUserinfo().getHeadphoto());
			SharepreferenceUtil.setDomainname(context, loginEntity.getUserinfo().getDomainname());
			DeTuApplication.nativeListUpdate = true;
			// The result is set before finish so an activity that started this one for a result
			// receives RESULT_OK.
			DeTuLoginActivity.this.setResult(RESULT_OK);
			// The user code becomes the push alias. The result callback only logs the response
			// code and has no effect on the login flow.
			JPushInterface.setAliasAndTags(context, loginEntity.getUsercode(), null,
					new TagAliasCallback() {
						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {
							Log.i("别名设置 结果  :  ", "结果 :  //" + responseCode);
						}
					});
			new SendMsgUtils().logInSuccessSend(context);
			Intent toRefresh = new Intent("toRefresh");
			// Any receiver registered for the toRefresh action is notified before this screen
			// closes.
			context.sendBroadcast(toRefresh);
			finish();
		}
		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				// If the reply has no msg field, the JSONException is printed and no toast shows.
				Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Transport-level failures are left entirely to the base handler.
			super.onFailure(statusCode, headers, responseString, throwable);
		}
		@Override
		public void onLoadSuccessNoData() {
		}
	} 
}
