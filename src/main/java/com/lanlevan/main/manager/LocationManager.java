/*
 * Asks for pictures near a point, one page at a time. It posts the longitude and latitude strings
 * together with the fixed picture mode, a mobile flag and the stored user code.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class LocationManager extends BaseModel {

	private Context context;
	public LocationManager(boolean flag, Context context) {
		super( flag,context);
		this.context = context;
	}

	/**
	 * 
	 * @param log
	 * @param lag
	 * @param jsonHttpResponseHandler
	 */
	public void RequestLocationData(String log,String lag,int pageIndex,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params = new RequestParams();
		
		params.put("pageindex", pageIndex);
		params.put("pagesize", DeTuApplication.PAGE_SZIE);
		params.put("picmode", 3);
		params.put("ismobile", true);
		// The log argument is sent as lng and lag as lat, so callers must pass the longitude
		// first.
		params.put("lng", log);
		params.put("lat", lag);
		// The user code is read from storage each time this request is made.
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_nearby_pictures"), params, jsonHttpResponseHandler);
	}

}
