/*
 * Shows a finished panorama textured onto a sphere and turns it with either touch gestures or the
 * device's orientation sensors. The photo is converted and uploaded on the GL thread through a
 * queue of IGLEvent tasks that onDrawFrame drains before drawing. Each frame, setMatrix rebuilds
 * the projection from the gesture's field of view and the model matrix from Euler angles. The two
 * conversion methods between degrees and window points reuse these matrices, so they are
 * meaningful only after a frame has been drawn.
 */
package com.lanlevan.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;

import com.lanlevan.camera.model.GLSphere;
import com.lanlevan.camera.sensor.SensorHelper;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class PanoShowRenderer implements GLSurfaceView.Renderer
{

	public interface onPanoDrawListener
	{
		void onPanoDraw();
	}

	float[] projMatrix;
	int[] viewMatrix;
	GLSphere sphere;
	GLGesture gesture;
	View panoShowView;
	onPanoDrawListener drawListener;
	float aspect;
	float[] gyroEuler, modelMatrix;
	final float fov = 3;
	ArrayList<IGLEvent> events = new ArrayList<IGLEvent>();
	boolean isGyroEnable = false;

	public PanoShowRenderer(View view, final Mat photo, String rectData)
	{
		panoShowView = view;
		gesture = new GLGesture();
		view.setOnTouchListener(gesture);
		projMatrix = new float[16];
		// rectData must hold at least four comma-separated integers (x, y, width, height); fewer
		// throw ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException.
		String[] arr = rectData.split(",");
		final Rect rect = new Rect(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]),
				Integer.valueOf(arr[3]));
		// Texture upload needs the GL context, so it is queued and runs on the first onDrawFrame
		// instead of in the constructor.
		IGLEvent event = new IGLEvent()
		{
			public void run(GL10 gl)
			{
				if (sphere == null)
					sphere = new GLSphere();
				Mat mat = new Mat();
				Imgproc.cvtColor(photo, mat, 4);
				sphere.setPhoto(gl, mat, rect);
			}
		};

		events.add(event);
	}

	public void setZoomEnable(boolean enable)
	{
		gesture.setZoomEnable(enable);
	}

	public void setOnLongClickListener(GLGesture.LongClickListener listener)
	{
		gesture.setLongClickListener(listener);
	}

	public void setOnDrawListener(onPanoDrawListener drawListener)
	{
		this.drawListener = drawListener;
	}

	public void onDrawFrame(GL10 gl)
	{
		// Queued events run in insertion order, each exactly once, before the matrices are set for
		// this frame.
		while (events.size() > 0)
		{
			IGLEvent event = events.remove(0);
			event.run(gl);
		}
		setMatrix(gl);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (sphere != null)
			sphere.draw(gl);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (drawListener != null)
			drawListener.onPanoDraw();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
		viewMatrix = new int[]
		{ 0, 0, width, height };
		// Stored for setMatrix, which rebuilds the perspective every frame because the gesture can
		// change the field of view.
		aspect = width * 1.0f / height;
	}

	public void setGyroEnable(boolean enable, Context context)
	{
		this.isGyroEnable = enable;
		if (isGyroEnable)
			SensorHelper.start(context);
		else
		{
			// On switching the gyro off, the last sensor angles are copied into the gesture so
			// touch control continues from the same view.
			if (gyroEuler != null)
			{
				gesture.yaw = gyroEuler[2];
				gesture.pitch = gyroEuler[1];
				gesture.roll = gyroEuler[0];
				Log.e("", "gesture.pitch:" + gyroEuler[1]);
			}
			SensorHelper.stop();
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glClearColor(0.93f, 0.93f, 0.93f, 1.0f);
	}

	public Point calWinPointByDeg(float x, float y)
	{
		float[] destPt = MathFun.degToPoint3D(new float[]
		{ x, y });
		// The direction is rescaled to length fov (3) so the point lies at a fixed distance before
		// projection.
		float len = FloatMath.sqrt(destPt[0] * destPt[0] + destPt[1] * destPt[1] + destPt[2] * destPt[2]);
		float scale = fov / len;
		destPt[0] *= scale;
		destPt[1] *= scale;
		destPt[2] *= scale;
		float[] winP = new float[3];
		GLU.gluProject(destPt[0], destPt[1], destPt[2], modelMatrix, 0, projMatrix, 0, viewMatrix, 0, winP, 0);
		// Points behind the viewer or outside the viewport return (-1, -1); otherwise y is flipped
		// from GL's bottom-left origin to view coordinates.
		if (winP[2] > 0 && winP[2] <= 1 && winP[0] >= 0 && winP[0] < viewMatrix[2] && winP[1] >= 0
				&& winP[1] < viewMatrix[3])
		{
			return new Point(winP[0], viewMatrix[3] - 1 - winP[1]);
		} else
		{
			return new Point(-1, -1);
		}
	}

	public Point calDegByWinPointX(float x, float y)
	{
		float[] outPoint = new float[4];
		// Window points carry no depth, so a fixed depth of 0.7 picks a point along the view ray
		// before it is converted back to degrees.
		float zDepth = 0.7f;
		GLU.gluUnProject(x, viewMatrix[3] - 1 - y, zDepth, modelMatrix, 0, projMatrix, 0, viewMatrix, 0, outPoint, 0);
		float[] res = MathFun.point3DToDeg(outPoint);
		return new Point(res[0], res[1]);
	}

	private void setMatrix(GL10 gl)
	{
		gl.glMatrixMode(GL10.GL_PROJECTION);
		float degree = gesture.getFovy();
		Matrix.perspectiveM(projMatrix, 0, degree, aspect, 0.1f, 100);
		gl.glLoadMatrixf(projMatrix, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		if (isGyroEnable)
		{
			gyroEuler = SensorHelper.getEuler();
			if (gyroEuler != null)
			{
				// The gesture yaw is added to the sensor yaw, so dragging still turns the view
				// sideways while the gyro is on.
				gyroEuler[2] += gesture.yaw;
			}
		}
		// Angles come from the gesture when the gyro is off or the sensor has no reading yet; the
		// order is roll, pitch, yaw.
		if (gyroEuler == null || !isGyroEnable)
		{
			gyroEuler = new float[]
			{ gesture.roll, gesture.pitch, gesture.yaw };
		}
		Log.e("", "roll:" + gyroEuler[0] + "    pitch:" + gyroEuler[1] + "    yaw:" + gyroEuler[2]);
		modelMatrix = MathFun.euler2Matrix(gyroEuler);

		gl.glLoadMatrixf(modelMatrix, 0);
	}
}
