/*
 * Finds JPEG images in the device's shared media store and keeps only those whose width is exactly
 * twice their height; it also offers static helpers to display, scale, crop and convert bitmaps.
 * getAllPics starts a media scan, reads rows from getImages, filters them through isJpg and
 * isdetuPic, and builds TablePicEntity records. isdetuPic relies on getPicSize, and that method
 * uses isImage and getExtensionName. The instance methods need the Context given to the
 * constructor for content queries, while the static helpers keep no state. showPic needs the
 * ImageLoader singleton to have been initialized before it is called.
 */
package com.lanlevan.main.libs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.widget.ImageView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.App;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PicUtils {

	/**
	 * Used by getImages to reach the content resolver; getAllPics passes it on to the new
	 * instances it creates.
	 */
	private Context context;

	public PicUtils(Context context) {
		this.context = context;
	}

	/**
	 * Returns one map per matching row, keyed imageID, imageName, imageInfo, data and Thumbnail; a
	 * null cursor yields an empty list.
	 */
	public List<HashMap<String, String>> getImages() {
		Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = context.getContentResolver();
		// Selects only rows with MIME type image/jpeg, so PNG files never reach getAllPics, and
		// sorts them newest-modified first; SIZE is later divided by 1024 with integer division,
		// so 1,536,000 bytes becomes 1500kb.
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] { ImageColumns._ID, ImageColumns.DISPLAY_NAME, ImageColumns.DATA, ImageColumns.SIZE, }, ImageColumns.MIME_TYPE + "=?", new String[] { "image/jpeg" }, ImageColumns.DATE_MODIFIED + " desc");

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// 获取图片的ID
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("imageID", mCursor.getString(mCursor.getColumnIndex(ImageColumns._ID)));
				// 获取图片的名称
				map.put("imageName", mCursor.getString(mCursor.getColumnIndex(ImageColumns.DISPLAY_NAME)));
				// 获取图片的大小
				map.put("imageInfo", mCursor.getLong(mCursor.getColumnIndex(ImageColumns.SIZE)) / 1024 + "kb");
				// 获取图片的路径
				map.put("data", mCursor.getString(mCursor.getColumnIndex(ImageColumns.DATA)));

				// Thumbnail holds the same DATA path as data.
				map.put("Thumbnail", mCursor.getString(mCursor.getColumnIndex(ImageColumns.DATA)));

				list.add(map);
			}
			mCursor.close();
		}
		return list;
	}

	/*
	 * 刷新数据库
	 */
	public static void allScan() {
		Context context = App.getAppContext();
		// Scans from the root of external storage; scanFile returns before scanning completes, so
		// a query run right after may not yet include newly found files.
		MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);
	}

	/**
	 * 判断是否是detu图片
	 */
	public boolean isdetuPic(File imageFile) {
		
		// Existence and the jpg extension are checked first, so only .jpg files are decoded.
		if (!imageFile.exists() || !isJpg(imageFile)) {
			return false;
		}
		HashMap<String, Integer> size = getPicSize(imageFile);
		if (size == null) {
			return false;
		}
		int width = size.get("width");
		int height = size.get("height");
		if (height < 200) {
			return false;
		}
		// Accepts only an exact 2:1 ratio at least 200 pixels tall: 4000x2000 passes, while
		// 4000x2001 and 398x199 do not.
		if (width == 2 * height) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an empty map for missing, non-file or non-image input; otherwise it returns width
	 * and height.
	 */
	public HashMap<String, Integer> getPicSize(File imageFile) {
		HashMap<String, Integer> size = new HashMap<String, Integer>();
		if (!imageFile.exists() || !imageFile.isFile()) {
			return size;
		}
		if (!isImage(imageFile)) {
			return size;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without loading pixel data.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		size.put("width", options.outWidth);
		size.put("height", options.outHeight);
		return size;
	}

	/**
	 * The match is case-sensitive: only jpg and JPG pass, so photo.Jpg and photo.jpeg return
	 * false, unlike in isImage.
	 */
	public boolean isJpg(File file) {
		if (file.exists() && file.isFile() && file.canRead()) {
			String filePath = file.getName();
			String extensionName = getExtensionName(filePath);
			if (extensionName.equals("jpg") || extensionName.equals("JPG")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断文件是否是图片名称
	 */
	public boolean isImage(File file) {
		if (file.exists() && file.isFile() && file.canRead()) {
			String filePath = file.getName();
			String extensionName = getExtensionName(filePath);
			// Accepts jpg, jpeg and png in any letter case; only the name is examined, not the
			// file content.
			if (extensionName.equalsIgnoreCase("jpg") || extensionName.equalsIgnoreCase("jpeg") || extensionName.equalsIgnoreCase("png")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据字符串获取文件名后缀
	 * 
	 * @param filename
	 * @return 文件名后缀
	 */
	public String getExtensionName(String filename) {
		// Returns the text after the last dot, so photo.v2.JPG gives JPG; with no dot or a
		// trailing dot (name.) the whole name comes back, and null or empty input is returned
		// unchanged.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			} else {
				return filename;
			}

		} else {
			return filename;
		}

	}

	public LinkedList<TablePicEntity> getAllPics() {
		LinkedList<TablePicEntity> picList = new LinkedList<TablePicEntity>();
		PicUtils picUtils = new PicUtils(context);
		this.allScan();
		List<HashMap<String, String>> imageList = new PicUtils(context).getImages();
		for (int i = 0; i < imageList.size(); i++) {
			HashMap<String, String> imageMap = imageList.get(i);
			
			String bigImagePath = imageMap.get("data");
			File bugImage = new File(bigImagePath);
			// Skips rows whose file is gone, whose extension is not jpg or JPG, or whose image is
			// not 2:1 and at least 200 pixels tall.
			if (!bugImage.exists() || !picUtils.isJpg(bugImage) || !picUtils.isdetuPic(bugImage)) {
				continue;
			}
			TablePicEntity picEntity = new TablePicEntity();
			picEntity.setPicpath(imageMap.get("data"));
			// The creation time is the moment this list is built, not the file's own date.
			picEntity.setCreateTime(DateUtil.getCurrentTime());
			picEntity.setPicName(imageMap.get("imageName"));
			String smallPicPath = imageMap.get("Thumbnail");
			// Falls back to the full image path when the Thumbnail path fails the checks; since
			// both values come from DATA, the result is the same path either way.
			if (new File(smallPicPath).exists() && picUtils.isdetuPic(new File(smallPicPath))) {
				picEntity.setSmallPicPath(smallPicPath);
			} else {
				picEntity.setSmallPicPath(imageMap.get("data"));
			}
			picList.add(picEntity);
			Log.i("picPath", bugImage.getAbsolutePath());
		}
		return picList;
	}

	/**
	 * One resource stands in while loading, for an empty URL and on failure; results are cached in
	 * memory and on disk, scaled to fit exactly, decoded as RGB_565 and faded in over 100 ms.
	 */
	public static void showPic(String picURL, ImageView imageView, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100)).build();

		ImageLoader.getInstance().displayImage(picURL, imageView, options);
	}

	/**
	 * Shows a picture of the local storage, given by its absolute path, with the loading image as
	 * placeholder.
	 */
	public static void showNativePic(String picPath, ImageView imageView) {
		showPic("file://" + picPath, imageView, R.drawable.imageloading);
	}

	/**
	 * Decodes in two passes: first bounds only, to pick a sample size, then pixels at that size,
	 * and finally scales and center-crops to exactly width x height.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 获取这个图片的宽和高，注意此处的bitmap为null
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 获取缩放的比例
		int hh = options.outHeight;// 这里的option的宽和高可以从BitmapFactory类中获取
		int ww = options.outWidth;
		int be1 = ww / width;
		int be2 = hh / height;
		// Takes the smaller ratio so the decoded image stays at least as large as the target in
		// both directions: 4000x2000 to 400x300 gives 10 and 6, so 6 is used.
		int be = be1 >= be2 ? be2 : be1;
		// A target larger than the image gives a ratio of 0, which is raised to 1 so the image
		// decodes at full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 利用ThumbnailUtils来创建缩略图，
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// OPTIONS_RECYCLE_INPUT recycles the intermediate decoded bitmap, so only the returned
		// bitmap is usable.
		return bitmap;
	}

	/**
	 * kind selects the platform thumbnail size; the result is null when the platform yields no
	 * frame, otherwise the frame is cropped to width x height.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// 这里的图片宽和高是按照你指定的宽和高来的，并不是原始长度
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/*
	 * 将Bitmap转换为byte[]类型
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail the JPEG encoder allows; any alpha channel is dropped
		// by the JPEG format.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/*
	 * 将byte[]转换为Bitmap类型
	 */
	public static Bitmap bytes2Bimap(byte[] b) {
		// An empty array gives null without calling the decoder; undecodable bytes also give null
		// from decodeByteArray.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/*
	 * 裁切图片
	 */
	public static Bitmap crop(Bitmap bmp, int x, int y, int width, int height) {
		Bitmap bitmap = null;
		// The rectangle must lie within bmp or createBitmap throws; with no matrix, the pixels are
		// taken unscaled.
		bitmap = Bitmap.createBitmap(bmp, x, y, width, height, null, false);
		return bitmap;
	}

	/*
	 * 给定图片大小
	 */
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		// The input bitmap may be recycled, so callers should keep only the returned one.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
}
