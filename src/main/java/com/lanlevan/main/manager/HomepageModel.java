/*
 * Requests home page data, either a fresh first page or the next page for load-more. It keeps the
 * list the screen currently shows, passed in through setUpdateListData, and works out the next
 * page index from that list's size. So setUpdateListData must be called with the current list
 * before a load-more request.
 */
package com.lanlevan.main.manager;

import android.content.Context;
import android.util.Log;

import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.mine.NetData;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class HomepageModel extends BaseModel {

	private Context context;
	private ArrayList<NetData> rows;

	public HomepageModel(boolean flag, Context context) {
		super(flag, context);
		this.context = context;
	}

	public void RequestData(int requestType, int type,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		int pageIndex = 1;
		Log.i("执行网络请求", "------执行网络请求------");
		// requestType 2: 加载更多
		if (requestType == 2) {
			if (rows != null) {
				// Integer division finds the next page. With a page size of 10, 25 rows give 25/10
				// + 1 = 3. If rows is still null, page 1 is requested.
				pageIndex = rows.size() / DeTuApplication.PAGE_SZIE + 1;
			}
		}

		RequestParams params = new RequestParams();
		params.put("pageindex", pageIndex);
		params.put("pagesize", DeTuApplication.PAGE_SZIE);
		params.put("type", type);
		// The user code is sent only when one is stored.
		if (!StringUtil.isEmpty(SharepreferenceUtil.getUserCode(context))) {
			params.put("usercode", SharepreferenceUtil.getUserCode(context));
		}
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_app_home_data"), params,
				jsonHttpResponseHandler);
	}


	public void setUpdateListData(ArrayList<NetData> lists) {
		rows = lists;
	}


}
