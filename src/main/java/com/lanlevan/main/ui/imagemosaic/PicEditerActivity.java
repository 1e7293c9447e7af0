/*
 * Shows one picture before multi-image stitching and lets the user send it to the rotate or crop
 * screen, then take back the edited copy. The starting path arrives as the "tempFilePath" extra.
 * Each child screen gets the current path, and on return onActivityResult replaces tempFilePath
 * and the shown image with the file the child wrote. The finish button saves whatever the
 * ImageView currently shows to a new time-named JPEG and returns its path with result code 2.
 * getComments must run after setContentView and before the image is set, since it binds the view
 * fields.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.libs.DateUtil;

import java.io.File;

/**
 * 多图开始拼接之前 编辑页面
 * 
 */
public class PicEditerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the two child screens; onActivityResult branches on the result code, not
	 * on these values.
	 */
	static final int TOPIC_CUT = 1;
	static final int TOPIC_ROTATE = 2;
	private Context context;
	private ImageView iv_pic;// 用来显示选择的图片
	private ImageView iv_roll;// 旋转图标
	private ImageView iv_cut;// 剪切图标
	private TextView tv_roll;// 旋转文字
	private TextView tv_cut;// 剪切文字
	/**
	 * Path of the image being edited; replaced each time a child screen returns a new file, so the
	 * next edit starts from the last result.
	 */
	private String tempFilePath;
	int tv_color_y;// 黄色字体颜色
	int tv_color_w;// 白色字体颜色

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_picediter);
		getComments();
		// getExtras() is dereferenced directly, so the caller must supply an extras bundle.
		tempFilePath = getIntent().getExtras().getString("tempFilePath");
		Bitmap bmp = BitmapFactory.decodeFile(tempFilePath);
		// The first preview goes through compressImageByScale with 1200, while images returned
		// from child screens are shown as decoded.
		iv_pic.setImageBitmap(BitmapUtil.compressImageByScale(bmp, 1200));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Highlights the tapped tool before acting on it; ids other than roll and cut leave the
		// colours unchanged.
		changeICON_color(v);
		switch (v.getId()) {
		// 旋转
		case R.id.iv_roll:
			Intent toPicRotateIntent = new Intent(context, PictureRotateActivity.class);
			toPicRotateIntent.putExtra("tempFilePath", tempFilePath);
			startActivityForResult(toPicRotateIntent, TOPIC_ROTATE);
			break;
		// 裁剪
		case R.id.iv_cut:
			Intent toPicCutIntent = new Intent(context, PictureCutActivity.class);
			toPicCutIntent.putExtra("tempFilePath", tempFilePath);
			startActivityForResult(toPicCutIntent, TOPIC_CUT);
			break;
		// 取消
		case R.id.tv_menu_left:
			finish();
			break;
		// 完成
		case R.id.tv_save: {
			// Saves what is on screen rather than re-reading tempFilePath, so the output comes
			// from the displayed drawable.
			Drawable tempDraw = iv_pic.getDrawable();
			Bitmap tempBitmap = BitmapUtil.getBitmapFromDrawable(tempDraw);
			Intent intent = new Intent();
			// Output path is the temp directory plus the current time plus ".jpg", so each tap
			// writes a new file.
			String newPath = new StringBuilder(FileUtil.getTempFile().getAbsolutePath()).append(File.separator)
					.append(DateUtil.getCurrentTime()).append(".jpg").toString();
			BitmapUtil.saveBitmapToFile(tempBitmap, newPath);
			intent.putExtra("tempFilePath", newPath);
			// Result code 2 with the new path under "tempFilePath" for the calling screen.
			setResult(2, intent);
			finish();
		}
			break;
		}
	}

	private void changeICON_color(View view) {
		switch (view.getId()) {
		case R.id.iv_roll:
			setRollYellow();
			setCutWhite();
			break;
		case R.id.iv_cut:
			setRollWhite();
			setCutYellow();
			break;
		}
	}

	/**
	 * 裁剪和旋转后的图片返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that finishes without setResult returns RESULT_CANCELED (0), which matches no
		// case, so the image and path stay as they were; rotate returns 1 and crop returns 2.
		switch (resultCode) {
		// 旋转后回到原页面
		case 1:
			tempFilePath = data.getExtras().getString("tempFilePath");
			Bitmap bmpCut = BitmapFactory.decodeFile(tempFilePath);
			iv_pic.setImageBitmap(bmpCut);
			break;
		// 裁剪后回到原页面
		case 2:
			tempFilePath = data.getExtras().getString("tempFilePath");
			Bitmap bmpRotate = BitmapFactory.decodeFile(tempFilePath);
			iv_pic.setImageBitmap(bmpRotate);
			break;
		}
	}

	void setRollYellow() {
		iv_roll.setImageResource(R.drawable.roll_yellow);
		tv_roll.setTextColor(tv_color_y);
	}

	void setRollWhite() {
		iv_roll.setImageResource(R.drawable.roll_white);
		tv_roll.setTextColor(tv_color_w);
	}

	void setCutYellow() {
		iv_cut.setImageResource(R.drawable.cut_yellow);
		tv_cut.setTextColor(tv_color_y);
	}

	void setCutWhite() {
		iv_cut.setImageResource(R.drawable.cut_white);
		tv_cut.setTextColor(tv_color_w);
	}

	private void getComments() {
		tv_color_y = getResources().getColor(R.color.editPic_tv_yello);
		tv_color_w = getResources().getColor(R.color.editPic_tv_white);
		// Sets up the shared title bar: the left text cancels, the right text finishes, and both
		// side icons are hidden.
		View title_view = findViewById(R.id.view_picediterTitle);
		// 返回
		TextView lefTextView = (TextView) title_view.findViewById(R.id.tv_menu_left);
		lefTextView.setVisibility(View.VISIBLE);
		lefTextView.setText("\u53d6\u6d88");
		lefTextView.setOnClickListener(this);
		title_view.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
		// 标题编辑
		((TextView) title_view.findViewById(R.id.tv_title)).setText("\u7f16\u8f91");
		// 完成
		TextView righTextView = (TextView) title_view.findViewById(R.id.tv_save);
		righTextView.setVisibility(View.VISIBLE);
		righTextView.setText("\u5b8c\u6210");
		righTextView.setOnClickListener(this);
		title_view.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		// 要编辑的图片
		iv_pic = (ImageView) findViewById(R.id.iv_showPic);
		// 滤镜
		findViewById(R.id.iv_lj).setOnClickListener(this);
		// 透镜
		findViewById(R.id.iv_tz).setOnClickListener(this);
		// 修光
		findViewById(R.id.iv_xg).setOnClickListener(this);
		// 旋转
		findViewById(R.id.iv_roll).setOnClickListener(this);
		// 涂鸦
		findViewById(R.id.iv_paint).setOnClickListener(this);
		// 剪切
		findViewById(R.id.iv_cut).setOnClickListener(this);
		// Icon and label references used by the colour setters; changeICON_color needs these set
		// before any click arrives.
		iv_roll = (ImageView) findViewById(R.id.iv_roll);
		iv_cut = (ImageView) findViewById(R.id.iv_cut);
		tv_roll = (TextView) findViewById(R.id.tv_roll);
		tv_cut = (TextView) findViewById(R.id.tv_cut);
	}
}
