/*
 * Picks an EGL config in three steps. eglChooseConfig is called once to count the configs that
 * match a broad spec. It is called again to fetch them. findMatchingConfig then keeps the first
 * config whose red, green, blue and alpha sizes equal the requested ones exactly and whose depth
 * and stencil are at least the requested sizes. All attribute reads go through one shared
 * one-element buffer. The logging helpers print every attribute of each config at warn level.
 */
package com.player.renderer;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * 是否开启日志.
	 */
	private final boolean logEnabled;
	private String tag;
	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	protected int alphaSize;
	protected int depthSize;
	protected int stencilSize;
	/**
	 * Static, so every instance asks for ES2-renderable configs.
	 */
	private static int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
	/**
	 * Out-parameter for eglGetConfigAttrib, reused by every getConfigAttrib call on this instance.
	 */
	private int[] valueBuffer;
	private int[] configSpec;

	public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
	{
		this.logEnabled = false;
		this.tag = "ConfigChooser";
		this.valueBuffer = new int[1];
		// EGL treats these sizes as minimums, so any config with at least 4 bits per colour
		// passes. The sizes passed to the constructor are applied only later, in
		// findMatchingConfig.
		this.configSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, renderableType, EGL10.EGL_NONE};

		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}

	/**
	 * Chooses an EGL config matching the requested sizes.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{

		int[] arrayOfInt1 = new int[1];
		// A null array with size 0 makes EGL write only the number of matching configs into
		// arrayOfInt1[0].
		egl.eglChooseConfig(display, configSpec, null, 0, arrayOfInt1);

		int i = arrayOfInt1[0];

		// No config meets even the 4-bit spec, so the chooser gives up with an exception.
		if(i <= 0)
		{
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] arrayOfEGLConfig = new EGLConfig[i];
		// The second call fills the array, which is sized by the count from the first call.
		egl.eglChooseConfig(display, configSpec, arrayOfEGLConfig, i, arrayOfInt1);

		// May return null when none of the configs fits exactly.
		return findMatchingConfig(egl, display, arrayOfEGLConfig);
	}

	/**
	 * Choose a configuration with exactly the specified r,g,b,a sizes,
	 * and at least the specified depth and stencil sizes.
	 */
	public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
	{
		// Configs are tried in the order EGL returned them, and the first fit wins. For example,
		// with sizes 5,6,5,0,0,0 an R8G8B8A8 config fails because 8 != 5, while R5G6B5 with depth
		// 16 passes because 16 >= 0.
		for(EGLConfig config : configs)
		{
			// A failed query yields 0, which passes only when the requested depth or stencil size
			// is 0.
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if(d >= depthSize && s >= stencilSize)
			{
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
				if(r == redSize && g == greenSize && b == blueSize && a == alphaSize)
				{
					return config;
				}
			}
		}

		return null;
	}

	/**
	 * 获取到config的attribute
	 */
	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
	{

		// On success EGL writes the value into valueBuffer[0]; otherwise defaultValue is returned.
		if(egl.eglGetConfigAttrib(display, config, attribute, valueBuffer))
		{
			return valueBuffer[0];
		}
		return defaultValue;
	}

	/***
	 * 打印输出所有config
	 */
	private void logConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
	{
		int count = configs.length;
		Log.w(this.tag, String.format("%d configurations", new Object[]{Integer.valueOf(count)}));

		for(int index = 0; index < count; ++index)
		{
			Log.w(this.tag, String.format("Configuration %d:\n", new Object[]{Integer.valueOf(index)}));
			this.logConfigAttribs(egl, display, configs[index]);
		}

	}

	private void logConfigAttribs(EGL10 egl, EGLDisplay display, EGLConfig config)
	{
		// Parallel to names: the entry at each index is logged under the name at the same index.
		// Both arrays must keep the same order and length.
		int[] attributes = new int[]{EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS, EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE, 12336, EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE, EGL14.EGL_BIND_TO_TEXTURE_RGB, EGL14.EGL_BIND_TO_TEXTURE_RGBA, EGL14.EGL_MIN_SWAP_INTERVAL, EGL14.EGL_MAX_SWAP_INTERVAL, EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE, EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_CONFORMANT};
		String[] names = new String[]{"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT"};
		int[] value = new int[1];

		for(int index = 0; index < attributes.length; ++index)
		{
			int attribute = attributes[index];
			String name = names[index];
			// If the query succeeds, the attribute is logged. If it fails, the attribute is
			// skipped and all pending errors are read off, so none is left for a later eglGetError
			// check.
			if(egl.eglGetConfigAttrib(display, config, attribute, value))
			{
				Log.w(this.tag, String.format("  %s: %d\n", new Object[]{name, Integer.valueOf(value[0])}));
			}
			else
			{
				// drain pending EGL errors
				while(egl.eglGetError() != 12288)
				{
					;
				}
			}
		}
	}
}
