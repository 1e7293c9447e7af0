/*
 * Handles the current user's profile: posting new profile text fields, uploading a head photo
 * file, and fetching the user info. Every request adds the user code, read from
 * SharepreferenceUtil through the stored Context when the call is made.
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

public class PersonSetManager extends BaseModel{
	private Context context;
	public PersonSetManager(boolean flag,Context context)
	{
		super( flag,context);
		this.context=context;
	}
	/**
	 * 设置个人资料方法
	 * @param nickname
	 * @param realname
	 * @param domain
	 * @param personalinfo
	 * @param jsonHttpResponseHandler
	 */
	public void RequestPersonSetData(String nickname,String realname,String domain,String personalinfo,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params = new RequestParams();
		// All four fields are put as given, with no emptiness checks, unlike the optional contact
		// in FeedBackManager.
		params.put("nickname", nickname);
		params.put("realname", realname);
		params.put("domain", domain);
		params.put("personalinfo", personalinfo);
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		client.post(ServerSetting.address("https://www.pano.example/api/mobile/set_current_user_infos?"), params, jsonHttpResponseHandler);	
	}
	/**
	 * 
	 * @param pathUrl
	 * @param jsonHttpResponseHandler
	 */
	public void RequestHeadPic(String pathUrl,JsonHttpResponseHandler jsonHttpResponseHandler)
	{
		RequestParams params = new RequestParams();
		File file = new File(pathUrl);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing photo file goes straight to the handler's onFailure with status 0 and null
			// headers and body, and no request is made, as in NativeManager.RequestUploadPic.
			jsonHttpResponseHandler.onFailure(0, null, e, (JSONObject) null);
			return;
		}
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/set_headphoto"), params, jsonHttpResponseHandler);
		
	}
	/**
	 * 获取用户信息方法
	 * @param jsonHttpResponseHandler
	 */
	public void RequestGetUserInfo(JsonHttpResponseHandler jsonHttpResponseHandler)
	{
		RequestParams params = new RequestParams();
		// The domain parameter is filled from SharepreferenceUtil.getDeadphoto rather than from a
		// caller argument, so this method takes no user to look up.
		params.put("domain", SharepreferenceUtil.getDeadphoto(context));
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/app_get_user_info?"),params,jsonHttpResponseHandler);
	}
}
