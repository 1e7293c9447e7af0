/*
 * Sets up process-wide services when the app starts and holds static settings read elsewhere in
 * the app. onCreate first stores the context and starts push messaging, then initialises FileUtil
 * and the native code before anything that builds paths from FileUtil.getRootDir. It then loads
 * the picture topic into DEF_TAGS, starts the map SDK, configures the image loader with its disk
 * cache in the photo directory, builds the shared display options and finally clears the temp
 * location. isDeviceSupportGyro is a separate check callers use to find out whether a gyroscope is
 * present.
 */
package com.lanlevan.main.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.lanlevan.camera.FileUtil;
import com.lanlevan.camera.NativeInterface;
import com.lanlevan.main.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class DeTuApplication extends Application {

	private static final String TAG = "JPush";
	public static boolean DBUG = true;

	public static boolean nativeListUpdate = false;

	public static int CONNECTION_TIMEOUT = 10000;
	public static int RESPONSE_TIMEOUT = 10000;
	public static int FILE_UPLODE_TIMEOUT = 30000;

	public static String sdCard;
	public static int PAGE_SZIE = 10;

	public static final String DEF_NO_GPSMSG = "此图片不包含GPS信息";
	public static String DEF_TAGS;
	public static final String DEF_TUIJIAN = "转转鸟-360度全景拍照神器，最佳全景拍照应用";

	public static DisplayImageOptions options;

	/**
	 * Empty until onCreate sets it to the root directory path followed by "photo/".
	 */
	public static String picPath = "";

	public static Fragment jumpFragment;

	/**
	 * 上次上传更新的时间
	 */
	public static long lastUploadTime;

	/**
	 * 判断设备是否支持陀螺仪的注入
	 * 
	 * @return
	 */
	public static boolean isDeviceSupportGyro(Context mContext) {
		SensorManager manager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);

		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (sensor != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because the push and map SDK initialisers below are given this context.
		appContext = this;


		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		JPushInterface.setDebugMode(false); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(appContext);     	// 初始化 JPush

		// Placed before CopyWritingUtils and getRootDir, which both build paths from FileUtil's
		// root directory.
		FileUtil.init(this);
		NativeInterface.init();
		
		// On a first launch this read writes the built-in copy file; DEF_TAGS gets whatever topic
		// is stored now, because no server update is started here.
		CopyWritingUtils copyWritingUtils = new CopyWritingUtils();
		DEF_TAGS = copyWritingUtils.getPicture_topic();

		SDKInitializer.initialize(appContext);

		// 本地图片存储位置
		File sdcardDir = FileUtil.getRootDir();
		sdCard = sdcardDir.getAbsolutePath();
		picPath = sdCard + File.separator + "photo/";

		// LIFO order loads the most recently requested image first, and the disk cache sits in
		// picPath, so picPath must be set before this builder runs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				// default = device screen dimensions
				.threadPoolSize(3)
				// default
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(
						new UnlimitedDiscCache(new File(picPath)))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout
				// (5 s),
				// readTimeout
				// (30 s)超时时间

				.writeDebugLogs() // 是否输出错误信息
				.build(); // 开始构建

		// Must run before any code displays an image through ImageLoader.
		ImageLoader.getInstance().init(config);

		// Shared through the static field; RGB_565 uses 2 bytes per pixel instead of 4, e.g. a 480
		// by 800 bitmap takes 768000 bytes rather than 1536000.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_action_github) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_action_github) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_action_github) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
				.displayer(new FadeInBitmapDisplayer(100)) // 是否图片加载好后渐入的动画时间
				.build();

		// Runs last, after the image cache and copy file are set up, on the location returned by
		// FileUtil.getTempFile.
		FileUtil.removeDir(FileUtil.getTempFile());
	}

	public Context appContext;

}
