/*
 * Static vector and rotation helpers in radians, working on 3-element direction vectors and
 * 16-element column-major OpenGL matrices. GLGesture builds its model matrix with euler2Matrix,
 * and GuidePoint measures angles between directions with calDeg.
 */
package com.lanlevan.camera;

import android.opengl.Matrix;
import android.util.FloatMath;

public class MathFun {

	/**
	 * Returns [yaw, pitch]. acos gives yaw in [0, π], and it is mirrored into (π, 2π) when z < 0.
	 * For example, (0, 0, -1) gives xz = 1, acos(0) = π/2, then 3π/2.
	 */
	public static float[] point3DToDeg(float[] inP) {
		float xz = FloatMath.sqrt(inP[2] * inP[2] + inP[0] * inP[0]);
		float[] outP = new float[2];
		outP[0] = (float) Math.acos(inP[0] / xz);// yaw
		if (inP[2] < 0) {
			outP[0] = (float) (Math.PI * 2) - outP[0];
		}
		outP[1] = (float) Math.atan(inP[1] / xz);
		return outP;
	}

	public static float[] getVectorByMatrix(float[] matrix) {
		float[] inv = inv(matrix);
		float[] outP = transform(new float[] { 0, 0, -1 }, inv);
		return outP;
	}

	public static float[] inv(float[] m) {
		float[] inv = new float[16];
		Matrix.invertM(inv, 0, m, 0);
		return inv;
	}

	/**
	 * Inverse of point3DToDeg: yaw 0 and pitch 0 give (1, 0, 0).
	 */
	public static float[] degToPoint3D(float[] inP) {
		float[] outP = new float[3];
		float xz = FloatMath.cos(inP[1]);
		outP[1] = FloatMath.sin(inP[1]);
		outP[0] = FloatMath.cos(inP[0]) * xz;
		outP[2] = FloatMath.sin(inP[0]) * xz;

		return outP;
	}

	/**
	 * Applies only the upper-left 3x3 of a column-major matrix, so translation is ignored.
	 */
	public static float[] transform(float[] p, float[] m) {
		float[] outP = new float[3];
		outP[0] = m[0] * p[0] + m[4] * p[1] + m[8] * p[2];
		outP[1] = m[1] * p[0] + m[5] * p[1] + m[9] * p[2];
		outP[2] = m[2] * p[0] + m[6] * p[1] + m[10] * p[2];
		return outP;
	}

	/**
	 * Dot product of unit vectors; the clamp keeps acos defined when rounding pushes the value
	 * past ±1.
	 */
	public static float calDeg(float[] p1, float[] p2) {
		float alpha;
		float val = p1[0] * p2[0] + p1[1] * p2[1] + p1[2] * p2[2];

		val = Math.min(1, val);
		val = Math.max(-1, val);
		alpha = (float) Math.acos(val);

		return alpha;
	}

	/**
	 * camera[2] is yaw and camera[1] is pitch, as GLGesture passes {0, pitch, yaw}; camera[0]
	 * feeds the sb/cb pair.
	 */
	public static float[] euler2Matrix(float[] camera) {
		float sh = (float) Math.sin(camera[2]);
		float ch = (float) Math.cos(camera[2]);
		float sp = (float) Math.sin(camera[1]);
		float cp = (float) Math.cos(camera[1]);
		float sb = (float) Math.sin(camera[0]);
		float cb = (float) Math.cos(camera[0]);
		float[] matrix = new float[16];
		matrix[0] = ch * cb + sh * sp * sb;
		matrix[1] = -ch * sb + sh * sp * cb;
		matrix[2] = sh * cp;

		matrix[4] = sb * cp;
		matrix[5] = cb * cp;
		matrix[6] = -sp;

		matrix[8] = -sh * cb + ch * sp * sb;
		matrix[9] = sb * sh + ch * sp * cb;
		matrix[10] = ch * cp;

		matrix[15] = 1;
		return matrix;
	}

	public static float[] getEulerByMatrix(float[] m) {
		float[] camera = new float[3];

		// Reverses euler2Matrix: m[6] equals -sin pitch, and the other terms are divided by cos
		// pitch. The signs of the sines pick the quadrant that acos cannot.
		camera[1] = (float) Math.asin(-m[6]);
		float cp = (float) Math.cos(camera[1]);
		float ch = m[10] / cp;
		float sh = m[2] / cp;
		float cb = m[5] / cp;
		float sb = m[4] / cp;
		ch = Math.max(Math.min(1, ch), -1);
		cb = Math.max(Math.min(1, cb), -1);
		camera[2] = (float) Math.acos(ch);
		if (sh < 0)
			camera[2] = -camera[2];
		camera[0] = (float) Math.acos(cb);
		if (sb < 0)
			camera[0] = -camera[0];
		return camera;
	}

}
