/*
 * Runs the panorama capture screen: a GLSurfaceView drawn by PanoRenderer, with cancel, confirm
 * and undo buttons. The camera and sensors are started in onResume under a screen-dim wake lock
 * and stopped in onPause, which also releases that lock. When a preview surface is registered, its
 * callbacks hand the surface and its size to CameraHelper, and pass null with zero size when the
 * surface goes away. Undo and confirm are forwarded to the renderer, and cancel closes the
 * activity.
 */
package com.lanlevan.main.ui.takephoto;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.camera.CameraHelper;
import com.lanlevan.camera.PanoRenderer;
import com.lanlevan.camera.config.ConfigManager;
import com.lanlevan.camera.sensor.SensorHelper;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;

public class CameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	GLSurfaceView glView;
	PanoRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		glView = (GLSurfaceView) findViewById(R.id.glView);
		renderer = new PanoRenderer(this);
		glView.setRenderer(renderer);

		
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_undo).setOnClickListener(this);
	}

	/**
	 * Null until the first onResume. After that it is replaced on each resume and released on each
	 * pause.
	 */
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onPause() {
		super.onPause();
		// Sensors and camera are stopped here and restarted in onResume, so they run only while
		// the activity is in the foreground.
		SensorHelper.stop();
		CameraHelper.stop();
		if (wakeLock != null) {
			wakeLock.release();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-dim lock keeps the display on, dimmed, while shooting.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"Detu");
		wakeLock.acquire();

		CameraHelper.start();// 打开相机
		SensorHelper.start(this);// 打开传感器

	}

	SurfaceView sv;

	// 添加预览视图，叠加摄像头数据、添加边框
	private void addPreviewView() {
		// 摄像头数据显示窗口
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_parent);
		sv = new SurfaceView(this);
		rl.addView(sv);
		sv.setZOrderOnTop(true);

		// The camera surface is sized 1x1 and placed at the first point in ConfigManager.winPs.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
		lp.leftMargin = (int) ConfigManager.winPs[0].x;
		lp.topMargin = (int) ConfigManager.winPs[0].y;
		sv.setLayoutParams(lp);

		SurfaceHolder mSurfaceHolder = sv.getHolder();
		mSurfaceHolder.addCallback(this);

		// 边框
		RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(
				(int) ConfigManager.camViewSize.width + 2,
				(int) ConfigManager.camViewSize.height + 2);
		// The frame image is two pixels wider and taller than camViewSize and shifted up and left
		// by one, so it leaves a one-pixel border around the preview at winPs[0].
		imglp.leftMargin = (int) ConfigManager.winPs[0].x-1;
		imglp.topMargin = (int) ConfigManager.winPs[0].y-1;

		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.bg_camera_preview);
		iv.setLayoutParams(imglp);
		rl.addView(iv);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// Each size change passes the surface and its new dimensions to CameraHelper.
			CameraHelper.setPreview(holder, width, height);
		} catch (Exception e) {

		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		try {
			// A null holder with zero size detaches the camera preview from a surface that is
			// being destroyed.
			CameraHelper.setPreview(null, 0, 0);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onClick(View v) {
		// Undo and OK are forwarded to the renderer, while cancel only closes this activity.
		if(v.getId()==R.id.bt_undo){
			renderer.undo();
		}else if(v.getId() == R.id.bt_ok){
			renderer.finish();
		}else if(v.getId() == R.id.bt_cancel){
			finish();
		}
	}



}
