/*
 * Reports login and share events to the server with POST requests sent from background tasks. Each
 * public method gathers its values on the caller's thread into a string array (app version, device
 * model, user code, Tencent openid, and for shares the picture id), and the task maps them to
 * request fields by position. Both tasks post to the same endpoint, and the response is not
 * checked: doInBackground always returns true.
 */
package com.lanlevan.main.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.util.HttpUtils;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

/**
 * 发送数据信息
 * 
 */
public class SendMsgUtils {

	/**
	 * 发送登陆成功的信息
	 * 
	 * @param context
	 */
	public void logInSuccessSend(Context context) {

		// A Tencent instance is created on every call only to read the openid; the array order
		// must match the indexes used in LoginSuccessTask.
		Tencent ten = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
		String[] strings = { CommonUtil.getVersionName(context), Build.MODEL,
				SharepreferenceUtil.getUserCode(context), ten.getOpenId() };
		LoginSuccessTask task = new LoginSuccessTask();
		task.execute(strings);
	}

	/**
	 * 分享成功时 发送的信息
	 * 
	 * @param context
	 * @param pictureid
	 */
	public void shareSuccessSend(Context context, String pictureid) {
		Tencent ten = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
		// Same order as the login array, with the picture id added as the fifth value.
		String[] strings = { CommonUtil.getVersionName(context), Build.MODEL,
				SharepreferenceUtil.getUserCode(context), ten.getOpenId(),
				pictureid };
		ShareSuccessTask task = new ShareSuccessTask();
		task.execute(strings);
	}

	/**
	 * 获取应用程序的名字
	 * 
	 * @param context
	 * @return
	 */
	public String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			// Looks up this app's own package, then asks the PackageManager for its display label.
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;

	}

	class LoginSuccessTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app_version", params[0]);
			map.put("device_name", params[1]);
			map.put("usercode", params[2]);
			map.put("openid", params[3]);
			HttpUtils.submitPostData("http://www.photo-service.example/api/mobile/set_down_and_login_sign", map, "UTF-8");

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	class ShareSuccessTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app_version", params[0]);
			map.put("device_name", params[1]);
			map.put("usercode", params[2]);
			map.put("openid", params[3]);
			map.put("pictureid", params[4]);
			HttpUtils.submitPostData("http://www.photo-service.example/api/mobile/set_down_and_login_sign", map, "UTF-8");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

}
