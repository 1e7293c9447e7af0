/*
 * Draws a hotspot as a textured shape in the GL scene. createAction reads path and type from
 * hotspot.json and turns hotspot.locData ("x,y|x,y|...") angle pairs into 3D points stored in
 * positionBuffer. For "img", the bitmap is loaded through ImageLoaderHelper, and onLoaded queues a
 * TextureUpdate on player.pendingTasks that uploads it into renderer; onEyeChanged then draws the
 * points as a textured triangle strip. For "video", an IjkMediaPlayerPlane is created, and release
 * destroys it.
 */
package com.player.view.hotview;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.callback.AngleUtil;
import com.player.callback.IjkMediaPlayerPlane;
import com.player.data.model.HotspotInfo;
import com.player.panorama.GLRenderer;
import com.player.panorama.PanoPlayer;
import com.player.hotspot.view.HotspotView;
import com.player.util.ImageLoadCallback;
import com.player.util.ImageLoaderHelper;
import com.player.util.ParseUtils;
import com.player.util.TextureUploader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoView extends HotspotView implements ImageLoadCallback {
	private static final String TAG = VideoView.class.getSimpleName();

	IjkMediaPlayerPlane plane;
	TextureUploader renderer;
	FloatBuffer texCoordBuffer;
	FloatBuffer positionBuffer;
	Bitmap bitmap = null;

	/**
	 * The number of '|'-separated points, which is also the vertex count passed to glDrawArrays.
	 */
	int pointCount;
	float[] angles;

	boolean loaded;

	String path;
	String type;

	public VideoView(PanoPlayer player, HotspotInfo hotspot) {
		this(player, hotspot, null);
	}

	public VideoView(PanoPlayer player, HotspotInfo hotspot, String path) {
		super(player, hotspot,path);
	}


	@Override
	protected void createAction() {
		super.createAction();

		renderer = new TextureUploader();

		String json = hotspot.json;

		//动作配置信息
		try {
			JSONObject object = new JSONObject(json);

			//图片路径
			if(object.has("path")){
				String path = object.getString("path");
				this.path = path;
			}
			if(object.has("type")){
				type = object.getString("type");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String pointsStr = hotspot.locData;

		// Return if points don't make sense
		if (TextUtils.isEmpty(pointsStr)
				|| !pointsStr.contains("|"))
		{
			Log.e(TAG, "String " + pointsStr + " does not contain |");
			return;
		}

		// Process points
		String[] split = pointsStr.split("\\|");
		pointCount = split.length;
		float[] points = new float[pointCount * 3];

		// A coordinate that throws ParseException stays 0, and the point is still stored.
		for (int i = 0; i < pointCount; i++)
		{
			// Process each point
			String[] coords = split[i].split(",");
			float x = 0;
			float y = 0;
			try {
				x = ParseUtils.parseAngle(coords[0]);
				y = ParseUtils.parseAngle(coords[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Convert spherical coords to cartesian
			float[] cartesian = AngleUtil.toCartesian(new float[] {
					(float) (Math.toRadians(x) + Math.PI / 2),
					(float) Math.toRadians(y) });

			// Store cartesian coords
			points[i * 3] = cartesian[0];
			points[i * 3 + 1] = cartesian[1];
			points[i * 3 + 2] = cartesian[2];
		}

		// Create float buffer
		angles = points;

		this.positionBuffer = VideoView.createFloatBuffer(this.angles);

		setupInteraction();

		// Only "video" and "img" load anything; a missing type loads nothing.
		if("video".equals(type)){
			plane = new IjkMediaPlayerPlane(player, context, path, 0);
			loaded = false;
		}else if("img".equals(type)){
			ImageLoaderHelper imageLoader = new ImageLoaderHelper(this);
			imageLoader.add(path);
			imageLoader.start();
		}
	}



	private void setupInteraction() {

		// Texture corners in triangle-strip order, so the first four points map the whole bitmap
		// as two triangles.
		texCoordBuffer = createFloatBuffer(new float[] {
				0,0,
				1,0,
				0,1,
				1,1
		});
	}

	private void draw(){

		if(positionBuffer ==null) return;

		if ("img".equals(type) && renderer !=null) {
			// Runs only for "img" and only after createAction has built renderer and
			// positionBuffer.
			renderer.bindTexture();
			// Draw triangles
			GLES20.glVertexAttribPointer(player.renderer.getPositionHandle(),
					3, GLES20.GL_FLOAT, false, 0, positionBuffer);

			GLES20.glVertexAttribPointer(player.renderer.getTexCoordHandle(),
					2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, pointCount);
		}

		if("video".equals(type) && plane != null){

		}
	}

	public static FloatBuffer createFloatBuffer(float[] floats)
	{
		// Create a byte buffer
		ByteBuffer buff = ByteBuffer.allocateDirect(4 * floats.length);

		// Set native byte order
		buff.order(ByteOrder.nativeOrder());

		// Allocate float buffer
		FloatBuffer floatBuffer = buff.asFloatBuffer();

		// Add floats
		floatBuffer.put(floats);

		// Set to zero
		((Buffer) floatBuffer).position(0);

		// Return float buffer
		return floatBuffer;
	}

	@Override
	public void release() {
		if(plane != null){
			plane.destroy();
		}
	}


	@Override
	public void onEyeChanged(GLRenderer.PlayEvent params)
	{
		// Redraws on every eye event, so the hotspot is drawn for each eye the renderer reports.
		draw();
	}

	@Override
	public void onLoaded(String url, View view, Bitmap itemBmp) {

		if(url != null && url.equals(path)){
			// The upload is not done here; it is queued on player.pendingTasks, and
			// TextureUpdate.onReady loads the bitmap into renderer when the player runs it.
			TextureUpdate callback = new TextureUpdate(VideoView.this,url,itemBmp);
			player.pendingTasks.add(callback);
		}

	}

	@Override
	public void onFailed(String arg0, View arg1, FailReason arg2) {

	}


	@Override
	public void setIconWidth(int width) {

	}

	@Override
	public void setState(HotspotState hotspotState) {

	}
}
