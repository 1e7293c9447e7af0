/*
 * Callback for work that runs with a GL10 handle passed in.
 */
package com.lanlevan.camera;

import javax.microedition.khronos.opengles.GL10;

public interface IGLEvent {
	public void run(GL10 gl);
}
