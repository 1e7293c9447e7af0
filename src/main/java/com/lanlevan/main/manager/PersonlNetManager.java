/*
 * Builds the paged request for one user's panorama list and posts it through the client inherited
 * from BaseModel; the reply goes straight to the caller's handler.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.application.network.RequestUrl;
import com.lanlevan.main.libs.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PersonlNetManager extends BaseModel {

	private Context context;

	public PersonlNetManager(boolean flag, Context context) {
		super(flag, context);
		this.context = context;
	}

	/**
	 * 获取某用户的全景图列表
	 * 
	 * @param requestType 1: 第一页, 2: 加载更多
	 * @param loadedCount 已加载的条数
	 * @param domain 用户的域名
	 * @param jsonHttpResponseHandler
	 */
	public void RequestUserPicData(int requestType, int loadedCount, String domain,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		int pageIndex = 1;
		// requestType 2: 加载更多
		if (requestType == 2) {
			// Pages start at 1; with a page size of 10 and 25 items loaded, 25 / 10 + 1 = 3, so
			// page 3 is asked for again.
			pageIndex = loadedCount / DeTuApplication.PAGE_SZIE + 1;
		}
		RequestParams params = new RequestParams();
		params.put("domain", domain);
		params.put("pageindex", pageIndex);
		params.put("pagesize", DeTuApplication.PAGE_SZIE);
		params.put("picmode", 3);
		// The stored user code is sent only when it is not blank.
		if (!StringUtil.isEmpty(SharepreferenceUtil.getUserCode(context))) {
			params.put("usercode", SharepreferenceUtil.getUserCode(context));
		}
		client.post(RequestUrl.USERPIC, params, jsonHttpResponseHandler);
	}

}
