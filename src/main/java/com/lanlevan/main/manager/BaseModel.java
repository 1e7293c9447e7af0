/*
 * Gives every request manager its own AsyncHttpClient, built per instance with the application's
 * connect and response timeouts. When flag is true, the constructor also opens a progress dialog,
 * but only if the network is available.
 */
package com.lanlevan.main.manager;

import android.content.Context;
import android.util.Log;

import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.util.Util;
import com.loopj.android.http.AsyncHttpClient;

public abstract class BaseModel {
	protected AsyncHttpClient client;

	public BaseModel(boolean flag, Context context) {
		Log.i("执行网络请求", "----执行网络请求-----");

		// The dialog is skipped when offline, so flag set to true with no network shows nothing.
		if (flag) {
			if (Util.isNetworkAvaliable(context)) {
				CommDialog.startProgressDialog(context, true);
			}
		}

		client = new AsyncHttpClient();
		client.setConnectTimeout(DeTuApplication.CONNECTION_TIMEOUT);
		client.setResponseTimeout(DeTuApplication.RESPONSE_TIMEOUT);
	}
	
	

}
