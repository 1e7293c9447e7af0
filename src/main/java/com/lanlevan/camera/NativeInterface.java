/*
 * Loads the OpenCV, nonfree and native JNI libraries and declares the native image routines. init
 * must run before any native method is called.
 */
package com.lanlevan.camera;

public class NativeInterface {
	public static void init(){
		System.loadLibrary("opencv_java");
		System.loadLibrary("nonfree");
		System.loadLibrary("native");
	}
	public static native int[] getMaxRect(long nativeObj);

	public static native void drawTo(long srcImg,long dstImg,float[] assistMatrix);
	public static native void adjustPhoto(long srcImg,long adFile,float yaw,float pitch,float roll);
	public static native void puzzleDrawTo(long src, long dst, long mask,long temp,float[] vcmh,int[] rect,int copy);

	public static native void test();

}
