/*
 * Wraps one device camera in a static singleton. start opens the default camera and sets picture
 * size, preview size, NV21 format and frame rate; the other static methods then act on that open
 * camera. start must run before setListener, setPreview, getAngle, lockParam or unlockParam,
 * because they use helper.camera without a check. stop clears the preview callback and releases
 * the camera but keeps the helper object for the next start. The chosen preview size is stored in
 * ConfigManager.picSize.
 */
package com.lanlevan.camera;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanlevan.camera.config.ConfigManager;

import java.io.IOException;
import java.util.List;

import org.opencv.core.Size;

public class CameraHelper {
	private static CameraHelper helper;
	Camera camera;
	Camera.PreviewCallback del;

	private CameraHelper() {
	}

	private void initParam() {
		camera.setDisplayOrientation(90);

		Camera.Parameters param = camera.getParameters();

		Camera.Size s1 = null, s2 = null;
		// first 4:3 picture size taller than 400
		List<Camera.Size> sizes = param.getSupportedPictureSizes();
		// Takes the first 4:3 size over 400 tall in the order the list gives, not the largest. For
		// example, 640x480 matches because 640*3 = 1920 = 480*4 and 480 > 400.
		for (Camera.Size s : sizes) {
			if (s.width * 3 == s.height * 4 && s.height > 400) {
				s1 = s;
				break;
			}
		}
		if (s1 != null) {
			param.setPictureSize(s1.width, s1.height);
		}

		// smallest 4:3 preview size taller than 400
		sizes = param.getSupportedPreviewSizes();
		// Keeps the smallest area among 4:3 sizes over 400 tall, so 640x480 beats 1280x960. If no
		// size qualifies, the preview size and picSize are left unchanged.
		for (Camera.Size s : sizes) {
			if (s.width * 3 == s.height * 4 && s.height > 400) {
				if (s2 == null || s.width * s.height < s2.width * s2.height)
					s2 = s;
			}
		}
		if (s2 != null) {
			param.setPreviewSize(s2.width, s2.height);
			ConfigManager.picSize = new Size(s2.width, s2.height);
		}
		param.setPreviewFormat(ImageFormat.NV21);
		List<int[]> fps = param.getSupportedPreviewFpsRange();
		// Uses the first reported fps range and passes its lower bound as both min and max, which
		// fixes the rate at that value.
		int[] fp = fps.get(0);
		param.setPreviewFpsRange(fp[0], fp[0]);

		camera.setParameters(param);
		// Reads the parameters again after they are applied and writes them back with both locks
		// released, so a new session starts unlocked.
		_unlockParam();
	}

	/**
	 * Freezes auto white balance and auto exposure at their current values; _unlockParam reverses
	 * this.
	 */
	public void _lockParam() {
		Camera.Parameters param = camera.getParameters();
		param.setAutoWhiteBalanceLock(true);
		param.setAutoExposureLock(true);
		camera.setParameters(param);
	}

	public void _unlockParam() {
		Camera.Parameters param = camera.getParameters();
		param.setAutoWhiteBalanceLock(false);
		param.setAutoExposureLock(false);
		camera.setParameters(param);
	}

	public static void start() {
		if (helper == null)
			helper = new CameraHelper();
		helper.camera = Camera.open();
		helper.initParam();
	}

	public static void stop() {
		if (helper == null || helper.camera == null)
			return;
		// Runs before release because setListener calls setPreviewCallback on the still-open
		// camera.
		setListener(null);
		helper.camera.release();
		helper.camera = null;
	}

	public static void lockParam() {
		helper._lockParam();
	}

	public static void unlockParam() {
		helper._unlockParam();
	}

	public static void setListener(Camera.PreviewCallback del) {
		helper.del = del;
		helper.camera.setPreviewCallback(del);
	}

	/**
	 * Horizontal and vertical view angles as Camera.Parameters reports them, returned as x and y.
	 */
	public static PointF getAngle() {
		Camera.Parameters param = helper.camera.getParameters();
		float x = param.getHorizontalViewAngle();
		float y = param.getVerticalViewAngle();
		return new PointF(x, y);
	}

	/**
	 * A non-null holder attaches the surface and starts the preview, and null detaches it and
	 * stops it. An IOException from setPreviewDisplay is only logged.
	 */
	public static void setPreview(SurfaceHolder holder, int width, int height) {
		try {
			if (holder != null) {
				helper.camera.setPreviewDisplay(holder);
				helper.camera.startPreview();
			} else {
				helper.camera.setPreviewDisplay(null);
				helper.camera.stopPreview();
			}
		} catch (IOException e) {
			Log.e("setPreview", "preview error");
		}

	}
}
