/*
 * Sends one feedback report. The OS, app, device and user code fields and the content text are
 * posted together to the feedback endpoint, and the result goes to the caller's handler.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.libs.StringUtil;
import com.litesuits.android.log.Log;
import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FeedBackManager extends BaseModel {

	public FeedBackManager(boolean flag, Context context) {
		super( flag,context);
	}

	/**
	 * 反馈获取网络数据方法
	 * 
	 * @param osname
	 * @param osversion
	 * @param appname
	 * @param appversion
	 * @param content
	 * @param contact
	 * @param device
	 * @param usercode
	 * @param jsonHttpResponseHandler
	 */
	public void RequestFeedBackData(String osname, String osversion,
			String appname, String appversion, String content, String contact,
			String device, String usercode,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("osname", osname);
		params.put("osversion", osversion);
		params.put("appname", appname);
		params.put("appversion", appversion);
		params.put("content", content);
		params.put("device", device);
		params.put("usercode", usercode);
		// contact is optional. When StringUtil.isEmpty reports it empty, the key is left out of
		// the request entirely.
		if(!StringUtil.isEmpty(contact)){
			Log.e("--------------", contact);
			params.put("contact", contact);
		}
		// The post is asynchronous, so this method returns before the server answers.
		client.post(ServerSetting.address("https://www.pano.example/api/mobile/feedback"), params, jsonHttpResponseHandler);

	}
}
