/*
 * Reads and writes user settings and profile values through static methods over one
 * SharedPreferences file named detu_sharePreference. Each method opens that file by name, and each
 * setter puts one value and calls commit, which writes to storage before returning; the returned
 * boolean is not checked. Getters fall back to fixed defaults when a key has never been stored: an
 * empty string for text, true for first use and false for the two upload and delete flags. The key
 * names are constants at the end of the class.
 */
package com.lanlevan.main.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 首选项相关<br>
 * 
 */
public class SharepreferenceUtil {

	/** 首选项名称  */
	private static final String DETU_SHAREPREFERENCE = "detu_sharePreference";

	/**
	 * 设置第一次启动APP<br>
	 * 
	 * @param context
	 *            上下文
	 * @param state
	 *            状态，true表示第一次启动，false表示非第一次启动
	 */
	public static void setFirstUse(Context context, boolean state) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		edit.putBoolean(FIRST_USER, state);

		// commit writes on the calling thread, so a setter called on the main thread waits for the
		// disk write.
		edit.commit();
	}

	/**
	 * 获取是否第一次启动APP<br>
	 * 
	 * 
	 * @param context
	 *            上下文
	 * @return 状态，true表示第一次启动，false表示非第一次启动
	 */
	public static boolean getFirstUse(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		// Defaults to true, so a fresh install reads as a first launch until setFirstUse(context,
		// false) is called.
		return settings.getBoolean(FIRST_USER, true);

	}

	/**
	 * 设置用户登录信息
	 * 
	 * @param context
	 * @param usercode
	 */
	public static void setUserCode(Context context, String usercode) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		edit.putString(USERCODE, usercode);

		edit.commit();
	}

	/**
	 * 获取用户唯一标识码
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserCode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		// Returns "" when no user has been stored; CopyWritingUtils and SendMsgUtils send this
		// value as the usercode field.
		return settings.getString(USERCODE, "");
	}

	/**
	 * 设置用户昵称
	 * 
	 * @param context
	 * @param nickname
	 */
	public static void setNickname(Context context, String nickname) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		edit.putString(NICKNAME, nickname);

		edit.commit();
	}

	/**
	 * 获取用户昵称
	 * 
	 * @param context
	 * @return
	 */
	public static String getNickname(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		// An empty string also comes back when an empty nickname was stored, so callers cannot
		// tell the two apart.
		return settings.getString(NICKNAME, "");

	}

	/**
	 * 设置用户头像地址
	 * 
	 * @param context
	 * @param headphoto
	 */
	public static void setHeadphoto(Context context, String headphoto) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		edit.putString(HEADPHOTO, headphoto);

		edit.commit();
	}

	/**
	 * 获取用户头像地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getHeadphoto(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		return settings.getString(HEADPHOTO, "");

	}

	/**
	 * 设置用户域名
	 * 
	 * @param context
	 * @param domainname
	 */
	public static void setDomainname(Context context, String domainname) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		edit.putString(DOMAINNAME, domainname);

		edit.commit();
	}

	/**
	 * 获取用户域名
	 * 
	 * @param context
	 * @return
	 */
	public static String getDomainname(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		return settings.getString(DOMAINNAME, "");

	}

	/**
	 * 获取用户域名
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeadphoto(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		return settings.getString(DOMAINNAME, "");

	}

	/**
	 * 设置真名
	 * 
	 * @param context
	 * @param realname
	 */
	public static void setRealname(Context context, String realname) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		edit.putString(REALNAME, realname);

		edit.commit();
	}

	/**
	 * 获取真名
	 *
	 * @param context
	 * @return
	 */
	public static String getRealname(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		return settings.getString(REALNAME, "");

	}

	/**
	 * 设置用户手机，邮箱，qq，描述
	 * 
	 * @param context
	 * @param personalinfo
	 */
	public static void setgetPersonalInfo(Context context, String personalinfo) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		// All the personal details live in one string under one key, and getPersonalInfo returns
		// that string unchanged; any format inside it is up to the caller.
		edit.putString(PERSONALINFO, personalinfo);

		edit.commit();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getPersonalInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		return settings.getString(PERSONALINFO, "");

	}

	public static void setWifiUpload(Context context, boolean upload) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		// Stored per device; getWifiUpload reads false until this has been called with true.
		edit.putBoolean(WIFI_UPLOAD, upload);

		edit.commit();
	}

	public static boolean getWifiUpload(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		// False when never set.
		return settings.getBoolean(WIFI_UPLOAD, false);
	}

	public static void setSynchronizationDel(Context context,
			boolean synchronizationDel) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		edit.putBoolean(SYNCHRONIZATION_DEL, synchronizationDel);

		edit.commit();
	}

	public static boolean getSynchronizationDel(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		// False when never set, the same default as the upload flag.
		return settings.getBoolean(SYNCHRONIZATION_DEL, false);
	}

	public static void setUpdateInfo(Context context, String data) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		Editor edit = settings.edit();
		// Stored as one string; getUpdateInfo returns "" when nothing has been saved.
		edit.putString(UPDATE_INFO, data);

		edit.commit();
	}

	public static String getUpdateInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DETU_SHAREPREFERENCE, 0);
		return settings.getString(UPDATE_INFO, "");
	}

	/** 首次使用标记 */
	private static final String FIRST_USER = "firstuse";

	/**
	 * These key strings are saved on the device, so changing any value makes earlier saved data
	 * unreachable; UPDATE_INFO, for example, is stored as "upDataInfo" and must keep that
	 * spelling.
	 */
	private static final String USERCODE = "usercode";
	private static final String NICKNAME = "nickname";
	private static final String HEADPHOTO = "headphoto";
	private static final String DOMAINNAME = "domainname";
	private static final String REALNAME = "realname";
	private static final String PERSONALINFO = "personalinfo";

	/**
	 * Keys for the two boolean flags, read with false as the default.
	 */
	private static final String WIFI_UPLOAD = "wifiupload";
	private static final String SYNCHRONIZATION_DEL = "synchronizationDel";

	/** 软件更新的版本信息 */
	private static final String UPDATE_INFO = "upDataInfo";

}
