/*
 * Shows one stored picture as an interactive panorama and offers upload, share, edit, delete and
 * gyro control around it. onCreate loads the record whose createTime came in the intent and closes
 * at once if none matches. It then builds the views and a PanoShowRenderer on a GLSurfaceView and
 * turns the JSON marks into overlay views. After each frame the renderer calls onPanoDraw, which
 * posts to a handler that moves every mark view to its current screen point. The share icon
 * uploads a local picture in a background task and, once that succeeds, opens ShareActivity with
 * the uploaded picture's fields.
 */
package com.lanlevan.main.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.lanlevan.camera.PanoShowRenderer;
import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.picinfo.NativeData;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.manager.NativeManager;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.ShareActivity;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.setting.LoginToActivity;
import com.lanlevan.main.ui.takephoto.PhotoEditActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.libs.DateUtil;
import com.lanlevan.main.util.DialogUtil;
import com.lanlevan.main.net.ServerSetting;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;

public class ShowNativePhotoActivity extends BaseActivity implements
		View.OnClickListener, PanoShowRenderer.onPanoDrawListener, SensorEventListener 
{
	private Context context;
	private RelativeLayout show_pop_rl;
	private TextView show_pop_deit;
	private TextView show_pop_del;
	private GLSurfaceView panoPlayer;
	private PanoShowRenderer renderer;

	private ImageView show_back;
	private TextView show_msg;

	private ImageView show_share;
	private ImageView show_head;
	private ImageView show_more;
	private ProgressBar uplodeFilePb;
	private RelativeLayout rl_parent;
	private View view_popdismiss;
	

	private TablePicEntity entity;
	/**
	 * Maps each overlay view to its mark angle in radians (x horizontal, y vertical); the draw
	 * handler reads it on every frame.
	 */
	private HashMap<View, Point> markViewMap;
	private ImageView iv_gyro;
	/**
	 * Starts false; initView taps the gyro button once on supporting devices, so the gyro is on
	 * when the screen opens.
	 */
	private boolean gyroEnable = false; 
	
	GeoCoder mSearch = null; // 地址反编译
	
	/**
	 * A Handler made in a field initializer is bound to the thread building the activity, the main
	 * thread, so mark views are changed there even though onPanoDraw is triggered by the renderer.
	 */
	Handler refleshMarksHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Iterator<View> i=markViewMap.keySet().iterator();
			while(i.hasNext()){
				View view=i.next();
				Point deg=markViewMap.get(view);
				Point winP=renderer.calWinPointByDeg((float)deg.x,(float)deg.y);
				// A negative window coordinate from the renderer means the mark is off screen, so
				// it is hidden; otherwise it is placed 20 pixels above the projected point.
				if(winP.x<0||winP.y<0){
					view.setVisibility(View.GONE);
				}else{
					view.setX((float)winP.x);
					view.setY((float)winP.y-20);
					view.setVisibility(View.VISIBLE);
				}
				
			}
		}
	};
	
	
	/**
	 * currentProgress is the last value reported by the upload and totalProgress the picture
	 * file's length in bytes; together they set the progress bar.
	 */
	private int currentProgress;
	private int totalProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		context = this;
		mController = UMServiceFactory.getUMSocialService("com.lanlevan.main");
		markViewMap = new HashMap<View, Point>();
		setContentView(R.layout.activity_show_nativephoto);
		// A missing extra gives -1, which then finds no record and closes the screen.
		long createTime = getIntent().getLongExtra("createTime", -1);
		DetuDBManager _manager = DetuDBManager.getInstance(this);
		Cursor cursor = _manager.getPic(createTime);
		if (cursor.moveToFirst()) {
			entity = TablePicEntity.cursor2Entity(cursor);
		}
		cursor.close();
		
		// initView must run before the marks are parsed, because addMarkView adds to rl_parent,
		// which initView looks up.
		if (entity==null){
			finish();
			return;
		}else{
		initView();
		}
		
		String marks = entity.getMarks();
		File file = new File(entity.getPicpath());
		totalProgress = (int) file.length();

		if (marks != null && marks.length() > 0) {
			try {
				JSONArray array = new JSONArray(marks);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					String text = object.getString("text");

					// Stored angles are in degrees and angleX is shifted by 90 before conversion;
					// for example angleX 180 and angleY 30 become about 1.571 and 0.524 radians.
					double degX = Math.toRadians(object.getDouble("angleX") - 90);
					double degY = Math.toRadians(object.getDouble("angleY"));
					addMarkView(new Point(degX, degY), text);
				}
			} catch (JSONException e) {
				// On malformed JSON the entity's marks are cleared in memory, while marks already
				// added before the error keep their views.
				entity.setMarks("");
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first closes the open menu popup and is consumed; only when the popup is hidden
		// does it go to the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& show_pop_rl.getVisibility() == View.VISIBLE) {
			show_pop_rl.setVisibility(View.GONE);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void initView() {
		view_popdismiss = findViewById(R.id.view_popdismiss);
		view_popdismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show_pop_rl.setVisibility(View.GONE);
			}
		});

		iv_gyro=(ImageView)findViewById(R.id.show_tly);
		iv_gyro.setOnClickListener(this);
		show_back = (ImageView) findViewById(R.id.show_back);
		show_more = (ImageView) findViewById(R.id.show_more);
		show_msg = (TextView) findViewById(R.id.show_msg);
		show_share = (ImageView) findViewById(R.id.show_share);
		show_share.setOnClickListener(this);
		uplodeFilePb = (ProgressBar) findViewById(R.id.uplodeFilePb);

		// Status 0 marks a picture that exists only locally, so the button shows the upload icon;
		// any other status shows the share icon.
		if (entity.getStatus()== 0){//本地图片上传按钮
			show_share.setImageResource(R.drawable.icon_upload);
		}else{
			show_share.setImageResource(R.drawable.share);
		}

		show_head = (ImageView) findViewById(R.id.show_head);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_marks);
		panoPlayer = (GLSurfaceView) findViewById(R.id.pano_player);
		Mat photo = Imgcodecs.imread(entity.getPicpath());

		// The renderer must exist before the gyro click below, since that click calls
		// renderer.setGyroEnable.
		renderer = new PanoShowRenderer(panoPlayer, photo,
				entity.getThumbnailRect());
		panoPlayer.setRenderer(renderer);
		renderer.setOnDrawListener(this);
		show_pop_rl = (RelativeLayout) findViewById(R.id.show_pop_rl);
		show_pop_rl.setOnClickListener(this);
		show_pop_deit = (TextView) findViewById(R.id.show_pop_deit);
		show_pop_del = (TextView) findViewById(R.id.show_pop_del);
		show_pop_deit.setOnClickListener(this);
		show_pop_del.setOnClickListener(this);
		show_msg.setText("拍摄于" + DateUtil.getDateToString(entity.getCreateTime()));
		show_back.setOnClickListener(this);
		show_more.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.show_title);
		tv_title.setText(entity.getPicName());
		
		//若手机不支持陀螺仪，不显示陀螺仪按钮
		if(!DeTuApplication.isDeviceSupportGyro(this)){
			iv_gyro.setVisibility(View.GONE);
		}else{
			// This flips gyroEnable from false to true and switches the icon to its selected
			// state.
			onClick(iv_gyro);//陀螺仪按钮主动调用一次
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageLoader.getInstance().displayImage(
				SharepreferenceUtil.getHeadphoto(context),show_head, new ImageLoadingListener() 
		{
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							 DisplayMetrics dm = new DisplayMetrics();
							 getWindowManager().getDefaultDisplay().getMetrics(dm);  
							 // The head photo is sized to a square one sixth of the screen width,
							 // for example 180 by 180 on a 1080 pixel wide screen, rescaled only
							 // when it differs, then cropped round; a null image shows the default
							 // head instead.
							 int width=(int)(dm.widthPixels/6.0f);
							Bitmap bmp = loadedImage;
							if (loadedImage.getHeight() != width
									|| loadedImage.getWidth() != width) {
								bmp = BitmapUtil.scaleBitmap(loadedImage,
										width, width);
							}
							((ImageView) view).setImageBitmap(BitmapUtil
									.toRoundBitmap(bmp));
						} else {
							((ImageView) view)
									.setImageResource(R.drawable.nohead);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent Shareintent = null;
		switch (v.getId()) {
		case R.id.show_tly:
			if(gyroEnable){
				iv_gyro.setImageResource(R.drawable.btn_gyro);
			}else{
				iv_gyro.setImageResource(R.drawable.btn_gyro_sel);
			}
			// The icon is chosen from the old state, then the flag is flipped and passed to the
			// renderer along with this activity.
			gyroEnable=!gyroEnable;
			renderer.setGyroEnable(gyroEnable,this);
			break;
		case R.id.show_back:
			finish();
			break;
		case R.id.show_more:
			if (show_pop_rl.getVisibility() == View.VISIBLE) {
				show_pop_rl.setVisibility(View.GONE);
			} else {
				show_pop_rl.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.show_share:
			// A local picture is uploaded only when logged in; otherwise a dialog offers to open
			// the login screen and does nothing on cancel.
			if (entity.getStatus() == 0) {
				if (CommonUtil.isLogin(context)) {
					new FileUploadTask().execute(entity);
				} else {
					DialogUtil.alertDialog(
							context,getResources().getString(R.string.login_title),
							getResources().getString(R.string.login_msg),
							getResources().getString(R.string.login),
							getResources().getString(R.string.cancel),
							new DialogCallBack() {
								@Override
								public void clickPoisitiveBtn() {
									Intent intent = new Intent();
									intent.setClass(context,LoginToActivity.class);
									startActivity(intent);
								}

								@Override
								public void clickNegativBtn() {
								}
							});

				}
			} else {
					// ShareActivity receives this activity and the social service through static
					// fields, and the picture's data through intent extras.
					ShareActivity.activity = this;
					ShareActivity.mController = mController;
					Shareintent = new Intent(this, ShareActivity.class);
					Shareintent.putExtra("picId", entity.getpId() + "");
					Shareintent.putExtra("tag", entity.getTags());
					Shareintent.putExtra("picname", entity.getPicName());
					Shareintent.putExtra("wap_path", entity.getWapPath());
					Shareintent.putExtra("thumburl", entity.getThumburl());
					startActivity(Shareintent);
			}
			break;
		case R.id.show_pop_rl:
			if (show_pop_rl.getVisibility() == View.VISIBLE) {
				show_pop_rl.setVisibility(View.GONE);
			} else {

				show_pop_rl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.show_pop_deit://编辑图片
			// The entity is handed to PhotoEditActivity through a static field, and this screen
			// closes so it is not left behind the editor.
			PhotoEditActivity.entity = entity;
			Intent intent = new Intent(this, PhotoEditActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.show_pop_del:
			// 判断是否登录,同步删除绑定
			if (SharepreferenceUtil.getSynchronizationDel(context) && CommonUtil.isLogin(context)) {
				NativeManager nativeManager = new NativeManager(true, context);
				nativeManager.RequestDeletePic(entity.getpId(),new DuomaiJsonHttpResponseHandler(context, null)
					{
						@Override
						public void onLoadSuccessNoData() { }
						@Override
						public void onLoadSuccess(JSONObject response) { 
							Intent toRefresh=new Intent("toRefresh");
							context.sendBroadcast(toRefresh);
						 }
					});
			}
			// The local record is deleted at once by its createTime, without waiting for any
			// server response.
			DetuDBManager.getInstance(context).deletePic(entity.getCreateTime());
			DeTuApplication.nativeListUpdate = true;
			finish();
			break;
		default:
			break;
		}
	}

	void addMarkView(Point deg, String text) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_markview, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(text);
		// Each mark starts hidden and becomes visible only when the draw handler finds a valid
		// screen point for it.
		view.setVisibility(View.GONE);

		rl_parent.addView(view);

		markViewMap.put(view, deg);
	}

	@Override
	public void onPanoDraw() {
		refleshMarksHandler.sendEmptyMessage(0);
	}

	/**
	 * 上传进度条动画显示
	 * 
	 * @param progressbar
	 */
	public void updateprogress(ProgressBar progressbar) {
		// The bar shows currentProgress against totalProgress, the file length set in onCreate.
		progressbar.setProgress(currentProgress);
		progressbar.setMax(totalProgress);
	}

	private class FileUploadTask extends
			AsyncTask<TablePicEntity, Integer, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(TablePicEntity... entities) {
			// The upload uses the activity's entity field rather than the task's argument, which
			// is the same object passed by the share click.
			String requestPath = entity.getPicpath();
			HashMap<String, Object> result = new HashMap<String, Object>();
			UploadFileUtils uploadFile = new UploadFileUtils(context);
			try {
				result = uploadFile.uploadFile(entity, new URL(
								ServerSetting.address("http://upload.example/api/mobile/upload")),
						new UploadFileUtils.UpdateProgressCallBack() {
							@Override
							public void updateProgress(int progress) {
								// publishProgress hands each value to onProgressUpdate, which
								// AsyncTask runs on the main thread, where the bar can be updated.
								publishProgress(progress);
							}
						});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// If the URL cannot be built the map is returned empty, without a "result" entry.
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			System.out.println("---onProgressUpdate----");
			System.out.println("onProgressUpdate   " + progress[0]);
			currentProgress = progress[0];
			updateprogress(uplodeFilePb);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// The map's "result" entry is unboxed as a Boolean; on success its "data" entry, when
			// present, supplies the server id, wap path and thumbnail address.
			if (!(Boolean)result.get("result")) {
				Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "文件上传成功", Toast.LENGTH_SHORT).show();
				DeTuApplication.nativeListUpdate = true;
				// The upload stores nothing locally, so the entity takes the uploaded picture's
				// status and addresses here; the next tap on the icon then shares it.
				entity.setStatus(1);
				NativeData data = (NativeData) result.get("data");
				if (data != null) {
					entity.setpId(Integer.parseInt(data.getId()));
					entity.setWapPath(data.getWap_path());
					entity.setThumburl(data.getThumburl());
				}
				show_share.setImageResource(R.drawable.share);
			}
			// The progress bar is hidden whether the upload succeeded or failed.
			uplodeFilePb.setVisibility(ProgressBar.GONE);
		}
	}

	// 与分享相关
	public UMSocialService mController;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the sign-in handler the social service has for this request
		// code, if it has one.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
			
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
