/*
 * A full-size view that sets up a red, anti-aliased fill paint and an empty path. It draws only
 * what the base View draws.
 */
package com.player.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class GlassOverlayView extends View
{
	Path path;
	int color = Color.RED;
	Paint paint = new Paint();

	public GlassOverlayView(Context context)
	{
		super(context);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(color);
		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

}
