/*
 * Full-screen viewer that decodes an image from the static data buffer with OpenCV and renders it
 * through PanoShowRenderer on a GLSurfaceView. A caller sets data before starting it and may pass
 * a "position" extra. Every exit returns RESULT_OK with a "position" extra for
 * LiGuangObjectListActivity: -1 for back or no data, and the received position only after delete
 * is chosen in the popup toggled by the more button.
 */
package com.lanlevan.main.ui.mine;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.camera.PanoShowRenderer;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

public class LiGuangPhotoActivity extends BaseActivity implements View.OnClickListener {

	private GLSurfaceView panoPlayer;
	private PanoShowRenderer renderer;
	private static final String THUMBNAIL = "THUMBNAIL";
	private View view_popdismiss;
	private RelativeLayout show_pop_rl;
	private TextView show_pop_del, show_pop_cancel;
	private ImageView show_back, show_more;
	/**
	 * Static handoff of the encoded image bytes; the launching intent carries only the position.
	 */
	public static byte[] data;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature must be set before setContentView, or
		// requestWindowFeature fails.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liguang_activity_photo);

		panoPlayer = (GLSurfaceView) findViewById(R.id.pano_player);

		show_pop_rl = (RelativeLayout) findViewById(R.id.show_pop_rl);
		show_pop_rl.setOnClickListener(this);

		view_popdismiss = findViewById(R.id.view_popdismiss);
		view_popdismiss.setOnClickListener(this);

		show_back = (ImageView) findViewById(R.id.show_back);
		show_more = (ImageView) findViewById(R.id.show_more);

		show_back.setOnClickListener(this);
		show_more.setOnClickListener(this);

		show_pop_del = (TextView) findViewById(R.id.show_pop_del);
		show_pop_cancel = (TextView) findViewById(R.id.show_pop_cancel);

		show_pop_del.setOnClickListener(this);
		show_pop_cancel.setOnClickListener(this);

		Intent intent = getIntent();

		if (data == null) {
			// The list screen reads "position" from the result, so -1 (nothing to delete) is sent.
			setResult(RESULT_OK, new Intent(this, LiGuangObjectListActivity.class).putExtra("position", -1));
			finish();
			return;
		}

		MatOfByte mob = new MatOfByte(this.data);

		// Decodes to a 3-channel colour Mat; an undecodable buffer gives an empty Mat, so the
		// region below becomes "0,0,0,0".
		Mat m = Imgcodecs.imdecode(mob, Imgcodecs.IMREAD_COLOR);

		// For a 4000x2000 image the region string is "0,0,4000,2000", covering the whole picture.
		renderer = new PanoShowRenderer(panoPlayer, m, "0,0," + m.cols() + "," + m.rows());
		panoPlayer.setRenderer(renderer);
		// Defaults to -1 when no extra was sent, so delete then reports the same as back.
		position = getIntent().getIntExtra("position", -1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key returns -1 like the back button, so the list receives nothing to
		// remove.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, LiGuangObjectListActivity.class);
			intent.putExtra("position", -1);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_popdismiss:
			view_popdismiss.setVisibility(View.GONE);
			show_pop_rl.setVisibility(View.GONE);
			break;
		case R.id.show_pop_cancel:
			view_popdismiss.setVisibility(View.GONE);
			show_pop_rl.setVisibility(View.GONE);
			break;
		case R.id.show_back:
			Intent intent0 = new Intent(this, LiGuangObjectListActivity.class);
			intent0.putExtra("position", -1);
			setResult(RESULT_OK, intent0);
			finish();
			break;
		case R.id.show_more:

			// Popup and dimming overlay are always shown or hidden together.
			if (show_pop_rl.getVisibility() == View.VISIBLE) {
				show_pop_rl.setVisibility(View.GONE);
				view_popdismiss.setVisibility(View.GONE);
			} else {
				show_pop_rl.setVisibility(View.VISIBLE);
				view_popdismiss.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.show_pop_del:
			Log.e("-----------------------", position + "");
			Intent intent = new Intent(this, LiGuangObjectListActivity.class);
			// The only branch that returns the real position; every other exit sends -1.
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
