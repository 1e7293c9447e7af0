/*
 * Turns touches on a view into orientation and zoom for a GL viewer. One-finger drags change yaw
 * and pitch, two-finger pinches change the vertical field of view, and long presses go to a
 * LongClickListener. touchMode tracks whether the current gesture is a drag or a pinch; a change
 * in finger count or a lift resets it, so the first move of each gesture only records a start
 * point. getFovy and getModelMatrix expose the result, and the matrix uses pitch and yaw only.
 * roll only rotates how a drag splits between the two angles.
 */
package com.lanlevan.camera;

import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GLGesture implements View.OnTouchListener, View.OnLongClickListener {
	/**
	 * Bounds that onTouch clamps fovy to after each pinch step.
	 */
	private final int FOVY_MAX = 120;
	private final int FOVY_MIN = 60;
	private final int TOUCHMODE_INIT = 0;
	private final int TOUCHMODE_MOVE = 1;
	private final int TOUCHMODE_SCALE = 2;

	private int touchMode = TOUCHMODE_INIT;
	private float lastX, lastY;
	private float lastDist;

	public float yaw = 0;
	public float pitch = 0;
	public float roll = 0;
	float fovy = 80;
	boolean zoomEnable = true;
	GestureDetector gestureDetector;
	long lasTouchTime;

	public GLGesture() {
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public void onLongPress(MotionEvent e) {
				// Reports the press only if it lies within 80 px, measured as the sum of the x and
				// y offsets, of the last point onTouch recorded.
				if (Math.abs(e.getX() - lastX) + Math.abs(e.getY() - lastY) < 80)
					listener.onLongClick(e.getX(), e.getY());
				Log.e("", "onLongPress");
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				Log.e("", "onFling");
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				Log.e("", "onDown");
				return false;
			}

		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector is fed only once a listener is set, so long presses stay off until
		// setLongClickListener is called.
		if (listener != null)
			gestureDetector.onTouchEvent(event);
		int pCount = event.getPointerCount();
		// A single finger outside a drag resets state and records its position, so ACTION_DOWN
		// sets lastX and lastY. Extra fingers outside a pinch reset state so the next move starts
		// a pinch.
		if (pCount == 1 && touchMode != TOUCHMODE_MOVE) {
			init();
			lastX = event.getX();
			lastY = event.getY();
		} else if (pCount > 1 && touchMode != TOUCHMODE_SCALE) {
			init();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			init();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pCount == 1) {
				// 移动
				if (touchMode == TOUCHMODE_INIT) {
					touchMode = TOUCHMODE_MOVE;
					lastX = event.getX();
					lastY = event.getY();
				} else {
					float x = event.getX();
					float y = event.getY();
					float dx = x - lastX;
					float dy = y - lastY;
					// Moves of 5 px or less are ignored without updating lastX and lastY, so slow
					// drags build up until they pass the threshold.
					if(Math.abs(dx)+Math.abs(dy)>5){
					lastX = x;
					lastY = y;

					// Rotates the drag by roll before applying it at 0.004 rad per pixel. With
					// roll 0, a 100 px drag to the right adds 0.4 to yaw.
					float sin = FloatMath.sin(roll);
					float cos = FloatMath.cos(roll);
					yaw += (dx * cos + dy * sin) * 0.004;
					// The bound is checked before the step, so pitch can end slightly past ±π/2
					// but stops growing once past it.
					if ((pitch < Math.PI / 2 && dy > 0)
							|| (pitch > -Math.PI / 2 && dy < 0))
						pitch += (-dx * sin + dy * cos) * 0.004;
					}
				}
			} else {
				if (touchMode == TOUCHMODE_INIT) {
					touchMode = TOUCHMODE_SCALE;
					lastDist = calDist(event);
				} else if (zoomEnable) {
					// 缩放
					float curDist = calDist(event);
					// Spreading the fingers makes dDist negative and lowers fovy. Spreading by 50
					// px lowers it by 10, within the range 60 to 120.
					float dDist = lastDist - curDist;
					lastDist = curDist;
					fovy += dDist * 0.2f;
					if (fovy > FOVY_MAX)
						fovy = FOVY_MAX;
					else if (fovy < FOVY_MIN)
						fovy = FOVY_MIN;
				}
			}
			break;
		}

		// Always consumes the event.
		return true;
	}

	private void init() {
		lastDist = 0;
		lastX = 0;
		lastY = 0;
		touchMode = TOUCHMODE_INIT;
	}

	public float getFovy() {
		return fovy;
	}

	/**
	 * Passes 0 as the first Euler element, so roll never enters the model matrix.
	 */
	public float[] getModelMatrix() {
		return MathFun.euler2Matrix(new float[] { 0, pitch, yaw });
	}

	private float calDist(MotionEvent event) {
		// Uses only the first two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	LongClickListener listener;

	public void setLongClickListener(LongClickListener listener) {
		this.listener = listener;
	}

	public void setZoomEnable(boolean enable) {
		zoomEnable = enable;
	}

	public interface LongClickListener {
		public void onLongClick(float x, float y);
	}

	/**
	 * Needs a listener to be set first. It reports the last recorded touch point and returns
	 * false, so the event is not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		listener.onLongClick(lastX, lastY);
		return false;
	}

}
