/*
 * Shows short toasts for the app, all through static methods using Toast.LENGTH_SHORT. Two
 * overloads take either free text or a string resource id. Six helpers each map one network
 * failure kind (data parse, unknown, no network, timeout, server out, https) to its own string
 * resource.
 */
package com.lanlevan.main.log;

import android.content.Context;
import android.widget.Toast;

import com.lanlevan.main.R;

/**
 * 提示消息
 *
 */
public class ToastManager {
	public static void showToast(Context  mContext,String toastString){
		Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();
	}
	/**
	 * The int overload treats id as a string resource id. A number that is not a resource makes
	 * Toast.makeText throw Resources.NotFoundException.
	 */
	public static void showToast(Context  mContext,int id){
		Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
	}
	public static void showdataParseToast(Context mContext) {
		Toast.makeText(mContext,
				mContext.getString(R.string.net_error_dataparse),
				Toast.LENGTH_SHORT).show();
	}

	public static void showUnknownToast(Context mContext) {
		Toast.makeText(mContext,
				mContext.getString(R.string.net_error_unknown),
				Toast.LENGTH_SHORT).show();
		
	}

	public static void showNoNetToast(Context mContext) {
		Toast.makeText(mContext,
				mContext.getString(R.string.net_error_nonet), 
				Toast.LENGTH_SHORT).show();
	}

	public static void showTimeoutToast(Context mContext) {
		Toast.makeText(mContext,
				mContext.getString(R.string.net_error_timeout),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the net_error_serverout string. The data-parse message comes from showdataParseToast.
	 */
	public static void showServeroutParseToast(Context mContext) {
		Toast.makeText(mContext,
				mContext.getString(R.string.net_error_serverout),
				Toast.LENGTH_SHORT).show();
	}
	
	public static void showHttpsToast(Context mContext) {
		Toast.makeText(mContext,
				mContext.getString(R.string.net_error_https),
						Toast.LENGTH_SHORT).show();
	}

}
