/*
 * Uploads one local picture, picked by index from an array of paths, and deletes a picture by id.
 * Each request is tagged with the user code read from SharepreferenceUtil when the call is made.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class NativeManager extends BaseModel{

	private Context context;
	public NativeManager(boolean flag, Context context)
	{
		super(flag,context);
		this.context = context;
	}
	/**
	 * 上传数据方法
	 * @param pic_list_url  本地数据路径
	 * @param array_index   上传图片下标  
	 * @param jsonHttpResponseHandler
	 */
	public void RequestUploadPic(String[] pic_list_url,int array_index,JsonHttpResponseHandler jsonHttpResponseHandler)
	{
		RequestParams params = new RequestParams();
		// array_index must be within pic_list_url, or an ArrayIndexOutOfBoundsException is thrown
		// before any request is made. One call uploads exactly one path.
		File file = new File(pic_list_url[array_index]);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file is reported through the caller's own onFailure with status 0 and no
			// headers or body, and nothing is posted. The handler sees it like any other failure.
			jsonHttpResponseHandler.onFailure(0, null, e, (JSONObject) null);
			return;
		}
		params.put("picmode", 3);
		params.put("ismobile", 1);
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/upload"), params, jsonHttpResponseHandler);
	}
	/**
	 * 
	 * @param pid
	 * @param jsonHttpResponseHandler
	 */
	public void RequestDeletePic(int pid,JsonHttpResponseHandler jsonHttpResponseHandler)
	{
		RequestParams params = new RequestParams();
		// A single numeric id is sent under the ids key.
		params.put("ids",pid);
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/delete_pictures"), params, jsonHttpResponseHandler);
	}
}
