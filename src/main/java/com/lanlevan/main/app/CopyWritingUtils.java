/*
 * Keeps the app's share texts (title, content, activity link, picture topic) in copywriting.xml
 * under FileUtil's root directory and fills a picture name into them. Every getter rereads that
 * file through readCopyWritingFromXML, which writes built-in defaults first and reads them back
 * when the file is missing or unreadable. updateCopyWriting, when the network is up, posts the
 * stored statuscode and the user code from a background task, parses the JSON reply into an entity
 * and rewrites the file only when the returned statuscode differs from the stored one.
 */
package com.lanlevan.main.app;

import android.content.Context;
import android.os.AsyncTask;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.entity.CopyingWritingEntity;
import com.lanlevan.main.util.HttpUtils;
import com.lanlevan.main.libs.LogUtil;
import com.lanlevan.main.net.ServerSetting;
import com.lanlevan.main.util.Util;
import com.litesuits.android.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 获取最新的文案
 * 
 */
public class CopyWritingUtils {

	/**
	 * Set once in the constructor; every read and write of the cached texts goes through this one
	 * path.
	 */
	File copyFile;

	public CopyWritingUtils() {
		copyFile = new File(FileUtil.getRootDir().getAbsoluteFile()
				+ File.separator + "copywriting.xml");
	}

	/**
	 * 获取文案
	 */
	public CopyingWritingEntity getCopyWritingEntity() {
		return readCopyWritingFromXML();
	}

	public String getShare_Title(String picname) {

		// The stored title's placeholder is replaced by picname, e.g. title "#topic#{%picname%}"
		// with "Lake" gives "#topic#Lake".
		String result = insertMsgToCopy(getCopyWritingEntity()
				.getShare_title(), picname);
		return result;
	}

	public String getShare_content(String picname) {
		String result = insertMsgToCopy(getCopyWritingEntity()
				.getShare_content(), picname);
		return result;
	}

	public String getShare_activityURl() {
		return getCopyWritingEntity().getSlider_activity();
	}

	public String getPicture_topic() {
		return getCopyWritingEntity().getPicture_topic();
	}

	/**
	 * Stores statuscode "0", so the first server request after the defaults are written reports
	 * "0" as the cached state.
	 */
	private void setDefCopywriting() {
		CopyingWritingEntity nativeCopy = new CopyingWritingEntity();
		nativeCopy.setCode(0);
		nativeCopy.setMsg("获取成功");
		nativeCopy.setPicture_topic("玩转春节");
		nativeCopy.setShare_content("{%picname%}-来自360度全景拍照神器 转转鸟");
		nativeCopy.setShare_title("#玩转春节#{%picname%}");
		nativeCopy
				.setSlider_activity(ServerSetting.address("http://www.photo-service.example/match/appcj/home"));
		nativeCopy.setStatuscode("0");
		writingCopyToXML(nativeCopy);
	}

	public void updateCopyWriting(Context context) {
		// With no network nothing is started, and the file keeps its current texts.
		if (Util.isNetworkAvaliable(context)) {
			new getCopyFromNetTask().execute(context);
		}
	}

	public String insertMsgToCopy(String msg, String replaceString) {
		// Greedy and spanning newlines: everything from the first { to the last } is replaced
		// once, e.g. "x{%picname%}y" with "A" gives "xAy". $ and \ in replaceString are
		// inserted literally.
		if (msg == null) {
			return replaceString;
		}
		String regex = "[\\{][\\s\\S]*[\\}]";
		String resultString = msg.replaceAll(regex, Matcher.quoteReplacement(replaceString));
		return resultString;
	}

	/**
	 * Runs on the task's worker thread; the reply is always passed to parseJsonToCopyWriting,
	 * which returns an entity even when parsing fails.
	 */
	private CopyingWritingEntity getCopyJsonByNet(Context context) {
		CopyingWritingEntity result = null;
		Map<String, String> params = new HashMap<String, String>();

		params.put("statuscode", getCopyStateCode());
		params.put("usercode", SharepreferenceUtil.getUserCode(context));

		String json = HttpUtils.submitPostData("http://www.photo-service.example/api/mobile/get_copywriting", params, "UTF-8");
		result = parseJsonToCopyWriting(json);

		return result;
	}

	private String getCopyStateCode() {
		String code;
		CopyingWritingEntity entity = readCopyWritingFromXML();
		if (entity != null) {
			// String.valueOf turns a null statuscode into the text "null", and that text is what
			// gets sent to the server.
			code = new StringBuilder(String.valueOf(entity.getStatuscode()))
					.toString();
		} else {
			code = "0";
		}
		return code;
	}

