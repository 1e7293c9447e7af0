/*
 * Rotates the image at the "tempFilePath" extra by a slider angle from 0 to 360 and returns the
 * rotated bitmap as a new time-named JPEG with result code 1. onCreate shows the file through
 * ImageLoader and also decodes it into bmp, the source every rotation is rebuilt from. Each change
 * of the angle slider rebuilds tempBmp from bmp, so the angle is absolute rather than cumulative.
 * The confirm button saves tempBmp.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.libs.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;

/**
 * 加框 旋转
 */
public class PictureRotateActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {

	Bitmap bmp;
	private SeekBar seekBar1, seekBar2;
	private ImageView imageView;
	/**
	 * Margin subtracted from the screen width to get the first slider's range.
	 */
	private int minWidth = 80;
	Bitmap tempBmp;
	/**
	 * Reused for every rotation; setRotate resets it, so earlier angles are not carried over.
	 */
	private Matrix matrix = new Matrix();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_roll);
		getComments();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("tempFilePath") != null) {
			String tempPath = getIntent().getExtras().getString("tempFilePath");
			imageView = (ImageView) findViewById(R.id.imageview1);
			// The ImageLoader preview is what shows until the angle slider first moves.
			ImageLoader.getInstance().displayImage(tempPath, imageView);
			FileInputStream is;
			// If opening or decoding fails, the exception is printed and the sliders never get a
			// listener or a range.
			try {
				is = new FileInputStream(new File(tempPath));
				bmp = BitmapFactory.decodeStream(is);
				is.close();
				seekBar1 = (SeekBar) findViewById(R.id.seekbar1);
				seekBar2 = (SeekBar) findViewById(R.id.seekbar2);
				seekBar1.setOnSeekBarChangeListener(this);
				seekBar2.setOnSeekBarChangeListener(this);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				seekBar1.setMax(dm.widthPixels - minWidth);
				// Range is screen width minus minWidth with the thumb centred, e.g. a 1080 px
				// screen gives max 1000 and progress 500.
				seekBar1.setProgress((dm.widthPixels - minWidth) / 2);// 默认居中
				// Slider progress is used directly as degrees, so 0 to 360.
				seekBar2.setMax(360);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekbar2:
			matrix.setRotate(progress);
			// Each step starts from the untouched source bmp, passes it through
			// compressImageByScale with 400, then rotates that copy; createBitmap sizes the result
			// to the rotated bounds.
			if (!bmp.isRecycled()) {
				Bitmap tempbmp = BitmapUtil.compressImageByScale(bmp, 400);
				tempBmp = Bitmap.createBitmap(tempbmp, 0, 0, tempbmp.getWidth(), tempbmp.getHeight(), matrix, true);
				imageView.setImageBitmap(tempBmp);
			}
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

	}

	void getComments() {

		View titleView = findViewById(R.id.title_view);
		TextView tv_left = (TextView) titleView.findViewById(R.id.tv_menu_left);
		tv_left.setText("\u8fd4\u56de");
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(this);
		ImageView iv_left = (ImageView) titleView.findViewById(R.id.iv_menu_left);
		iv_left.setVisibility(View.GONE);
		TextView tv_title = (TextView) titleView.findViewById(R.id.tv_title);
		tv_title.setText("\u65cb\u8f6c");
		TextView tv_right = (TextView) titleView.findViewById(R.id.tv_save);
		tv_right.setText("\u786e\u5b9a");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		ImageView iv_right = (ImageView) titleView.findViewById(R.id.iv_menu_right);
		iv_right.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_save: {
			Intent intent = new Intent();
			String newPath = new StringBuilder(FileUtil.getTempFile().getAbsolutePath()).append(File.separator)
					.append(DateUtil.getCurrentTime()).append(".jpg").toString();
			// tempBmp stays null until the angle slider moves; the screen then closes without a
			// result, and the editor ignores that.
			if (tempBmp == null) {
				finish();
				break;
			}
			// The saved image is the rotated copy from the last slider change, so its size follows
			// compressImageByScale(bmp, 400) rather than the source file.
			BitmapUtil.saveBitmapToFile(tempBmp, newPath);
			if (!tempBmp.isRecycled()) {
				// Frees the pixel memory after the write; tempBmp must not be drawn again
				// afterwards.
				tempBmp.recycle();
			}
			intent.putExtra("tempFilePath", newPath);
			// Result code 1 selects the rotate branch in the editor.
			setResult(1, intent);
			finish();
		}
			break;
		case R.id.tv_menu_left:
			finish();
			break;
		}
	}

}
