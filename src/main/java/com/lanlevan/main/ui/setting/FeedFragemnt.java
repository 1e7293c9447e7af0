/*
 * Feedback screen fragment. The static poisition picks the title-bar mode. COMMING_SLIDINGMENU
 * shows a menu button that toggles the sliding menu, COMMING_SETTING shows a back button that
 * finishes the host, and any other value wires neither. Submitting non-empty feedback calls
 * sendTelMeNsg, which collects the OS name and version, app label, version name, device model and
 * stored user code. It sends them through FeedBackManager with a FeedBackCallBack that thanks the
 * user when the reply code is 1. poisition is saved in onSaveInstanceState, read back in
 * onCreateView and reset to 0 in onDestroy.
 */
package com.lanlevan.main.ui.setting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.BaseEntity;
import com.lanlevan.main.manager.FeedBackManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.libs.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈 界面
 */

public class FeedFragemnt extends Fragment {
	
	public final int COMMING_SLIDINGMENU=1;
	public final int COMMING_SETTING=2;
	/**
	 * Static, so one value is shared by every instance and must be set before onCreateView builds
	 * the title bar.
	 */
	public static int poisition;
	private ImageView title_menu,back_btn;
	private EditText feedback_ed,feedcontact_ed;
	private Button feedback_bt;
	private Context context;
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		
		View view =  inflater.inflate(R.layout.activity_feed_back, null);
		context=getActivity();
		if (savedInstanceState != null) {
			// Restored before initView so the title mode survives recreation. The current static
			// value is the fallback when the key is absent.
			poisition = savedInstanceState.getInt("poisition", poisition);
		}
		initView(view);
		return view;
		
	}
	private void initView(View view) {
		View titleView = view.findViewById(R.id.telMeTitleBar);
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		TextView title = (TextView)titleView.findViewById(R.id.tv_title);
		title.setText("反馈");
		title_menu = (ImageView)titleView.findViewById(R.id.iv_menu_left);
		back_btn = (ImageView) titleView.findViewById(R.id.iv_menu_back);
		back_btn.setBackgroundResource(R.drawable.back_normal);
		if (poisition==COMMING_SLIDINGMENU) {
			title_menu.setVisibility(View.VISIBLE);
			back_btn.setVisibility(View.GONE);
			title_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle is skipped when the host is not ActivityMain.
					if (getActivity() instanceof ActivityMain) {
						((ActivityMain)getActivity()).setSlidingToggle();
					}
				}
			});
		}
		if (poisition==COMMING_SETTING) {
			title_menu.setVisibility(View.GONE);
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		feedback_ed = (EditText) view.findViewById(R.id.feedback_ed);
		feedcontact_ed = (EditText) view.findViewById(R.id.feedcontact_ed);
		feedback_bt = (Button) view.findViewById(R.id.feedback_bt);
		feedback_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String textString = feedback_ed.getText().toString();
				String contactString = feedcontact_ed.getText().toString();
				// Only the feedback text is required; the contact field may be blank.
				if (!StringUtil.isEmpty(textString)) {
					try {
						sendTelMeNsg(true, textString, contactString, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both fields are cleared right after the request is issued, without waiting
					// for the reply.
					feedback_ed.setText("");
					feedcontact_ed.setText("");
				} else {
					Toast.makeText(context, R.string.unempty, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Looks up this package's ApplicationInfo with flags 0 and returns its label as a String.
	 */
	public String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	
	public void sendTelMeNsg(boolean isShowtoast, String msg, String contact, Context context) {
		FeedBackManager feedbackManager = new FeedBackManager(true, context);
		String osname = "Android";
		String appname = getApplicationName(context);
		String osversion = android.os.Build.VERSION.RELEASE;
		String appversion;
		// If the version lookup throws, the exception is printed and no request is sent.
		try {
			appversion = CommonUtil.getVersionName(context);
			String device = android.os.Build.MODEL;
			// Arguments go in the order RequestFeedBackData declares: OS name, OS version, app
			// name, app version, message, contact, device and user code.
			feedbackManager.RequestFeedBackData(osname, osversion, appname, appversion, msg, contact, device, SharepreferenceUtil.getUserCode(context), new FeedBackCallBack(isShowtoast, context, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isShowToast only controls the thanks toast; the failure toast shows either way.
	 */
	public class FeedBackCallBack extends DuomaiJsonHttpResponseHandler {
		Context context1;
		boolean isShowToast;

		public FeedBackCallBack(boolean isShowToast, Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
			this.context1 = context;
			this.isShowToast = isShowToast;
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			BaseEntity baseEntity = StringUtil.Resolve(result.toString(), BaseEntity.class);
			// A reply code other than 1 shows nothing.
			if (baseEntity.getCode() == 1) {
				if (isShowToast) {
					Toast.makeText(context1, "感谢您的反馈信息", Toast.LENGTH_SHORT).show();
				}
			}
		}

		
		@Override
		public void onLoadFail(JSONObject result) {
			try {
				// If the reply has no msg field, the JSONException is printed and no toast shows.
				Toast.makeText(context1, result.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onLoadSuccessNoData() {
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreateView reads on recreation.
		outState.putInt("poisition", poisition);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the static value so a later instance wires neither title button unless a caller
		// sets it again or it is restored from saved state.
		poisition=0;
	}
}
