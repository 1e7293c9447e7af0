/*
 * Wraps one shared SensorReader behind static methods: start creates it if needed, starts it with
 * the given Context, calls enableEkf(true) and sets the heading to 0, and stop halts it. Each
 * reader call is guarded by a null check, so calls made before start return defaults instead of
 * failing: a heading of 0, a speed of 0, a null Euler array or an all-zero matrix. getEuler and
 * getCurMatrix rearrange the filter's 16-value output in the same way before using it.
 */
package com.lanlevan.camera.sensor;

import android.content.Context;
import android.util.FloatMath;

import com.lanlevan.camera.MathFun;
import com.google.android.apps.lightcycle.sensor.SensorReader;

public class SensorHelper {

	/**
	 * Private, so the class is used only through its static members.
	 */
	private SensorHelper(Context context) {

	}

	/**
	 * Null until the first start call; every static method reads it, and later start calls reuse
	 * it instead of creating a new one.
	 */
	static SensorReader reader;

	public static SensorReader GetSensorReader() {
		return reader;
	}

	public static void start(Context context) {
		if (reader == null) {
			reader = new SensorReader();
		}
		// A repeated start call restarts the same reader and again sets the heading to 0, so the
		// zero direction is reset each time.
		reader.start(context);
		reader.enableEkf(true);
		setHeadingDegrees(0);
	}

	/**
	 * 设置传感器归零位置；
	 * 
	 * @param heding
	 *            ：单位为度；
	 */
	public static void setHeadingDegrees(float heding) {
		if (reader != null)
			reader.setHeadingDegrees(heding);
	}

	public static float getHeadingDegrees() {
		if (reader != null)
			return (float) reader.getHeadingDegrees();
		return 0;
	}

	public static float[] getEuler() {
		float[] euler = null;
		if (reader != null) {
			float[] temp = new float[16];
			float[] rotationMatrix = reader.getFilterOutput();
			// In each group of four values the second moves to first, the negated first moves to
			// second and the last two are copied, e.g. [a, b, c, d] becomes [b, -a, c, d].
			temp[0] = rotationMatrix[1];
			temp[1] = -rotationMatrix[0];
			temp[2] = rotationMatrix[2];
			temp[3] = rotationMatrix[3];

			temp[4] = rotationMatrix[5];
			temp[5] = -rotationMatrix[4];
			temp[6] = rotationMatrix[6];
			temp[7] = rotationMatrix[7];

			temp[8] = rotationMatrix[9];
			temp[9] = -rotationMatrix[8];
			temp[10] = rotationMatrix[10];
			temp[11] = rotationMatrix[11];

			temp[12] = rotationMatrix[13];
			temp[13] = -rotationMatrix[12];
			temp[14] = rotationMatrix[14];
			temp[15] = rotationMatrix[15];

			euler = MathFun.getEulerByMatrix(temp);
		}

		return euler;
	}

	public static void stop() {
		if (reader != null)
			reader.stop();
	}

	public static float getSpeed() {
		float result = 0;
		if (reader != null) {
			float[] temp = reader.getAndResetGyroData();
			// Length of the three gyro components, e.g. (3, 4, 0) gives 5; the array from
			// getAndResetGyroData must hold at least three values.
			result = FloatMath.sqrt(temp[0] * temp[0] + temp[1] * temp[1] + temp[2]
					* temp[2]);
		}
		return result;
	}

	public static float[] getCurMatrix() {
		// Created before the null check, so before start the caller gets sixteen zeros, whereas
		// getEuler returns null.
		float[] temp = new float[16];
		if (reader != null) {
			float[] rotationMatrix = reader.getFilterOutput();
			temp[0] = rotationMatrix[1];
			temp[1] = -rotationMatrix[0];
			temp[2] = rotationMatrix[2];
			temp[3] = rotationMatrix[3];

			temp[4] = rotationMatrix[5];
			temp[5] = -rotationMatrix[4];
			temp[6] = rotationMatrix[6];
			temp[7] = rotationMatrix[7];

			temp[8] = rotationMatrix[9];
			temp[9] = -rotationMatrix[8];
			temp[10] = rotationMatrix[10];
			temp[11] = rotationMatrix[11];

			temp[12] = rotationMatrix[13];
			temp[13] = -rotationMatrix[12];
			temp[14] = rotationMatrix[14];
			temp[15] = rotationMatrix[15];
		}

		return temp;
	}
}
