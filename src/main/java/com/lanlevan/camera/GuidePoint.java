/*
 * Lays out capture targets in rings on a sphere and picks the next one to shoot. The constructor
 * spaces ConfigManager.getPointCount(k) targets evenly in yaw for four groups: group 0 at pitch
 * index 3 and groups 1 to 3 as mirrored pairs at indexes 2/4, 1/5 and 0/6. getPoint sorts every
 * target by its angle from the current view direction. It returns the nearest target that sits
 * next to an existing photo and is not already covered by one.
 */
package com.lanlevan.camera;

import com.lanlevan.camera.config.ConfigManager;
import com.lanlevan.camera.model.GLGuidePoint;
import com.lanlevan.camera.model.GLPhoto;

import java.util.ArrayList;
import java.util.List;

public class GuidePoint {
	ArrayList<GLGuidePoint> points = new ArrayList<GLGuidePoint>();

	public GuidePoint() {
		int count = ConfigManager.getPointCount(0);
		for (int i = 0; i < count; i++) {
			// Even spacing: a count of 8 gives yaw steps of π/4. A count of 0 adds no targets to
			// that group.
			float yaw = (float) (i * Math.PI * 2 / count);
			GLGuidePoint point = new GLGuidePoint(yaw, 3);
			points.add(point);
		}
		count = ConfigManager.getPointCount(1);
		for (int i = 0; i < count; i++) {
			float yaw = (float) (i * Math.PI * 2 / count);
			GLGuidePoint point = new GLGuidePoint(yaw, 2);
			points.add(point);
			point = new GLGuidePoint(yaw, 4);
			points.add(point);
		}
		count = ConfigManager.getPointCount(2);
		for (int i = 0; i < count; i++) {
			float yaw = (float) (i * Math.PI * 2 / count);
			GLGuidePoint point = new GLGuidePoint(yaw, 1);
			points.add(point);
			point = new GLGuidePoint(yaw, 5);
			points.add(point);
		}
		count = ConfigManager.getPointCount(3);
		for (int i = 0; i < count; i++) {
			float yaw = (float) (i * Math.PI * 2 / count);
			GLGuidePoint point = new GLGuidePoint(yaw, 0);
			points.add(point);
			point = new GLGuidePoint(yaw, 6);
			points.add(point);
		}
	}

	public GLGuidePoint getPoint(List<GLPhoto> photos, float[] matrix) {
		// With no photos yet, returns the first target added.
		if (photos.size() == 0) {
			return points.get(0);
		}
		float[] imatrix = MathFun.inv(matrix);
		// The view direction is -Z mapped through the inverse of the model matrix, the same result
		// MathFun.getVectorByMatrix gives.
		float[] cPoint = MathFun.transform(new float[] { 0, 0, -1 }, imatrix);
		ArrayList<Float> degs = new ArrayList<Float>();
		for (GLGuidePoint point : points) {
			float deg = MathFun.calDeg(point.point, cPoint);
			degs.add(deg);
		}
		// sort the points by their angle to the view direction
		ArrayList<GLGuidePoint> _ps = new ArrayList<GLGuidePoint>();
		_ps.addAll(points);
		// Swap sort run on degs and _ps together, so each target keeps its angle while the list
		// becomes nearest first.
		for (int i = 0; i < _ps.size(); i++)
			for (int j = i + 1; j < degs.size(); j++) {
				if (degs.get(j) < degs.get(i)) {
					Float temp = degs.get(i);
					degs.set(i, degs.get(j));
					degs.set(j, temp);

					GLGuidePoint p = _ps.get(i);
					_ps.set(i, _ps.get(j));
					_ps.set(j, p);
				}
			}

		for (int i = 0; i < _ps.size(); i++) {
			GLGuidePoint p1 = _ps.get(i);

			boolean canTake = false;
			for (GLPhoto photo : photos) {
				float distAngle = MathFun.calDeg(p1.point, photo.centerPoint);
				// A target within 10° of any photo centre is rejected outright, even if an earlier
				// photo made it eligible.
				if (distAngle < Math.PI / 180 * 10) {
					canTake = false;
					break;
				}
				// A photo above index 2 allows the row one higher, a photo below 4 allows the row
				// one lower, and a photo at 3 also allows row 3. So a photo at 3 opens rows 2, 3
				// and 4, while a photo at 4 opens only 5. The target must also lie within 40° of
				// that photo.
				if (((photo.pitchIndex + 1 == p1.pitchIndex && photo.pitchIndex > 2)
						|| (photo.pitchIndex - 1 == p1.pitchIndex && photo.pitchIndex < 4) || (photo.pitchIndex == 3 && p1.pitchIndex == 3))
						&& distAngle < Math.PI / 180 * 40) {// 10为gpPoint的半径
					canTake = true;
				}
			}
			if (canTake) {
				return p1;
			}
		}
		// Null when no target qualifies, for example once every target has been shot.
		return null;
	}
}
