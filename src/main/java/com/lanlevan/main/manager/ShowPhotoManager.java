/*
 * Posts a report of one picture, with the picture id and the reporting user's code, to the JUBAO
 * address through the inherited client; the caller's handler receives the reply.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.application.network.RequestUrl;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ShowPhotoManager extends BaseModel {

	public ShowPhotoManager(boolean flag, Context context) {
		super(flag, context);
	}

	/**
	 * 举报图片
	 * 
	 * @param id 图片id
	 * @param usercode 举报用户
	 * @param jsonHttpResponseHandler
	 */
	public void RequestJubaoData(String id, String usercode,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("usercode", usercode);
		client.post(RequestUrl.JUBAO, params, jsonHttpResponseHandler);
	}

}
