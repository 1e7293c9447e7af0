/*
 * Edits a panorama, either just captured or already saved. It shows a downscaled preview, lets
 * sliders adjust contrast, saturation and colour temperature, and writes the title, tags and any
 * adjusted copy to the database. The mode comes from the static fields entity, localStorage and
 * stitcher, which must be set before the activity starts. A non-null localStorage or stitcher
 * means a new photo that is first stitched, through the LightCycle stitching service or through
 * PuzzleStitcher. Only after the stitch result arrives are the files saved, the row inserted, GPS
 * tags written and the sliders enabled.
 */
package com.lanlevan.main.ui.takephoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adobe.xmp.impl.DetuMetadataUtils;
import com.lanlevan.camera.FileUtil;
import com.lanlevan.camera.NativeInterface;
import com.lanlevan.camera.PhotoStitcher;
import com.lanlevan.main.R;
import com.lanlevan.main.app.CopyWritingUtils;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.imagemosaic.PuzzleStitcher;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.util.DialogUtil;
import com.google.android.apps.lightcycle.panorama.LightCycleNative;
import com.google.android.apps.lightcycle.panorama.RenderedGui;
import com.google.android.apps.lightcycle.panorama.StitchingServiceManager;
import com.google.android.apps.lightcycle.storage.LocalSessionStorage;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PhotoEditActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * These static fields are read in onCreate and cleared in finish. entity is also handed on to
	 * PhotoMarkActivity.
	 */
	public static TablePicEntity entity;
	public static LocalSessionStorage localStorage;
	public static PuzzleStitcher stitcher;
	ImageView iv_preview;
	EditText et_title;
	/**
	 * orgPhoto is the unadjusted preview, at most 640x320. showPhoto is the copy that the sliders
	 * write into and that is displayed.
	 */
	Mat orgPhoto, showPhoto;
	boolean isNewPhoto;
	boolean isStitching;// 是否正在拼接
	/**
	 * Set by whichever finishes first, the save dialog choice or the background save thread, so
	 * the second one sees true and leaves the page.
	 */
	boolean canFinish;
	/**
	 * Set when the user chooses to delete the original. The deletion itself happens in
	 * jumpToMinList.
	 */
	boolean deleteOriginal;
	/**
	 * Images larger than this in either dimension are resized to exactly this size, which has the
	 * same 2:1 shape as the preview view.
	 */
	final static Size IMAGESIZE = new Size(640, 320);// 预览图的最大尺寸
	ProgressBar pb;
	
	SeekBar contrastSeekBar;//明暗控制滑动条
	SeekBar satSeekBar;//饱和度控制滑动条
	SeekBar tempSeekBar;//色温控制滑动条

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoedit);
		View titleView = findViewById(R.id.photoEditTitleBar);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		iv_preview.setOnClickListener(this);
		// 设置图像预览尺寸
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The preview is as wide as the display and half as tall, so a 1080-pixel-wide screen
		// gives 1080x540.
		iv_preview.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 2));

		et_title = (EditText) findViewById(R.id.et_title);
		pb = (ProgressBar) findViewById(R.id.pb_stitchbar);

		findViewById(R.id.iv_reset).setOnClickListener(this);

		TextView tv_save = (TextView) titleView.findViewById(R.id.tv_save);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);
		((TextView) titleView.findViewById(R.id.tv_title)).setText("编辑");
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		((ImageView) titleView.findViewById(R.id.iv_menu_left)).setBackgroundResource(R.drawable.back_normal);
		titleView.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
		titleView.findViewById(R.id.iv_menu_back).setVisibility(View.VISIBLE);
		titleView.findViewById(R.id.iv_menu_back).setOnClickListener(this);
		
		//初始化SeekBar
		contrastSeekBar = (SeekBar)findViewById(R.id.contrastSeekBar);//明暗调节条
		satSeekBar = (SeekBar)findViewById(R.id.satSeekBar);//饱和度调节条
		tempSeekBar = (SeekBar)findViewById(R.id.tempSeekBar);//色温调节条
		contrastSeekBar.setOnSeekBarChangeListener(this);
		satSeekBar.setOnSeekBarChangeListener(this);
		tempSeekBar.setOnSeekBarChangeListener(this);

		// A stitch source in either static field means a new capture. Otherwise an existing entity
		// is being edited, and with none of the three set, no title is filled in.
		isNewPhoto = localStorage != null || stitcher != null;
		pb.setVisibility(isNewPhoto ? View.VISIBLE : View.GONE);// 拼接进度
		isStitching = isNewPhoto;// 拼接中
		if (isNewPhoto) {
			entity = new TablePicEntity();
			entity.setCreateTime(System.currentTimeMillis());
			entity.setCameraMode(RenderedGui.getCameraMode(this));
			if (localStorage != null) {// LRP拼接
				startStitchService();// 开始缝合
			} else if (stitcher != null) {
				startPuzzleStitchService();// 开始缝合
			}
			et_title.setText("#" + new CopyWritingUtils().getPicture_topic() + "#");
                        
			// The sliders stay disabled until onStitchFinished, because there is no finished image
			// to adjust yet.
			contrastSeekBar.setEnabled(false);
			satSeekBar.setEnabled(false);
			tempSeekBar.setEnabled(false);
		} else if (entity != null) {
			String title = entity.getPicName();
			// Tags are shown as "#tags#name", the form that detectTitleToEntity parses back when
			// saving.
			if (entity.getTags().length() > 0) {
				title = "#" + entity.getTags() + "#" + title;
			}
			et_title.setText(title);
		}
		// If the image cannot be read yet, orgPhoto stays null and nothing is shown. The stitch
		// callbacks read it again when they finish.
		orgPhoto = readPreviewView();
		if (orgPhoto != null) {
			showPhoto = orgPhoto.clone();
			updateImageView();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for the first back press, so back() alone decides whether to leave or
		// to ask first.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Clearing the statics gives the next launch a fresh state and makes late stitch callbacks
		// return early.
		entity = null;
		localStorage = null;
		stitcher = null;
		super.finish();
	}

	public void startPuzzleStitchService() {
		// A message whose what is 100 means the stitch is done. Any other value is shown as
		// progress.
		Handler cbHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 100) {// 拼接完成
					// Returns early if finish has already cleared the statics.
					if (entity == null || stitcher == null) {
						return;
					}
					pb.setVisibility(View.GONE);// 拼接进度
					orgPhoto = readPreviewView();// 获取结果图
					String fileName = entity.getCreateTime() + ".jpg";// 文件名
					// 保存大照片资源文件
					FileUtil.saveFile(stitcher.encode(), "photo/", fileName);
					FileUtil.saveFile(stitcher.getSmallData(), "smallPhoto/", fileName);
					// The thumbnail rect is "0,0,width,height" of the stitcher's whole preview
					// image.
					entity.setThumbnailRect("0,0," + stitcher.getPreviewImage().width() + "," + stitcher.getPreviewImage().height());
					entity.setStatus(TablePicEntity.STATUS_LOCAL);
					// 保存小照片资源文件
					entity.setSmallPicPath(FileUtil.getAbsPath("smallPhoto/", fileName));
					entity.setPicpath(FileUtil.getAbsPath("photo/", fileName));
					DetuDBManager manager = DetuDBManager.getInstance(PhotoEditActivity.this);
					manager.insertPicInfo(entity);
					onStitchFinished();// 更新界面
				} else {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(msg.what);
				}
			};
		};
		// The stitch is started by stitcher.finish, which reports progress and completion through
		// this handler.
		stitcher.finish(cbHandler);// 开始缝合，并设置一个回调
	}

	private void startStitchService() {
		LightCycleNative.CleanUp();
		StitchingServiceManager stitchingServiceManager = StitchingServiceManager.getStitchingServiceManager(this);
		stitchingServiceManager.setStitchingProgressCallback(new StitchingServiceManager.ProgressUpdateCallback() {
			@Override
			public void onProgress(String arg0, Uri arg1, int progress) {
				Log.e("stitch", " onProgress " + arg0);
				// Progress comes from the stitching service; the bar is already visible from
				// onCreate.
				pb.setProgress(progress);
			}
		});
		stitchingServiceManager.setStitchingResultCallback(new StitchingServiceManager.StitchingResultCallback() {
			@Override
			public void onResult(String path, Uri uri) {
				if (entity == null || localStorage == null) {
					return;
				}
				pb.setVisibility(View.GONE);// 拼接进度
				orgPhoto = readPreviewView();// 获取结果图
				String fileName = entity.getCreateTime() + ".jpg";// 文件名
				// 保存小照片资源文件
				FileUtil.saveFile(PhotoStitcher.matToJpg(orgPhoto), "smallPhoto/", fileName);
				entity.setSmallPicPath(FileUtil.getAbsPath("smallPhoto/", fileName));
				// The full-size picture stays at the mosaic path; only the small copy is written
				// here.
				entity.setPicpath(localStorage.mosaicFilePath);
				// 保存拼接标签
				Map<String, String> metaMap = DetuMetadataUtils.loadMetadataFromFile(entity.getPicpath());// 读取图片Meta信息
				// Four GPano XMP values are joined in the order left, top, full width, full
				// height; a missing key appears as the text null.
				String thumbnailRec = metaMap.get("GPano:CroppedAreaLeftPixels") + "," + metaMap.get("GPano:CroppedAreaTopPixels") + ","
						+ metaMap.get("GPano:FullPanoWidthPixels") + "," + metaMap.get("GPano:FullPanoHeightPixels");
				entity.setThumbnailRect(thumbnailRec);
				entity.setStatus(TablePicEntity.STATUS_LOCAL);
				// 保存数据库
				DetuDBManager manager = DetuDBManager.getInstance(PhotoEditActivity.this);
				manager.insertPicInfo(entity);
				// 删除中间数据
				File sessionDir = new File(localStorage.sessionDir);// 缝合中间数据的路径
				if (sessionDir.exists()) {
					// The parent of the session directory is removed, not just the session folder.
					FileUtil.removeAbsDir(sessionDir.getParent());
				}
				onStitchFinished();// 更新界面
			}
		});

		stitchingServiceManager.newTask(localStorage);
	}

	void onStitchFinished() {
		//记录经纬度
		if(ActivityPano.location!=null){
			try {
				ExifInterface exif = new ExifInterface(entity.getPicpath());
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, decimalToDMS(Math.abs(ActivityPano.location.getLatitude())));
				// Coordinates are stored as absolute values, with the sign carried by the N/S and
				// E/W reference tags.
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, ActivityPano.location.getLatitude() < 0 ? "S" : "N");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, decimalToDMS(Math.abs(ActivityPano.location.getLongitude())));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, ActivityPano.location.getLongitude() < 0 ? "W" : "E");
				exif.saveAttributes();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// orgPhoto must be non-null here; clone would throw on null.
		showPhoto = orgPhoto.clone();
		isStitching = false;//拼接过程结束
		contrastSeekBar.setEnabled(true);
		satSeekBar.setEnabled(true);
		tempSeekBar.setEnabled(true);
		updateImageView();
	}

	/**
	 * Truncates each part into EXIF rational strings. For example, 31.2345 gives 31 degrees, then
	 * 0.2345*60=14.07 gives 14 minutes, then 0.07*60=4.2 gives 4 seconds, so the result is
	 * "31/1,14/1,4/1".
	 */
	String decimalToDMS(double coord) {
		double mod = coord % 1;
		int intPart = (int) coord;
		String degrees = String.valueOf(intPart);
		coord = mod * 60;
		mod = coord % 1;
		intPart = (int) coord;
		if (intPart < 0) {
			// Convert number to positive if it's negative.
			intPart *= -1;
		}
		String minutes = String.valueOf(intPart);

		coord = mod * 60;
		intPart = (int) coord;
		if (intPart < 0) {
			// Convert number to positive if it's negative.
			intPart *= -1;
		}
		String seconds = String.valueOf(intPart);

		String output = degrees + "/1," + minutes + "/1," + seconds + "/1";
		return output;
	}

	private void updateImageView() {
		Bitmap bitmap = Bitmap.createBitmap(showPhoto.cols(), showPhoto.rows(), Bitmap.Config.ARGB_8888);
		Mat temp = new Mat();
		// The Mat is in BGR order as OpenCV reads it, so it is converted to RGB before being
		// copied into the ARGB bitmap.
		Imgproc.cvtColor(showPhoto, temp, Imgproc.COLOR_BGR2RGB);
		Utils.matToBitmap(temp, bitmap);
		iv_preview.setImageBitmap(bitmap);
	}

	// 读取预览图数据
	private Mat readPreviewView() {
		// The image is taken from the stitcher's preview first, then the mosaic file, then the
		// entity's small picture.
		Mat srcMat = null;
		if (stitcher != null) {
			srcMat = stitcher.getPreviewImage();
		} else {
			String path = null;
			if (localStorage != null) {
				path = localStorage.mosaicFilePath;
			} else if (entity != null) {
				path = entity.getSmallPicPath();
			}
			if (path == null) {
				return null;
			}
			srcMat = Imgcodecs.imread(path);
		}
		if (srcMat == null || srcMat.empty())
			return null;
		Mat dst = srcMat;
		// Oversize images are stretched to 640x320 without keeping aspect, so 4000x2000 and
		// 3000x2000 both end up 640x320. Smaller images are returned as they are, which may be the
		// stitcher's own Mat.
		if (srcMat.cols() > IMAGESIZE.width || srcMat.rows() > IMAGESIZE.height) {
			dst = new Mat();
			Imgproc.resize(srcMat, dst, IMAGESIZE);
		}
		return dst;
	}

	// 返回上一级
	void back() {
		// Discarding a new photo deletes its database row by creation time before closing.
		if (isNewPhoto) {// 新图
			DialogUtil.alertDialog(this, "提示", "是否放弃该照片", "确定", "取消", new DialogCallBack() {
				@Override
				public void clickPoisitiveBtn() {// 放弃照片
					DetuDBManager mgr = DetuDBManager.getInstance(PhotoEditActivity.this);
					mgr.deletePic(entity.getCreateTime());
					finish();
				}

				@Override
				public void clickNegativBtn() {// 取消

				}
			});
		} else {// 编辑状态时，退出
			finish();
		}
	}

	// Returns whether the other side already finished, and marks this side as finished.
	private synchronized boolean markFinishReady() {
		// synchronized because the dialog callbacks run on the UI thread and the save thread calls
		// this from the background. Of the two calls, only the second gets true.
		boolean ready = canFinish;
		canFinish = true;
		return ready;
	}

	// 保存编辑结果
	void save() {
		//设置图片名称和标签
		detectTitleToEntity(entity);
		DetuDBManager dbManager = DetuDBManager.getInstance(this);
		// Title and tags are written to the existing row whether or not the photo is adjusted.
		dbManager.setPicInfo(entity);
		//不对照片作调整
		if (contrastSeekBar.getProgress() == 50 && tempSeekBar.getProgress() == 50 && satSeekBar.getProgress() == 50) {
			jumpToMinList();//页面跳转
			return;
		}
		//对照片进行调整
		DialogUtil.alertDialog(this, "提示", "是否保存原图", "保存原图", "删除原图", new DialogCallBack() {

			@Override
			public void clickPoisitiveBtn() {// 保存原图
				if (markFinishReady()) {
					jumpToMinList();//页面跳转
				}
			}

			@Override
			public void clickNegativBtn() {// 删除原图
				// The original goes in jumpToMinList, once the background save has read it.
				deleteOriginal = true;
				if (markFinishReady()) {
					jumpToMinList();//页面跳转
				}
			}
		});
		// 调用算法处理大照片资源文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 设置调整照片的参数
				TablePicEntity newEntity = new TablePicEntity();
				newEntity.setMarks(entity.getMarks());
				newEntity.setStatus(TablePicEntity.STATUS_LOCAL);
				newEntity.setThumbnailRect(entity.getThumbnailRect());
				// A fresh creation time gives the adjusted copy its own file names and database
				// key, separate from the original.
				newEntity.setCreateTime(System.currentTimeMillis());
				newEntity.setTags(entity.getTags());
				newEntity.setPicName(entity.getPicName());
				String fileName = newEntity.getCreateTime() + ".jpg";// 文件名
				// 保存小照片资源文件
				FileUtil.saveFile(PhotoStitcher.matToJpg(showPhoto), "smallPhoto/", fileName);
				newEntity.setSmallPicPath(FileUtil.getAbsPath("smallPhoto/", fileName));
				//得到大照片
				Mat orgMat = Imgcodecs.imread(entity.getPicpath());
				// 调整参数
				float contrastVal = contrastSeekBar.getProgress() / 50.0f - 1;
				// Each slider maps progress p to p/50 - 1, so 0 gives -1, 50 gives 0 and 75 gives
				// 0.5.
				float teamperatureVal = tempSeekBar.getProgress() / 50.0f - 1;
				float satVal = satSeekBar.getProgress() / 50.0f - 1;
				Mat dstMat = new Mat();
				NativeInterface.adjustPhoto(orgMat.nativeObj, dstMat.nativeObj, contrastVal, teamperatureVal,satVal);
				FileUtil.saveFile(PhotoStitcher.matToJpg(dstMat), "photo/", fileName);
				newEntity.setPicpath(FileUtil.getAbsPath("photo/", fileName));
				DetuDBManager dbManager = DetuDBManager.getInstance(PhotoEditActivity.this);
				dbManager.insertPicInfo(newEntity);
				// If the dialog choice has already been made, this thread makes the page jump and
				// posts it to the UI thread.
				if(markFinishReady()){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							jumpToMinList();//页面跳转											
						}
					});
				}
			}
		}).start();
	}

	//将title赋给图片
	void detectTitleToEntity(TablePicEntity entity) {
		if (entity != null) {
			String title = et_title.getText().toString();
			// A leading "#" starts the tags and the next "#" ends them. For example,
			// "#beach#Sunset " gives tags "beach" and name "Sunset", while "#beach" with no
			// closing mark gives name "#beach" and no tags.
			if (title != null && title.length() > 0 && title.charAt(0) == '#') {
				int _index = -1;
				for (int i = 1; i < title.length(); i++) {
					if (title.charAt(i) == '#') {
						_index = i;
						break;
					}
				}
				if (_index == -1) {
					entity.setPicName(title.trim());
					entity.setTags("");
				} else {
					entity.setPicName(title.substring(_index + 1).trim());
					entity.setTags(title.substring(1, _index));
				}
			} else {
				entity.setPicName(title.trim());
				entity.setTags("");
			}

			// An empty name becomes PANO_ followed by the creation time formatted as
			// yyyyMMddHHmmss.
			if (entity.getPicName().length() == 0) {
				Date date = new Date(entity.getCreateTime());
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
				entity.setPicName("PANO_" + dateformat1.format(date));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the preview, reset, title-bar back and save are all ignored until stitching
		// ends.
		if (isStitching) {// 拼接过程，不允许编辑图片
			return;
		}
		switch (v.getId()) {
		case R.id.iv_preview:
			PhotoMarkActivity.entity = entity;
			Intent intent = new Intent(this,PhotoMarkActivity.class);
			startActivity(intent);
		break;
		
		case R.id.iv_reset:
			contrastSeekBar.setProgress(50);
			tempSeekBar.setProgress(50);
			satSeekBar.setProgress(50);
			// Reset drops slider edits by copying the unadjusted preview back.
			showPhoto = orgPhoto.clone();
			updateImageView();
			break;
		case R.id.iv_menu_back:
			back();
			break;
		case R.id.tv_save:
			save();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// The preview is recomputed only when a slider is released, since onProgressChanged does
		// nothing.
		int contrastVal = contrastSeekBar.getProgress();
		int teamperatureVal = tempSeekBar.getProgress();
		int satVal =  satSeekBar.getProgress();
		float contrastVal2 =  contrastVal / 50.0f - 1;
		float teamperatureVal2 =  teamperatureVal / 50.0f - 1;
		float satVal2 =  satVal / 50.0f - 1; 
		
		// Each adjustment starts from orgPhoto, so changes never add up over drags. Only the
		// preview-size image is processed here; the full-size file is processed in save.
		NativeInterface.adjustPhoto(orgPhoto.nativeObj, showPhoto.nativeObj, contrastVal2, teamperatureVal2,satVal2);
		updateImageView();

	}
	public void jumpToMinList(){
		// The original is removed by its own creation time, so the adjusted copy with its newer
		// time is kept.
		if (deleteOriginal) {
			DetuDBManager.getInstance(this).deletePic(entity.getCreateTime());
		}
		DeTuApplication.nativeListUpdate = true;
		PhotoEditActivity.this.finish();

	}
}
