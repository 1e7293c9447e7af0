/*
 * Logs in through the Tencent SDK, fetches the user's profile, reports nickname, openid and access
 * token to a QQLoginCallBack, and shows the profile picture. initData must run before the other
 * methods, since the SDK objects are null until then. onClickLogin starts the login with this
 * object as listener; onComplete saves openid and token and calls updateUserInfo, whose listener
 * reports success and starts a MyImgThread that posts the downloaded picture to mHandler.
 */
package com.lanlevan.main.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanlevan.main.ui.setting.LoginToActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements IUiListener{

	private Context context;
	public QQAuth mQQAuth;
	private Tencent mTencent;
	private UserInfo mInfo;
	private QQLoginCallBack otherLoginCallBack;
	
	public QQLogin(Context context){
		this.context=context;
	}
	
	public void initData(String mAppid){
		mQQAuth=QQAuth.createInstance(mAppid, context);
		mTencent=Tencent.createInstance(mAppid, context);
	}
	
	public boolean getIsLoginStatus(){
		return mQQAuth.isSessionValid();
	}
	
	/**
	 * The callback is kept in a field and called later by updateUserInfo's listener, not here.
	 */
	public void onClickLogin(Activity activity,QQLoginCallBack callBack) {
		otherLoginCallBack=callBack;
		mTencent.loginWithOEM(activity, "all", this,
				"10000144", "10000144", "xxxx");
	}
	private String openid;
	private String access_token;
	/**
	 * 登录
	 * 
	 */
	public void onComplete(Object response) {
		try {
			// A missing key throws JSONException, which is only logged; updateUserInfo still runs
			// with whatever openid and access_token held before.
			openid=((JSONObject) response).getString("openid").toString();
			access_token=((JSONObject) response).getString("access_token").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateUserInfo();
	}

	public void onCancel() {
		Toast.makeText(context, "cancel", Toast.LENGTH_LONG).show();
	}

	public void onError(UiError e) {
		Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Created during construction, so it runs on that thread's looper; message what 1 carries the
	 * bitmap, and the cast needs context to be a LoginToActivity, else ClassCastException.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				((LoginToActivity)context).setImageBitmap(bitmap);
			}
		}
	};
	
	public void updateUserInfo() {
		// Nothing is requested unless the session is valid, so this class reports nothing to the
		// callback otherwise.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				public void onError(UiError e) {}
				public void onComplete(final Object response) {
					if(otherLoginCallBack!=null){
						// The token's own openid and access token are preferred; the values saved
						// in onComplete are used when its access token is null, and optString
						// gives an empty string, not an exception, for a missing nickname.
						if(mQQAuth.getQQToken().getAccessToken()!=null){
						String nickname=((JSONObject) response).optString("nickname");
						otherLoginCallBack.success(nickname, mQQAuth.getQQToken().getOpenId(),mQQAuth.getQQToken().getAccessToken());
						}else{
							
							String nickname=((JSONObject) response).optString("nickname");
							otherLoginCallBack.success(nickname, openid,access_token);
						}
					}
					JSONObject object = (JSONObject) response;
					try {
						// A missing figureurl_qq_2 key skips the download, after success has
						// already been reported.
						String path = object.getString("figureurl_qq_2");
						MyImgThread imgThread = new MyImgThread(path);
						// The download runs on its own thread because Android does not allow
						// network I/O on the main thread.
						Thread thread = new Thread(imgThread);
						thread.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				public void onCancel() {}
			};
			mInfo = new UserInfo(context, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	class MyImgThread implements Runnable {
		private Bitmap bitmap;
		private String imgPath;

		public MyImgThread(String imgpath) {
			imgPath = imgpath;
		}

		/**
		 * bitmap is null when the download or decode fails, and the message is still sent, so the
		 * activity receives null.
		 */
		public void run() {
			bitmap = getImgBitmap(imgPath);
			Message msg = new Message();
			msg.obj = bitmap;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns null on any IOException; BitmapFactory.decodeStream also returns null for data it
	 * cannot decode.
	 */
	public Bitmap getImgBitmap(String imageUri) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL myFileUrl = new URL(imageUri);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					is.close();
					is.reset();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
}
