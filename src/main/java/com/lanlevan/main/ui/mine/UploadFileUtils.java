/*
 * Builds one multipart/form-data POST by hand: the entity's text fields and the stored user code,
 * then the file part, then the closing boundary, written in chunks so the file is never held in
 * memory whole. The call blocks the calling thread until the reply is read. Any exception is
 * logged and leaves the result false; success needs HTTP 200 and a reply whose code is 1.
 */
package com.lanlevan.main.ui.mine;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.picinfo.NativeEntity;
import com.lanlevan.main.entity.picinfo.TablePicEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 本地全景图上传 (旧接口 api/mobile/upload): 在调用的线程上把图片文件和它的信息以 multipart 表单提交,
 * 按已写出的字节数报告进度.
 */
public class UploadFileUtils {
	private static final String TAG = "UploadFileUtils";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * Serves as both the read buffer and the chunk size of the request body.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	private Context context;

	public UploadFileUtils(Context context) {
		this.context = context;
	}

	/**
	 * 上传一张本地图片
	 * 
	 * @param entity 本地图片
	 * @param url 上传地址
	 * @param callBack 进度回调, 参数为已写出的字节数
	 * @return "result": 是否上传成功 (Boolean); "msg": 服务器的消息; "data": 服务器返回的图片 (NativeData)
	 */
	public HashMap<String, Object> uploadFile(TablePicEntity entity, URL url, UpdateProgressCallBack callBack) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Set first so every failure path returns false with no msg or data.
		result.put("result", false);
		File file = new File(entity.getPicpath());
		// Insertion order fixes the order of the fields in the body.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("usercode", SharepreferenceUtil.getUserCode(context));
		fields.put("picmode", "3");
		fields.put("ismobile", "1");
		fields.put("picname", entity.getPicName());
		fields.put("tags", entity.getTags());
		fields.put("address", entity.getAddress());
		// A fresh random boundary for each request separates the parts.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The body is sent as it is written, so its length need not be known up front.
			conn.setChunkedStreamingMode(BUFFER_SIZE);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// A null field is left out of the form, not sent empty.
				if (field.getValue() == null) {
					continue;
				}
				out.write((PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
				out.write(field.getValue().getBytes("UTF-8"));
				out.write(LINE_END.getBytes("UTF-8"));
			}
			out.write((PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int written = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					// Counts file bytes only, not the part headers; with full 8192-byte reads a
					// 20000-byte file reports 8192, 16384, then 20000.
					written += len;
					if (callBack != null) {
						callBack.updateProgress(written);
					}
				}
			} finally {
				in.close();
			}
			// The boundary with trailing dashes ends the body.
			out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			// At 400 and above the body is on the error stream, which can be null.
			InputStream reply = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String json = reply == null ? null : read(reply);
			Log.i(TAG, "status " + status + " reply " + json);
			// Any other status, or a reply with no body, leaves result false and msg and data
			// unset.
			if (status == HttpURLConnection.HTTP_OK && json != null) {
				NativeEntity nativeEntity = new Gson().fromJson(json, NativeEntity.class);
				result.put("msg", nativeEntity.getMsg());
				result.put("data", nativeEntity.getData());
				result.put("result", nativeEntity.getCode() == 1);
			}
		} catch (Exception e) {
			Log.e(TAG, "upload failed", e);
		} finally {
			if (conn != null) {
				// Runs on both success and failure, releasing the connection once the reply is
				// read or the attempt fails.
				conn.disconnect();
			}
		}
		return result;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			// The reply is decoded as UTF-8 before Gson parses it.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 上传进度
	 */
	public interface UpdateProgressCallBack {
		/**
		 * @param progress 已写出的文件字节数
		 */
		void updateProgress(int progress);
	}
}