	/**
	 * Rewrites the whole file, replacing the old content, when it exists and is writable;
	 * otherwise it deletes the file, creates it empty and calls itself once more only if it is now
	 * writable, so an unwritable file ends the attempt with no further recursion. Any exception is
	 * logged and dropped, leaving the caller unaware.
	 */
	private void writingCopyToXML(CopyingWritingEntity copyEntity) {
		try {
			if (copyFile.exists() && copyFile.isFile() && copyFile.canWrite()) {
				Document document = DocumentHelper.createDocument();
				Element root = document.addElement("root");
				// The creation time uses SimpleDateFormat's default pattern for the device locale.
				root.addComment("转转鸟文案,创建于"
						+ new SimpleDateFormat().format(new Date()));
				Element ele_root = root.addElement("copywriting");
				Element ele_content = ele_root
						.addElement("share_content");
				ele_content.setText(copyEntity.getShare_content());
				Element ele_title = ele_root
						.addElement("share_title");
				ele_title.setText(copyEntity.getShare_title());
				Element ele_activURL = ele_root
						.addElement("slider_activity");
				ele_activURL.setText(copyEntity.getSlider_activity());

				Element ele_picTopic = ele_root
						.addElement("picture_topic");
				ele_picTopic.setText(copyEntity.getPicture_topic());

				Element ele_statecode = ele_root
						.addElement("statuscode");
				ele_statecode.setText(new StringBuilder(String.valueOf(copyEntity.getStatuscode()))
				.toString());

				Element ele_msg = ele_root
						.addElement("msg");
				ele_msg.setText(copyEntity.getMsg());

				Element ele_code = ele_root
						.addElement("code");
				ele_code.setText(new StringBuilder(String.valueOf(copyEntity
						.getCode())).toString());

				OutputFormat format = OutputFormat.createPrettyPrint();
				format.setEncoding("UTF-8");
				XMLWriter writer;
				writer = new XMLWriter(new FileWriter(copyFile), format);
				try {
					writer.write(document);
					writer.flush();
				} finally {
					// Closing in finally releases the file even when write or flush throws.
					writer.close();
				}
			} else {
				copyFile.delete();
				copyFile.createNewFile();
				if (copyFile.exists() && copyFile.isFile()
						&& copyFile.canWrite()) {
					writingCopyToXML(copyEntity);
				}

			}
		} catch (Exception e) {
			LogUtil.e("ERROR",e.toString());
		}
	}

	/**
	 * Expects {code, msg, data: {statuscode, copywriting: {picture_topic, share_content,
	 * share_title, slider_activity}}}. A missing key or malformed JSON stops at that point: fields
	 * set earlier keep their values, later ones stay unset, and the partly filled entity is still
	 * returned.
	 */
	private CopyingWritingEntity parseJsonToCopyWriting(String json) {

		CopyingWritingEntity entity = new CopyingWritingEntity();
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject joData = jo
					.getJSONObject("data");
			JSONObject joCopy = joData
					.getJSONObject("copywriting");

			entity.setCode(jo.getInt("code"));
			entity.setMsg(jo.getString("msg"));

			entity.setStatuscode(joData
					.getString("statuscode"));
			entity.setPicture_topic(joCopy
					.getString("picture_topic"));
			entity.setShare_content(joCopy
					.getString("share_content"));
			entity.setShare_title(joCopy
					.getString("share_title"));
			entity.setSlider_activity(joCopy
					.getString("slider_activity"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	private CopyingWritingEntity readCopyWritingFromXML() {

		CopyingWritingEntity copy = new CopyingWritingEntity();

		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try {
			if (copyFile.exists() && copyFile.isFile() && copyFile.canRead()) {
				Document document = reader.read(copyFile);
				Element root = document.getRootElement();
				// A missing element makes the chained calls below throw; since all reads happen
				// before any setter, the caught exception leaves the returned entity with no
				// fields set.
				Element ele_copy = root.element("copywriting");

				String share_content = ele_copy
						.element("share_content")
						.getTextTrim();
				String share_title = ele_copy
						.element("share_title")
						.getTextTrim();
				String slider_activity = ele_copy
						.element("slider_activity")
						.getTextTrim();
				String picture_topic = ele_copy
						.element("picture_topic")
						.getTextTrim();
				String statuscode = ele_copy
						.element("statuscode").getTextTrim();
				String msg = ele_copy.element("msg")
						.getTextTrim();
				String code = ele_copy.element("code")
						.getTextTrim();

				// A code that is not a whole number throws here, before any field is set, with the
				// same empty-entity result.
				copy.setCode(Integer.parseInt(code));
				copy.setMsg(msg);
				copy.setPicture_topic(picture_topic);
				copy.setShare_content(share_content);
				copy.setShare_title(share_title);
				copy.setSlider_activity(slider_activity);
				copy.setStatuscode(statuscode);
			} else {
				// Writes the defaults, then reads once more only if the file became readable;
				// otherwise the empty entity is returned.
				setDefCopywriting();
				if (copyFile.exists() && copyFile.isFile() && copyFile.canRead()) {
					copy = readCopyWritingFromXML();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return copy;
	}

	/**
	 * doInBackground makes the network call off the main thread; onPostExecute runs on the main
	 * thread and does the comparison and file write there.
	 */
	class getCopyFromNetTask extends
			AsyncTask<Object, Void, CopyingWritingEntity> {

		@Override
		protected CopyingWritingEntity doInBackground(Object... arg0) {
			// The first argument must be a Context; updateCopyWriting passes one.
			return getCopyJsonByNet((Context) arg0[0]);
		}


		
		@Override
		protected void onPostExecute(CopyingWritingEntity result) {
			CopyingWritingEntity nativeCopy = readCopyWritingFromXML();
			if (result == null) {
				Log.i("result", "is null");
			}
			if (result.getStatuscode() == null) {
				Log.i("getStatuscode", "is null");
			}
			if (nativeCopy.getStatuscode() == null) {
				Log.i("nativeCopy.getStatuscode()", "is null");
			}
			try {
				// If the server reply had no statuscode, the equals call throws, the exception is
				// logged below and the file is left unchanged.
				if (!(result == null)
						&& !result.getStatuscode().equals(
								nativeCopy.getStatuscode())) {
					writingCopyToXML(result);
				}
			} catch (Exception e) {
				Log.i("ERROR", e.toString());
			}
		}
	}
}
