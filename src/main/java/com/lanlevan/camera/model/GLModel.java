package com.lanlevan.camera.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the capture screen's GL 1.x models (floor grid, guide point, photo quads, sphere): each
 * draws itself with the vertex arrays it built through bufferUtil.
 */
public abstract class GLModel {

	public abstract void draw(GL10 gl);

	/**
	 * The values in a direct buffer in native byte order, as glVertexPointer and
	 * glTexCoordPointer read it, positioned at 0.
	 */
	public static FloatBuffer bufferUtil(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
