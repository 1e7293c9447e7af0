/*
 * A RelativeLayout that builds a surface view driven by a PanoPlayer, places a GlassOverlayView of
 * the same size above it, and records whether the device is in landscape into GyroSensor. All
 * constructors and setRenderer go through setupRenderView. That method rebuilds the children and
 * keeps any renderer that already exists. onPause and onResume only forward to the registered
 * listener.
 */
package com.player.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.player.callback.GyroSensor;
import com.player.panorama.PanoPlayer;
import com.player.util.AppLog;

/**
 * Hosts the GL surface and a full-size overlay above it.
 */
public class PanoPlayerSurfaceView extends RelativeLayout
{
	/**
	 * Version last passed to setupRenderView; setRenderer reuses it when it rebuilds.
	 */
	protected int surfaceViewVersion;
	protected SurfaceView surfaceView;
	GlassOverlayView glassView;
	private PanoPlayer renderer;
	/**
	 * Set only by the default branch of setupRenderView. After a version-1 setup it keeps whatever
	 * value it had before, which is null on a fresh view.
	 */
	EglConfigChooser configChooser;
	GlEs2ContextFactory contextFactory;
	private LifecycleListener event;

	public PanoPlayerSurfaceView(Context context)
	{
		super(context);
		// Version 0 falls through to the default GLSurfaceView branch.
		setupRenderView(0);
	}

	public PanoPlayerSurfaceView(Context context, int surfaceViewVersion)
	{
		super(context);
		setupRenderView(surfaceViewVersion);
	}

	public PanoPlayerSurfaceView(Context context, AttributeSet ats)
	{
		super(context, ats);
		// The version attribute from the layout is used as the surface version. Only 1 selects the
		// capture surface.
		int version = 0;
		for (int i = 0; ats != null && i < ats.getAttributeCount(); i++)
		{
			// getAttributeIntValue returns 0 when the value is not an integer, which also selects
			// the default branch.
			if ("version".equals(ats.getAttributeName(i))) version = ats.getAttributeIntValue(i, 0);
		}
		setupRenderView(version);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		AppLog.info("orientation","orientation" + newConfig.orientation);
	}

	/**
	 * The layout itself holds the children, so it is returned directly.
	 */
	public RelativeLayout getHotLayout()
	{
		return this;
	}

	public SurfaceView getGLSurfaceView()
	{
		return surfaceView;
	}

	public PanoPlayer getRender()
	{
		return renderer;
	}

	/**
	 * Draws with the given player instead of the one the view made for itself: the surface is
	 * built again around it.
	 */
	public void setRenderer(PanoPlayer renderer)
	{
		this.renderer = renderer;
		setupRenderView(surfaceViewVersion);
	}

	/**
	 * Clears existing children first, so calling this again replaces the surface and overlay
	 * instead of stacking them. A renderer is made only when the view has none yet.
	 */
	private void setupRenderView(int surfaceViewVersion)
	{
		removeAllViews();
		this.surfaceViewVersion = surfaceViewVersion;
		// Created with this view and its context on the first setup. Later setups reuse it,
		// including one supplied by setRenderer.
		if (renderer == null) renderer = new PanoPlayer(this, getContext());
		switch(surfaceViewVersion)
		{
			case 1:
				CaptureGlSurfaceView surfaceView1 = new CaptureGlSurfaceView(getContext());
				surfaceView1.setRenderer(renderer);
				surfaceView = surfaceView1;
				break;
			default:
				GLSurfaceView surfaceView2 = new DTGlSurfaceView(getContext());
				// Keeps the EGL context across pauses, so GL resources need not be rebuilt on
				// resume.
				surfaceView2.setPreserveEGLContextOnPause(true);
				// The custom context factory set below also requests version 2 on its own.
				surfaceView2.setEGLContextClientVersion(2);
				contextFactory = new GlEs2ContextFactory();
				surfaceView2.setEGLContextFactory(contextFactory);
				// Exact R5G6B5 with no alpha. A requested depth and stencil of 0 accept any
				// config.
				configChooser = new EglConfigChooser(5, 6, 5, 0, 0, 0);
				surfaceView2.setEGLConfigChooser(configChooser);
				surfaceView2.setRenderer(renderer);
				surfaceView = surfaceView2;
				break;
		}
		RelativeLayout.LayoutParams glcontentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The surface is added before the overlay, so the overlay is drawn on top of it.
		addView(surfaceView, glcontentParam);
		glassView = new GlassOverlayView(getContext());
		RelativeLayout.LayoutParams glassParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(glassView, glassParam);
		// A static flag, refreshed only on setup. onConfigurationChanged only logs and does not
		// update it.
		GyroSensor.isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public EglConfigChooser getConfigChooser()
	{
		return configChooser;
	}

	public GlEs2ContextFactory getContextFactory()
	{
		return contextFactory;
	}

	public void setGLSurfaceViewEvent(LifecycleListener event)
	{
		this.event = event;
	}

	/**
	 * Calls only the listener; the surface view's own onPause is not invoked here.
	 */
	public void onPause()
	{
		if(event != null)
		{
			event.onPaused();
		}
	}

	public void onResume()
	{
		if(event != null)
		{
			event.onResumed();
		}
	}

	public SurfaceHolder getHolder()
	{
		// surfaceView is set by every constructor through setupRenderView, so it is non-null here.
		return surfaceView.getHolder();
	}

	public interface LifecycleListener
	{
		public void onPaused();

		public void onResumed();
	}


}
