package com.player.renderer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.util.Log;

/**
 * Creates EGL14 contexts that request client version 3. The last one created is kept for
 * getContext.
 */
public class Egl14ContextFactory implements DetuGLSurfaceView.EglContextFactory
{
	private EGLContext context;
	private int clientVersionAttrib = 0x3098;

	public Egl14ContextFactory()
	{
	}

	@Override
	public EGLContext createContext(EGLDisplay paramEGLDisplay, EGLConfig paramEGLConfig)
	{
		int[] arrayOfInt = {this.clientVersionAttrib, 3, EGL14.EGL_NONE};
		this.context = EGL14.eglCreateContext(paramEGLDisplay, paramEGLConfig, EGL14.EGL_NO_CONTEXT, arrayOfInt, 0);

		return this.context;
	}

	@Override
	public void destroyContext(EGLDisplay paramEGLDisplay, EGLContext paramEGLContext)
	{
		// A failure is only logged. getContext still returns the last created context.
		if(!EGL14.eglDestroyContext(paramEGLDisplay, paramEGLContext))
		{
			Log.e("DefaultContextFactory", "display:" + paramEGLDisplay + " context: " + paramEGLContext);
		}
	}

	public EGLContext getContext()
	{
		return this.context;
	}

}
