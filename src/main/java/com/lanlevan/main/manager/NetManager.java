/*
 * Loads and deletes a user's pictures. Like HomepageModel, it works out paging from the size of
 * the list last passed to setUpdateListData. It also holds the NetFragment so it can stop that
 * fragment's refresh when the current list is shorter than one page.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.mine.NetData;
import com.lanlevan.main.ui.mine.NetFragment;
import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class NetManager extends BaseModel{
	private Context context;
	private ArrayList<NetData> rows;
	private NetFragment netFragment;
	public NetManager(boolean flag, Context context, NetFragment netFragment) {
		super(flag, context);
		this.context = context;
		this.netFragment = netFragment;
	}
	
	/**
	 * 
	 * @param domain
	 * @param jsonHttpResponseHandler
	 */
	public void RequestUserPicData(int requestType, String domain, JsonHttpResponseHandler jsonHttpResponseHandler){
		int pageIndex = 1;
		// requestType 2: 加载更多
		if (requestType == 2) {
			if (rows != null) {
				// When the list is shorter than one page, setStopRefresh is called, pageIndex
				// stays 1 and the request is still sent. A full list of 20 rows with a page size
				// of 10 asks for page 20/10 + 1 = 3.
				if(rows.size() < DeTuApplication.PAGE_SZIE){
					netFragment.setStopRefresh();
				}else{
					pageIndex = rows.size() / DeTuApplication.PAGE_SZIE + 1;
				}
			}
		}
		RequestParams params = new RequestParams();
		// Unlike the delete call, the picture listing sends no user code.
		params.put("domain",domain);
		params.put("pageindex",pageIndex);
		params.put("pagesize",DeTuApplication.PAGE_SZIE);
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_user_pictures"), params, jsonHttpResponseHandler);
		
	}
	
	
	/**
	 * 
	 * @param ids
	 * @param jsonHttpResponseHandler
	 */
	public void RequestDeleteUserPicData(String ids,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("usercode",SharepreferenceUtil.getUserCode(context));
		// ids is a string built by the caller and passed through unchanged.
		params.put("ids", ids);
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/delete_pictures"),params,jsonHttpResponseHandler);
	}

	public void setUpdateListData(ArrayList<NetData> lists) {
		rows = lists;
		
	}

}
