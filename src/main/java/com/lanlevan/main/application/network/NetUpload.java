/*
 * Uploads panoramas and videos in two steps. First a sign request (get_pano_sign or
 * get_video_sign) goes to the app server and returns upload values. The caller then passes those
 * values, together with the file, to uploadPano or uploadVideo, which send the request to a
 * separate upload URL by overriding getReleasePath and getDebugPath of PathInitialization. The
 * sign call must come first because its DataPanoSign or DataVideoSign fields are the inputs of the
 * matching upload. An upload returns a DataUploadResult id, and deletePanoOrVideoById takes that
 * kind of id to remove the item.
 */
package com.lanlevan.main.application.network;

import android.content.Context;

import com.lanlevan.main.application.App;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.net.ServerSetting;

import java.io.File;

/**
 * 上传属于全景图的相关接口
 * 
 */
public class NetUpload extends NetBase {

	private static final String ACTION_GET_PANOS_BY_TAG = "get_pano_sign";

	private static final String ACTION_GET_Video_BY_TAG = "get_video_sign";

	private static final String ACTION_CHECK_EXIST = "check_collection_exsits";


	/**
	 * All three upload URLs are built from the same address passed through ServerSetting.address.
	 * The upload methods pick one of them through the path overrides below.
	 */
	private static final String PATH_UPLOAD_PANO = ServerSetting.address("http://upload.qiniu.com/");

	private static final String PATH_RELEASE_PANO = ServerSetting.address("http://upload.qiniu.com/");

	private static final String PATH_UPLOAD_VIDEO = ServerSetting.address("http://upload.qiniu.com/");

	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_DEVICENAME = "devicename";
	private static final String COLUMN_INFOJSON = "infojson";
	private static final String COLUMN_IDENTIFIER = "identifier";
	private static final String COLUMN_SIGNATURE = "signature";
	private static final String COLUMN_POSTDATA = "postdata";
	private static final String COLUMN_POSTTYPE = "posttype";
	private static final String COLUMN_FILE = "file";
	private static final String COLUMN_FILENAME = "filename";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_TOKEN = "token";
	private static final String COLUMN_XUSERCODE = "x:usercode";
	private static final String COLUMN_XNAME = "x:name";
	private static final String COLUMN_X_DEVICENAME = "x:devicename";
	private static final String COLUMN_XINFOJSON = "x:infojson";
	private static final String COLUMN_XEXTJSON = "x:extjson";
	private static final String COLUMN_XPREALIGN = "x:prealign";
	private static final String COLUMN_XDEVICENAME = "x:devicename";
	private static final String COLUMN_XIDENTIFIER = "x:identifier";
	private static final String COLUMN_UPLOAD_ID = "id";

