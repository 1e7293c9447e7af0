/*
 * Computes the shared projection state that the GL models read. This covers a wide display
 * projection and a narrower image projection built from the camera angle with a 0.75 aspect. It
 * also covers the screen rectangle the camera frame covers and that rectangle's four window-space
 * corners. init must run before any model reads viewM, projMatrix, imgProjMatrix or winPs, because
 * they stay null until then.
 */
package com.lanlevan.camera.config;

import android.graphics.PointF;
import android.opengl.GLU;
import android.opengl.Matrix;

import org.opencv.core.Size;

public class ConfigManager {
	public static final Size TARGETSIZE = new Size(5120, 2560);
	public static final Size TEXTURESIZE = new Size(256, 256);
	public static final Size DETECTSIZE = new Size(120, 160);
	
	public static Size viewSize;
	public static Size picSize;
	public static Size camViewSize;
	public static int[] viewM;
	public static float DeviceAngle;
	public static float[] projMatrix;
	public static float[] imgProjMatrix;
	
	public static PointF[] winPs = new PointF[4];
	/**
	 * Pitch presets in radians, from about pi/2 down to about -pi/2; models pick them by index.
	 */
	public static float[] pitches = new float[]{1.57079632679490F, 1, 0.5f, 0, -0.5f, -1, -1.57079632679490F};
	
	public static void init(int w, int h, PointF angleXZ){
		viewM = new int[]{0, 0, w, h};
		DeviceAngle = DeviceConfig.getCamAngle(angleXZ.x);
		// The display field of view is 1.7 times the camera angle, so the camera frame fills only
		// a centred part of the screen.
		float fovy=DeviceAngle*1.7f;
		viewSize = new Size(w, h);
		float ratio = (float) w / h;
		projMatrix = new float[16];
		Matrix.perspectiveM(projMatrix, 0, fovy, ratio, 1, 10);
		float dz = 1.0f;
		float dY = (float) (dz * Math.tan(Math.toRadians(DeviceAngle / 2)));
		float dX = 0.75f * dY;
		float[] win = new float[3]; 
		float[] modelM = new float[16];
		Matrix.setIdentityM(modelM, 0);
		// Projects the bottom-left corner of the camera frustum at depth 1 (half-width 0.75 of
		// half-height) through the wider projection. The margin between that point and the screen
		// edge, taken on both sides, leaves camViewSize.
		GLU.gluProject(-dX, -dY, -dz, modelM, 0, projMatrix, 0, viewM, 0, win, 0);
		camViewSize = new Size((int) (viewM[2] - 2 * win[0]), (int) (viewM[3] - 2 * win[1]));
		
		imgProjMatrix = new float[16];
		Matrix.perspectiveM(imgProjMatrix, 0, DeviceAngle, 0.75f, 1, 10);
		
		// Window-space corners around the view centre in the order (min x, min y), (max x, min y),
		// (max x, max y), (min x, max y); GLPhoto relies on this order.
		winPs[0] = new PointF((float)(viewM[2] - camViewSize.width)/2, (float)(viewM[3] - camViewSize.height)/2);
		winPs[1] = new PointF((float)(viewM[2] + camViewSize.width)/2, (float)(viewM[3] - camViewSize.height)/2);
		winPs[2] = new PointF((float)(viewM[2] + camViewSize.width)/2, (float)(viewM[3] + camViewSize.height)/2);
		winPs[3] = new PointF((float)(viewM[2] - camViewSize.width)/2, (float)(viewM[3] + camViewSize.height)/2);
	}
	
	/**
	 * Gives 15, 10, 6 and 1 for indices 0 to 3, and 0 for every other index, including the lower
	 * pitches 4 to 6.
	 */
	public static int getPointCount(int pitchIndex){
		int pointCount = 0;
		switch(pitchIndex){
		case 0:
			pointCount = 15;
			break;
		case 1:
			pointCount = 10;
			break;
		case 2:
			pointCount = 6;
			break;
		case 3:
			pointCount = 1;
			break;
		}
		return pointCount;
	}
}
