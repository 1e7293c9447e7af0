/*
 * Signs in with QQ through the Umeng social SDK on behalf of a caller activity. toQQLogin
 * registers a QQ SSO handler, starts OAuth, and once authorization completes requests the QQ
 * profile. A status 200 reply stores the nickname and avatar in shared preferences, returns
 * RESULT_OK and finishes the caller activity, then broadcasts "toRefresh" and sends the
 * login-success message. Each authorization stage only shows a toast, and a failed profile request
 * is only logged.
 */
package com.lanlevan.main.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanlevan.main.app.SendMsgUtils;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.login.LoginEntity;
import com.lanlevan.main.libs.StringUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.Map;
import java.util.Set;

public class QQDerectLogin {
    private Activity activity;
     UMQQSsoHandler qqSsoHandler;
    private Context mContext;
    
    public QQDerectLogin(Activity activity){
        this.activity = activity;
        mContext = activity;
    }
    
    public void toQQLogin(){
    	// A new handler is created and added to the SDK on each call, before doOauthVerify, so
    	// that QQ is registered as an auth platform when verification starts.
    	qqSsoHandler = new UMQQSsoHandler(activity,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		final UMSocialService mController = 
                UMServiceFactory.getUMSocialService("com.umeng.login");
		qqSsoHandler.addToSocialSDK();
        mController.doOauthVerify(mContext, SHARE_MEDIA.QQ,new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权完成", Toast.LENGTH_SHORT).show();
				//获取相关授权信息
				 mController.getPlatformInfo(mContext, SHARE_MEDIA.QQ,  
					        new SocializeListeners.UMDataListener() {  
					            @Override  
					            public void onStart() {  
					  
					            }  
					            @Override  
					            public void onComplete(int status, Map<String, Object> info) { 
					  
					                // Only a 200 status with a non-null profile map counts as
					                // success; anything else is logged together with the status.
					                if(status == 200 && info != null){  
					                    StringBuilder sb = new StringBuilder();  
					                    Set<String> keys = info.keySet();  
					                    for(String key : keys){  
					                        // Every key/value pair is collected into a text dump,
					                        // which is logged after the activity is finished.
					                        sb.append(key+"="+info.get(key).toString()+"\r\n");  
					                    }
					                    String msg = (String) info.get("msg");
					                    LoginEntity entity = StringUtil.Resolve(msg, LoginEntity.class);
					                    String nickname = (String) info.get("screen_name");
					                    String headphoto = (String) info.get("profile_image_url");
					                    SharepreferenceUtil.setNickname(mContext, nickname);
					                    SharepreferenceUtil.setHeadphoto(mContext, headphoto);
					                    // The result is set before finish so that the activity
					                    // that started the caller receives RESULT_OK.
					                    activity.setResult(Activity.RESULT_OK);
					                	activity.finish();
					                	// Receivers registered for the "toRefresh" action are
					                	// notified after the login.
					                	Intent toRefresh = new Intent("toRefresh");
					                	mContext.sendBroadcast(toRefresh);
					                    Log.d("TestData",sb.toString());
										new SendMsgUtils().logInSuccessSend(mContext);
					                }else{  
					                    Log.d("TestData","发生错误："+status);  
					                }  
					            }  
					        });   
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
    }
}
