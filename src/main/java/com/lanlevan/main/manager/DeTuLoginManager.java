/*
 * Posts a username and password as form parameters to the login endpoint through the inherited
 * client, and the caller's handler receives the JSON reply. Building the manager with flag set to
 * true may already show a progress dialog before any request is made.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DeTuLoginManager extends BaseModel {

	public DeTuLoginManager(boolean flag, Context context) {
		super(flag, context);
	}

	/**
	 * 登录获取用户数据的方法
	 * 
	 * @param username
	 * @param passwprd
	 * @param jsonHttpResponseHandler
	 */
	public void DeTuLoginBackData(String username, String passwprd,
			JsonHttpResponseHandler jsonHttpResponseHandler) {

		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", passwprd);
		client.post(ServerSetting.address("https://www.pano.example/api/mobile/ajax_login"), params,
				jsonHttpResponseHandler);
	}

}
