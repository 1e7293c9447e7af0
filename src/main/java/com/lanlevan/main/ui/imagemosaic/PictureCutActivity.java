/*
 * Lets the user crop the image at the "tempFilePath" extra in a CropImageView locked to a 3:4
 * frame. It then writes the crop to a new time-named JPEG and returns its path with result code 2.
 * The title bar's left text finishes without a result, so the caller sees RESULT_CANCELED. The
 * crop view is bound only when the extra is present. getBitmap is a separate helper that scales a
 * drawable resource to at least the screen width.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.libs.DateUtil;
import com.edmodo.cropper.CropImageView;

import java.io.File;

/**
 * 图片裁切Activity
 */
public class PictureCutActivity extends BaseActivity implements View.OnClickListener {

	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";

	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

	/**
	 * Starting value for both ratio fields, which are carried across activity recreation through
	 * the instance-state bundle.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private CropImageView cropImageView;

	Bitmap croppedImage;

	private Bitmap bmp; // 源图
	private String tempPath;// 源图的地址

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Stored under the ASPECT_RATIO_X and ASPECT_RATIO_Y keys so onRestoreInstanceState can
		// read both back after recreation.
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}

	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;

	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_cut);
		getComments();

		// Both checks guard the block; without the extra, cropImageView stays null.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("tempFilePath") != null) {
			tempPath = getIntent().getExtras().getString("tempFilePath");
			cropImageView = (CropImageView) findViewById(R.id.CropImageView);
			// Decodes from the path and scales with limit 1600 before handing the bitmap to the
			// cropper.
			bmp = BitmapUtil.compressImageByScale(tempPath, 1600);
			cropImageView.setImageBitmap(bmp);
			// A fixed ratio makes the crop frame keep 3:4 while the user drags it.
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(3, 4);
			cropImageView.setMinimumWidth(100); // 控件的最小宽度
		}

	}

	public Bitmap getBitmap(int id) {
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		float scaleWidth = 1;
		float scaleHeight = 1;

		// Only upscales: a resource narrower than the screen is scaled by screenWidth/bitmapWidth
		// on both axes, e.g. 540 px on a 1080 px screen gives 2.0 and a 1080 px result; a wider
		// one keeps scale 1.
		if (bitmap.getWidth() < width) {
			scaleWidth = (float) width / bitmap.getWidth();
			scaleHeight = scaleWidth;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Filtered createBitmap applies the scale matrix to the whole source bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private void getComments() {
		View titleView = findViewById(R.id.view_pic_cutTitle);
		TextView leftTextView = (TextView) titleView.findViewById(R.id.tv_menu_left);
		leftTextView.setText("\u53d6\u6d88");
		leftTextView.setOnClickListener(this);
		leftTextView.setVisibility(View.VISIBLE);
		titleView.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
		TextView titleTV = (TextView) titleView.findViewById(R.id.tv_title);
		titleTV.setOnClickListener(this);
		TextView rightTv = (TextView) titleView.findViewById(R.id.tv_save);
		rightTv.setText("\u88c1\u526a");
		rightTv.setOnClickListener(this);
		rightTv.setVisibility(View.VISIBLE);
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_menu_left:
			finish();
			break;

		case R.id.tv_save:
			// Reads the region inside the current crop frame from the view.
			croppedImage = cropImageView.getCroppedImage();
			Intent intent = new Intent();
			String newPath = new StringBuilder(FileUtil.getTempFile().getAbsolutePath()).append(File.separator)
					.append(DateUtil.getCurrentTime()).append(".jpg").toString();
			BitmapUtil.saveBitmapToFile(croppedImage, newPath);
			intent.putExtra("tempFilePath", newPath);
			// Result code 2 is the branch the editor uses to load the returned crop.
			setResult(2, intent);
			finish();
			break;
		}
	}
}