	/**
	 * 根据文件名获取上传签名等参数
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            文件名
	 * @param infoJson
	 *            图片信息json
	 * @param listener
	 *            加载数据监听器
	 */
	public static void getPanoSign(Context context, String name, String infoJson, final JsonToDataListener<DataPanoSign> listener) {
		// The identifier column carries App.getAppPackage(), and infoJson is forwarded as a single
		// string column without being parsed.
		NetParam param = new NetParam().action(ACTION_GET_PANOS_BY_TAG)
				.column(COLUMN_NAME, name).column(COLUMN_DEVICENAME, "")
				.column(COLUMN_INFOJSON, infoJson)
				.column(COLUMN_IDENTIFIER, App.getAppPackage());
		// This call uses the execute overload that takes a Context, unlike checkExist and
		// deletePanoOrVideoById, which use the form without one.
		execute(context, Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 当前图片上传
	 * @param context 上下文
	 * @param signature 上传签名
	 * @param postData 签名返回的postdata
	 * @param postType 签名返回的posttype
	 * @param originFile 要上传的文件
	 * @param listener 加载数据监听器
	 */
	public static void uploadPano(Context context, String signature,
			String postData, String postType, File originFile, JsonToDataListener<DataUploadResult> listener) {
		// signature, postData and postType are meant to be the values from the DataPanoSign that
		// getPanoSign returned. The File is added as a column in the same way as the text fields.
		NetParam param = new NetParam().action("")
				.column(COLUMN_SIGNATURE, signature)
				.column(COLUMN_X_DEVICENAME, App.getDeviceModel())
				.column(COLUMN_POSTDATA, postData)
				.column(COLUMN_POSTTYPE, postType)
				.column(COLUMN_FILE, originFile);

		// The anonymous PathInitialization overrides both paths, so this request goes to the
		// upload URL instead of the default path, whichever of the release or debug path is
		// chosen.
		execute(context, Method.POST, param, listener, new PathInitialization() {

			@Override
			public String getReleasePath() {
				return PATH_RELEASE_PANO;
			}

			@Override
			public String getDebugPath() {
				return PATH_UPLOAD_PANO;
			}

		});
	}



	/**
	 * The action string is spelled check_collection_exsits and is sent exactly like that, so it
	 * must match the server's action name character for character.
	 */
	public static void checkExist(long id,final JsonToDataListener<Void> listener){
		NetParam param = new NetParam().action(ACTION_CHECK_EXIST)
				.column(COLUMN_UPLOAD_ID, id);
		execute(Method.POST, param, listener, new PathInitialization());
		
	}


	/**
	 * NetUserCollection.DeleteUserCollection sends the same delete_collection action, but with an
	 * int id where this one takes a long.
	 */
	private static final String ACTION_DELETE_COLLECTION = "delete_collection";

	/**
	 * 根据上传成功后的id删掉它
	 * @param id 上传成功后返回的id
	 * @param listener 加载数据监听器
	 */
	public static void deletePanoOrVideoById(long id,final JsonToDataListener<Void> listener){
		NetParam param = new NetParam().action(ACTION_DELETE_COLLECTION)
				.column(COLUMN_UPLOAD_ID, id);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	public static void getVideoSign(Context context, String name,
									final JsonToDataListener<DataVideoSign> listener) {
		// Only the file name is sent. The key and token of the returned DataVideoSign are the
		// inputs that uploadVideo takes.
		NetParam param = new NetParam().action(ACTION_GET_Video_BY_TAG)
				.column(COLUMN_FILENAME, name);
		execute(context, Method.POST, param, listener, new PathInitialization());
	}


	public static void uploadVideo(Context context, String key, String token, String nameNotSuf, String infojson, String extjson, File originFile, JsonToDataListener<DataUploadResult> listener) {
		// The fields prefixed with x: carry metadata alongside the file. The usercode is read from
		// UserSession when this call is made, so it reflects the session at that moment.
		NetParam param = new NetParam().action("")
				.column(COLUMN_KEY, key)
				.column(COLUMN_TOKEN, token)
				.column(COLUMN_XUSERCODE, UserSession.getUsercode())
				.column(COLUMN_XNAME, nameNotSuf)
				.column(COLUMN_XDEVICENAME, App.getDeviceModel())
				.column(COLUMN_XINFOJSON, infojson)
				.column(COLUMN_XEXTJSON, extjson)
				.column(COLUMN_XIDENTIFIER, App.getAppPackage())
				.column(COLUMN_FILE, originFile);

		// As in uploadPano, both path overrides send this request to an upload URL instead of the
		// default path.
		execute(context, Method.POST, param, listener, new PathInitialization() {

			@Override
			public String getReleasePath() {
				return PATH_RELEASE_PANO;
			}

			@Override
			public String getDebugPath() {
				return PATH_UPLOAD_VIDEO;
			}

		});
	}

	/**
	 * (get_pano_sign) 全景图上传获取的数据
	 */
	public static class DataPanoSign {

		/**
		 * The fields are package-private and read only through getters; the three values are meant
		 * to go unchanged into uploadPano.
		 */
		String postdata;
		String posttype;
		String signature;

		public String getPostdata() {
			return postdata;
		}

		public String getSignature() {
			return signature;
		}

		public String getPosttype() {
			return posttype;
		}

	}

	/**
	 * (get_video_sign) 视频上传获取的数据
	 */
	public static class DataVideoSign {
		String token;
		String key;

		public String getToken() {
			return token;
		}

		public String getKey() {
			return key;
		}

	}


	/**
	 * 上传成功返回的数据
	 */
	public static class DataUploadResult {

		/**
		 * The id is an int here, while deletePanoOrVideoById and checkExist take a long, so
		 * passing it to them widens it without loss.
		 */
		public int id;

		public int getId() {
			return id;
		}

	}
}
