/*
 * Offers two logins through the inherited client. One looks up a user by uid, screen name and
 * access token with a GET. The other posts a username and password to the same login endpoint that
 * DeTuLoginManager uses.
 */
package com.lanlevan.main.manager;

import android.content.Context;

import com.lanlevan.main.net.ServerSetting;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class LoginManager extends BaseModel{
    
	 public LoginManager(boolean flag, Context context)
	 {
		 super(flag, context);
	 }
	 /**
	  * 
	  * @param uid
	  * @param screen_name
	  * @param access_token
	  * @param jsonHttpResponseHandler
	  */
	 public void RequestSinaLoginData(String uid,String screen_name,String access_token,JsonHttpResponseHandler jsonHttpResponseHandler)
	 {
		 	RequestParams params = new RequestParams();
		 	params.put("uid", uid);
		 	params.put("screen_name", screen_name);
		 	params.put("access_token", access_token);
		 	params.put("source", "");
		 	// This is the only GET among these managers, so its parameters are encoded into the
		 	// query string instead of a form body.
		 	client.get(ServerSetting.address("https://api.weibo.com/2/users/show.json"), params,jsonHttpResponseHandler);
	 }
	 
	 public void RequestLogin(String username,String password,JsonHttpResponseHandler jsonHttpResponseHandler)
	 {
		 RequestParams params = new RequestParams();
		 	params.put("username", username);
		 	params.put("password", password);
		 	client.post(ServerSetting.address("https://www.pano.example/api/mobile/ajax_login"), params,jsonHttpResponseHandler);
	 }
}
