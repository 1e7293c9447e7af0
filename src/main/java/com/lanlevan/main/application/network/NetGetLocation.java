/*
 * Sends a location string to a fixed reverse-geocoding URL with its own AsyncHttpClient instead of
 * going through NetBase. The raw response therefore goes straight to the supplied
 * AsyncHttpResponseHandler, with no JSON-to-object mapping.
 */
package com.lanlevan.main.application.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlevan.main.net.ServerSetting;

public class NetGetLocation {

	private static final String HTTP_API_MAP_BAIDU_COM_GEOCODER_V2 = ServerSetting.address("http://api.map.baidu.com/geocoder/v2/");


	private static final String COLUMN_AK = "ak";
	private static final String COLUMN_LOCATION = "location";
	private static final String COLUMN_MCODE = "mcode";
	private static final String COLUMN_OUTPUT = "output";


	public static void getLocation(String location, AsyncHttpResponseHandler listener) {
		// A new client is created on every call, so no state is kept between lookups.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put(COLUMN_AK, "YOUR_BAIDU_AK");//应用APP KEY
		params.put(COLUMN_LOCATION, location);//经纬
		params.put(COLUMN_MCODE, "YOUR_BAIDU_MCODE");//应用签名
		params.put(COLUMN_OUTPUT, "json");
		client.post(HTTP_API_MAP_BAIDU_COM_GEOCODER_V2, params,listener);
	}
}
