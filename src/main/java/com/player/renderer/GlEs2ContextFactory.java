/*
 * Creates and destroys OpenGL ES 2 contexts through EGL10 for GLSurfaceView. Any pending EGL
 * errors are logged before and after context creation.
 */
package com.player.renderer;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GlEs2ContextFactory implements GLSurfaceView.EGLContextFactory
{
	private static int clientVersionAttrib = EGL14.EGL_CONTEXT_CLIENT_VERSION;

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
	{
		Log.e("ContextFactory", "creating OpenGL ES 2.0 context");
		// Reads off errors left by earlier calls, so the "After" check reports only errors from
		// eglCreateContext.
		checkEglError("Before eglCreateContext", egl);

		// Requests client version 2, with the list ending in EGL_NONE.
		int[] attrib_list = {clientVersionAttrib, 2, EGL10.EGL_NONE};
		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
		checkEglError("After eglCreateContext", egl);

		return context;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		egl.eglDestroyContext(display, context);
	}

	private void checkEglError(String prompt, EGL10 egl)
	{
		int error = 0;
		// Each eglGetError call returns and clears one pending error. The loop logs each one in
		// hex until EGL_SUCCESS comes back.
		while((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
		{
			String logMsg = String.format("%s: EGL error: 0x%x", prompt, error);
			Log.e("ContextFactory", logMsg);
		}
	}
}
