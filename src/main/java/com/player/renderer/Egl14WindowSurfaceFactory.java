/*
 * Creates EGL14 window surfaces for the DetuGLSurfaceView. createWindowSurface stores the display
 * and config, and createSurface reuses them to wrap an Android Surface in a second, cached EGL
 * surface. destroySurface tears down both surfaces together, so each call pairs one window surface
 * with at most one cached surface.
 */
package com.player.renderer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

public class Egl14WindowSurfaceFactory implements DetuGLSurfaceView.EglSurfaceFactory
{
	private EGLConfig config;
	private EGLDisplay display;
	/**
	 * Cached surface from createSurface. It stays null until the first call and is reset by
	 * destroySurface.
	 */
	private EGLSurface surfaceFromSurface;
	private EGLSurface windowSurface;

	public Egl14WindowSurfaceFactory()
	{
	}

	@Override
	public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow)
	{

		// An attribute list that holds only EGL_NONE gives the surface default attributes.
		int[] attributes = {EGL14.EGL_NONE};
		// Stored so createSurface builds its surface on the same display and config. Both stay
		// null until this method runs.
		this.display = display;
		this.config = config;

		this.windowSurface = EGL14.eglCreateWindowSurface(display, config, nativeWindow, attributes, 0);

		return this.windowSurface;
	}

	/**
	 * Must be called after createWindowSurface. Only the first call since the last destroySurface
	 * creates a surface; later calls return that one and ignore their argument.
	 */
	public EGLSurface createSurface(Surface surface)
	{
		int[] attributes = {EGL14.EGL_NONE};
		if(surfaceFromSurface == null)
		{
			surfaceFromSurface = EGL14.eglCreateWindowSurface(this.display, this.config, surface, attributes, 0);
		}
		return surfaceFromSurface;
	}

	@Override
	public void destroySurface(EGLDisplay display, EGLSurface surface)
	{
		EGL14.eglDestroySurface(display, surface);
		// The cached surface is destroyed here as well, and the field is nulled so the next
		// createSurface makes a new one.
		if(surfaceFromSurface != null)
		{
			EGL14.eglDestroySurface(display, surfaceFromSurface);
			surfaceFromSurface = null;
		}
	}

	public EGLDisplay getDisplay()
	{
		return this.display;
	}

	public EGLSurface getWindowSurface()
	{
		return this.windowSurface;
	}
}
