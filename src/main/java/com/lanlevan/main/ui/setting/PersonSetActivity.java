/*
 * Lets the user edit their profile: nickname, real name, domain, personal info and head picture.
 * Fields are first filled from values cached in SharepreferenceUtil, and then replaced by the
 * server copy that SetHeadInfo receives. Tapping the header toggles a panel with three choices.
 * Taking a photo writes to a timestamped file, which is then cropped into a temp file under
 * request code 2. Picking a photo asks the picker to crop straight into tempFile. Either way, path
 * and takepic are set for saving. On save, PersonSetCallBack caches the text values. With no new
 * picture it finishes there. Otherwise it uploads path through SetUpPicCallBack, which caches the
 * returned head photo URL, broadcasts "changeUserInfo" and finishes.
 */
package com.lanlevan.main.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.login.TakePhoneEntity;
import com.lanlevan.main.entity.userinfo.UserInfoEntity;
import com.lanlevan.main.log.ToastManager;
import com.lanlevan.main.manager.PersonSetManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.util.ImageTools;
import com.lanlevan.main.libs.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
@SuppressLint("SimpleDateFormat")
public class PersonSetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView bt_back, save;
	private LinearLayout show_pop;
	private TextView show_pop_takephoto, show_pop_photo, show_pop_cancel;
	private Context context;
	private RelativeLayout headchange;
	private ImageView headimg;
	private EditText headnickname, realname, domainname, personalinfo;
	private String nickname;
	private String realnametext;
	private String headphoto;
	private String personalinfotext;
	private String domainnametext;
	/**
	 * Output file for both the camera capture and the gallery pick; RES_CHOOSEPHOTO reads the
	 * picked image back from here.
	 */
	File tempFile;
	 /**
	  * Capture output URI; onActivityResult starts cropping only when this is non-null.
	  */
	 Uri uri;
	static final int RES_TAKEPHOTO = 0; // 拍照
	static final int RES_CHOOSEPHOTO = 1;// 打开相册

	private PersonSetManager personsetmanager;
	/**
	 * Becomes true only when a new head image was decoded and shown; on save it decides whether an
	 * upload follows and which callback finishes the screen.
	 */
	private boolean takepic = false;
	private static final String PHOTOPATH = "/photo/";
	/**
	 * Destination of the camera crop, read back under request code 2.
	 */
	private File tempCutFile;
	private String tempCutPath;
	/**
	 * File uploaded as the head picture on save: either the picked file or the cropped camera
	 * file.
	 */
	private String path;
	private Uri cutUri;


	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// The platform requires window features to be requested before content is added, so this
		// call comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_person_set);
		initView();
	}

	
	
	public void initView() {
		View titleView = findViewById(R.id.personsetTitleBar);
		TextView title = ((TextView) titleView.findViewById(R.id.tv_title));
		title.setText("个人设置");
		titleView.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		save = (ImageView) titleView.findViewById(R.id.iv_menu_back);
		save.setVisibility(View.VISIBLE);
		show_pop = (LinearLayout) findViewById(R.id.show_pop);
		show_pop_takephoto = (TextView) findViewById(R.id.show_pop_takephoto);
		show_pop_photo = (TextView) findViewById(R.id.show_pop_photo);
		show_pop_cancel = (TextView) findViewById(R.id.show_pop_cancel);
		headchange = (RelativeLayout) findViewById(R.id.headchange);
		save.setOnClickListener(this);
		show_pop_takephoto.setOnClickListener(this);
		show_pop_photo.setOnClickListener(this);
		show_pop_cancel.setOnClickListener(this);
		headchange.setOnClickListener(this);
		headimg = (ImageView) findViewById(R.id.headimg);
		headnickname = (EditText) findViewById(R.id.headnickname);
		realname = (EditText) findViewById(R.id.realname);
		domainname = (EditText) findViewById(R.id.domainname);
		personalinfo = (EditText) findViewById(R.id.personalinfo);
		// Cached values are shown at once so the form is not empty while the getUserInfo request
		// runs; its reply overwrites them.
		nickname = SharepreferenceUtil.getNickname(context);
		headnickname.setText(nickname);
		realnametext = SharepreferenceUtil.getRealname(context);
		realname.setText(realnametext);
		personalinfotext = SharepreferenceUtil.getPersonalInfo(context);
		personalinfo.setText(personalinfotext);
		headphoto = SharepreferenceUtil.getHeadphoto(context);
		// The cached URL is loaded asynchronously, and only a successful load replaces the image,
		// as a rounded bitmap.
		ImageLoader.getInstance().displayImage(headphoto, headimg, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				((ImageView) view).setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		domainnametext = SharepreferenceUtil.getDeadphoto(context);
		domainname.setText(domainnametext);
		getUserInfo();
	}

	/**
	 * A new PersonSetManager is created for each request; SetHeadInfo fills the views from the
	 * reply.
	 */
	private void getUserInfo() {
		personsetmanager = new PersonSetManager(true, context);
		personsetmanager.RequestGetUserInfo(new SetHeadInfo(context, null));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.headchange:
			setPopVisibly();
			break;

		case R.id.show_pop_takephoto:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Named after the current time in milliseconds, for example
				// "/sdcard/Detu/<millis>.jpg", so repeated captures don't overwrite each other.
				tempFile = new File("/sdcard/Detu/"+Calendar.getInstance().getTimeInMillis()+".jpg");
				// Parent folders are created so the camera app has a place to write the file.
				tempFile.getParentFile().mkdirs();
				   uri = Uri.fromFile(tempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, RES_TAKEPHOTO);
				// The panel was visible when this button was tapped, so the toggle hides it.
				setPopVisibly();
			break;

		case R.id.show_pop_photo:
			setPopVisibly();
			// When external storage is not mounted, only the panel closes and no picker starts.
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				// These extras ask the picker for a square 1:1 crop at 700x700, written as JPEG to
				// tempFile instead of being returned in the Intent.
				getImage.putExtra("crop", "true");
				getImage.putExtra("aspectX", 1); 
				getImage.putExtra("aspectX", 1);
				getImage.putExtra("aspectY", 1);
				getImage.putExtra("outputX", 700);
				getImage.putExtra("outputY", 700);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/jpeg");
				tempFile = new File("/sdcard/Detu/"+Calendar.getInstance().getTimeInMillis()+".jpg");//创建新的文件名  
				  File temp = new File("/sdcard/Detu/");
		            // mkdir creates only this one level, which is enough because its parent path
		            // already exists on mounted storage.
		            if (!temp.exists())  temp.mkdir();
				getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				getImage.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				Intent wrapperIntent = Intent.createChooser(getImage, "先择图片");
				startActivityForResult(wrapperIntent, RES_CHOOSEPHOTO);
			}
			
			break;

		case R.id.show_pop_cancel:
			setPopVisibly();
			break;

		// Save. The four field values are copied into members before the request, because
		// PersonSetCallBack writes these same members to preferences on success.
		case R.id.iv_menu_back:
			personsetmanager = new PersonSetManager(true, context);
			nickname = headnickname.getText().toString();
			realnametext = realname.getText().toString();
			domainnametext = domainname.getText().toString();
			personalinfotext = personalinfo.getText().toString();
			personsetmanager.RequestPersonSetData(nickname, realnametext, domainnametext, personalinfotext,
					new PersonSetCallBack(context, null));
			break;
		}
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; read-only or absent storage gives false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes the bitmap to FileUtil's root folder as "<millis>.jpg" and returns that path, or null
	 * on IOException. It compresses at quality 100 into memory, decodes that again, and writes the
	 * decoded copy at quality 90.
	 */
	public static String saveBitmap(Bitmap mBitmap,Context context) {

		try {
			String sdCardPath = FileUtil.getRootDir().getAbsolutePath();
			String filePath = sdCardPath + File.separator;
			Date now = new Date(System.currentTimeMillis());
			SimpleDateFormat hdf = new SimpleDateFormat("yyyyMMddHHmmss");

			String imagePath = filePath + System.currentTimeMillis() + ".jpg";
			File file = new File(filePath);
			// The folder is created first so that createNewFile below has a parent to write into.
			if (!file.exists()) {
				file.mkdirs();
			}
			File imgFile = new File(imagePath);
			if (!imgFile.exists()) {
				imgFile.createNewFile();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);

			// 输出到jpg文件
			FileOutputStream fOut = new FileOutputStream(imgFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			if(fOut!=null){
				fOut.close();
			}
			return imagePath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Crop is started when the capture succeeded and a capture URI was set; its output goes
		// to a temp file and comes back under request code 2.
		case RES_TAKEPHOTO: {
			
			if (resultCode == RESULT_OK && uri != null) {
				Intent intent = new Intent("com.android.camera.action.CROP"); 
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 700);
				intent.putExtra("outputY", 700);
				intent.putExtra("noFaceDetection", true);
				// The name is formed by appending millis and ".jpg" straight onto the temp file's
				// absolute path; no separator is added here.
				tempCutPath = FileUtil.getTempFile().getAbsolutePath()+Calendar.getInstance().getTimeInMillis()+".jpg";
				tempCutFile = new File(tempCutPath);
				cutUri = Uri.fromFile(tempCutFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cutUri);
				// Request code 2 routes the cropped result to the branch that reads tempCutPath.
				startActivityForResult(intent, 2);
			}
			
			break;
		}
		case RES_CHOOSEPHOTO:
			// resultCode is not checked here: a cancelled pick leaves tempFile unreadable, the
			// decode gives null, and the failure toast is shown while path and takepic keep their
			// earlier values.
			Bitmap bitmap = ImageTools.getBitemapFromFile(tempFile);
			if (bitmap == null) {
				Toast.makeText(context, "修改头像失败", Toast.LENGTH_SHORT).show();
			} else {
				takepic = true;
				ImageView iView = (ImageView) findViewById(R.id.headimg);
				iView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
				// The picked file itself is the path uploaded on save.
				path = tempFile.getAbsolutePath();
			}
			break;
		case 2:
			if (tempCutFile != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, for example 700x700 to 175x175,
				// just for the preview. The full file at tempCutPath is what gets uploaded.
				options.inSampleSize = 4;
				Bitmap photo = BitmapFactory.decodeFile(tempCutPath,options);
				if(photo != null){
					takepic = true;
					ImageView iView = (ImageView) findViewById(R.id.headimg);
					iView.setImageBitmap(BitmapUtil.toRoundBitmap(photo));
					path = tempCutFile.getAbsolutePath();
					photo.recycle();
				}

			}
			break;
		}
		
	}

	/**
	 * Toggles the choice panel; the header and all three panel buttons call it, so each tap flips
	 * its visibility.
	 */
	private void setPopVisibly() {
		if (show_pop.getVisibility() == View.VISIBLE) {
			show_pop.setVisibility(View.GONE);
		} else {
			show_pop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Closes any progress dialog left from a request when the screen returns or is destroyed.
		CommDialog.stopProgressDialog();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		CommDialog.stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * Handles the reply to saving the text fields; a picture upload, when needed, is chained from
	 * its success.
	 */
	private class PersonSetCallBack extends DuomaiJsonHttpResponseHandler {
		public PersonSetCallBack(Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccessNoData() {
			ToastManager.showUnknownToast(PersonSetActivity.this.context);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			// These are the values captured when Save was tapped, not the values SetHeadInfo
			// loaded.
			SharepreferenceUtil.setDomainname(PersonSetActivity.this.context, domainnametext);
			SharepreferenceUtil.setNickname(PersonSetActivity.this.context, nickname);
			SharepreferenceUtil.setRealname(PersonSetActivity.this.context, realnametext);
			// With no new picture the flow ends here; otherwise the toast, broadcast and finish
			// come from SetUpPicCallBack after the upload.
			if (!takepic) {
				Toast.makeText(PersonSetActivity.this.context, "修改成功", Toast.LENGTH_SHORT).show();
				// An Intent broadcast with action "changeUserInfo", so other screens listening for
				// it can refresh the user details.
				Intent setSlidingStyle = new Intent("changeUserInfo");
				PersonSetActivity.this.context.sendBroadcast(setSlidingStyle);
				finish();
			}

			if (!StringUtil.isEmpty(path) && takepic) {
				personsetmanager.RequestHeadPic(path, new SetUpPicCallBack(PersonSetActivity.this.context, null));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onLoadFail(JSONObject result) {
			// On a rejected save the screen closes and the server's "msg" is toasted; a missing
			// "msg" key means no toast.
			finish();
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(PersonSetActivity.this.context, result.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Parses the user-info reply into UserInfoEntity, loads its head photo as a rounded image, and
	 * overwrites all four text fields with the server values.
	 */
	private class SetHeadInfo extends DuomaiJsonHttpResponseHandler {
		public SetHeadInfo(Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			UserInfoEntity userInfoEntity = StringUtil.Resolve(result.toString(), UserInfoEntity.class);
			ImageLoader.getInstance().displayImage(userInfoEntity.getData().getHeadphoto(), headimg, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					((ImageView) view).setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
			headnickname.setText(userInfoEntity.getData().getNickname());
			realname.setText(userInfoEntity.getData().getRealname());
			domainname.setText(userInfoEntity.getData().getDomain());
			personalinfo.setText(userInfoEntity.getData().getPersonalinfo());
		}

		@Override
		public void onLoadSuccessNoData() {
			ToastManager.showUnknownToast(PersonSetActivity.this.context);
		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(PersonSetActivity.this.context, result.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Network failures show a timeout toast before the base handler runs.
			ToastManager.showTimeoutToast(PersonSetActivity.this.context);
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	}

	/**
	 * Handles the head picture upload. The URL returned by the server is cached so that later
	 * loads of this screen show the new picture.
	 */
	private class SetUpPicCallBack extends DuomaiJsonHttpResponseHandler {
		public SetUpPicCallBack(Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}

		@Override
		public void onLoadSuccess(JSONObject result) {
			TakePhoneEntity baseEntity = StringUtil.Resolve(result.toString(),TakePhoneEntity.class);
			Toast.makeText(PersonSetActivity.this.context, baseEntity.getMsg(), Toast.LENGTH_SHORT).show();
			SharepreferenceUtil.setHeadphoto(PersonSetActivity.this.context, baseEntity.getData().getHeadphoto());
			Intent setSlidingStyle = new Intent("changeUserInfo");
			PersonSetActivity.this.context.sendBroadcast(setSlidingStyle);
			finish();
		}

		@Override
		public void onLoadSuccessNoData() {
			ToastManager.showUnknownToast(PersonSetActivity.this.context);
		}

		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				Toast.makeText(PersonSetActivity.this.context, result.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	}
}
