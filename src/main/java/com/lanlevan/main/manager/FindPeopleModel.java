/*
 * Builds the people-related requests: user detail, a user's pictures, popular users, follows,
 * fans, setting a follow, and two kinds of search. Each method fills a RequestParams and posts it
 * through the inherited client to its own endpoint, handing the JSON reply to the caller's
 * handler. The stored Context is used only to read the current user code from SharepreferenceUtil
 * when each request is made, so a login or logout between calls changes what is sent. The paged
 * calls take a page index from the caller and use the application-wide page size.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FindPeopleModel extends BaseModel {

	private Context context;

	public FindPeopleModel(boolean flag, Context context) {
		super(flag, context);
		this.context = context;
	}
	
	//获取用户详情
	public void getUserDetail(String domain,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("domain", domain);//指定用户的可爱域名
		// usercode is added here without the emptiness check that getUserPictures applies.
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/app_get_user_info"), params, jsonHttpResponseHandler);
		
	}
	
	//获取用户的原图
	public void getUserPictures(String domain,int pageindex,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("domain", domain);//指定用户的可爱域名
		params.put("pageindex",pageindex);
		params.put("pagesize",DeTuApplication.PAGE_SZIE);
		// picmode is fixed at 3, the same value used by the nearby-pictures and upload requests.
		params.put("picmode",3);
		// The user code is read twice, once for the check and once for the value. When it is
		// empty, the key is left out.
		if(!StringUtil.isEmpty(SharepreferenceUtil.getUserCode(context)))
		params.put("usercode",SharepreferenceUtil.getUserCode(context));
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_user_pictures"), params, jsonHttpResponseHandler);
	}
	
	//获取潮人数据
	public void getHotUser(int pageindex,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("type", "pano_num");//类型. pano_num:全景数
		params.put("pageindex",pageindex);
		params.put("pagesize",DeTuApplication.PAGE_SZIE);
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_hot_users"), params, jsonHttpResponseHandler);
	}
	
	//获取关注
	public void getFollow(int pageindex,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params= new RequestParams();
		params.put("pageindex",pageindex);
		params.put("pagesize",DeTuApplication.PAGE_SZIE);
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_follow"), params, jsonHttpResponseHandler);
	}
	
	//获取粉丝
	public void getFans(int pageindex,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params= new RequestParams();
		params.put("pageindex",pageindex);
		params.put("pagesize",DeTuApplication.PAGE_SZIE);
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_fans"), params, jsonHttpResponseHandler);
	}
	
	//设置关注
	public void setFollow(String domain,String usercode,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params= new RequestParams();
		
		params.put("domain",domain);
		// Unlike the other calls, this one takes the user code from the caller, and leaves it out
		// when it is empty.
		if (!StringUtil.isEmpty(usercode)) {
			params.put("usercode", usercode);
		}
		
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/set_follow"), params, jsonHttpResponseHandler);
	} 
	
	//模糊查询 搜索好友
	public void searchPeople(int pageindex,String keyword,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params= new RequestParams();
		params.put("pageindex", pageindex);
		params.put("keyword", keyword);
		params.put("usercode", SharepreferenceUtil.getUserCode(context));
		params.put("pagesize", DeTuApplication.PAGE_SZIE);
		
		// filter_type is always sent as an empty string.
		params.put("filter_type", "");//被搜索的用户类型
		
		// Keyword search posts to the same get_hot_users endpoint as getHotUser, adding keyword
		// and filter_type.
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/get_hot_users"), params, jsonHttpResponseHandler);
	}
	
	public void getSearch(String keyword,JsonHttpResponseHandler jsonHttpResponseHandler){
		RequestParams params= new RequestParams();
		// Asks for page 1 with a page size of Integer.MAX_VALUE, so results come back as one page
		// rather than in PAGE_SZIE chunks.
		params.put("pageindex", 1);
		params.put("keyword",keyword);
		params.put("usercode",SharepreferenceUtil.getUserCode(context));
		params.put("pagesize",Integer.MAX_VALUE);
		
		params.put("filter_type","");
		
		client.post(ServerSetting.address("http://www.pano.example/api/mobile/search"), params, jsonHttpResponseHandler);
	}

}
