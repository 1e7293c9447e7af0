/*
 * Creates OpenGL ES 3 contexts through EGL14 for the DetuGLSurfaceView and destroys them again.
 * The last created context is kept for getContext, and a failed destroy is logged.
 */
package com.player.renderer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.util.Log;

public class Egl14ContextFactory implements DetuGLSurfaceView.EglContextFactory
{
	/**
	 * Last context returned by createContext. destroyContext does not clear it, so getContext
	 * still returns it afterwards.
	 */
	private EGLContext context;
	private int clientVersionAttrib = EGL14.EGL_CONTEXT_CLIENT_VERSION;

	public Egl14ContextFactory()
	{
	}

	@Override
	public EGLContext createContext(EGLDisplay display, EGLConfig config)
	{
		// The key/value list ends with EGL_NONE and asks for client version 3.
		int[] attributes = {this.clientVersionAttrib, 3, EGL14.EGL_NONE};
		// EGL_NO_CONTEXT means the new context shares no objects with another context.
		this.context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attributes, 0);

		return this.context;
	}

	@Override
	public void destroyContext(EGLDisplay display, EGLContext context)
	{
		if(!EGL14.eglDestroyContext(display, context))
		{
			Log.e("DefaultContextFactory", "display:" + display + " context: " + context);
		}
	}

	public EGLContext getContext()
	{
		return this.context;
	}

}
