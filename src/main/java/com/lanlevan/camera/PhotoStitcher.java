/*
 * Collects camera frames tagged with the current sensor rotation, corrects their heading by
 * matching image features against an overlapping earlier photo, and later paints them all onto one
 * panorama canvas. addPhoto runs each frame on a single worker thread, which calls correct() under
 * correctLock; realTimeCorrect runs the same matching on the live preview from a cached pool.
 * While queued photos are pending or finish has started, isFree is false, and getGuidePoint and
 * realTimeCorrect refuse work. finish builds resPhoto and rectData on its own thread; getImageData
 * and getSmallImageData read resPhoto only after it has posted 100.
 */
package com.lanlevan.camera;

import android.os.Handler;
import android.util.Log;

import com.lanlevan.camera.config.ConfigManager;
import com.lanlevan.camera.model.GLGuidePoint;
import com.lanlevan.camera.model.GLPhoto;
import com.lanlevan.camera.sensor.SensorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.core.DMatch;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PhotoStitcher {

	/**
	 * A copy-on-write list, so pool threads can iterate it while the single worker appends.
	 */
	public List<GLPhoto> photoList;
	ExecutorService photosingleThreadExecutor;
	ExecutorService cacheThreadExecutor;
	/**
	 * Highest correctId whose heading is treated as settled; read and changed only inside
	 * correctLock.
	 */
	int maxCorrectId = 0;
	GuidePoint guidePoint;
	public Mat resPhoto;
	public String rectData;
	boolean isFree = true;
	/**
	 * Counts photos queued but not yet processed; isFree turns true again only when this reaches
	 * zero, both guarded by this.
	 */
	int pendingPhotos = 0;
	final Object correctLock = new Object();

	public PhotoStitcher() {
		// Empties the "cache/" directory before any photo of this session is written.
		FileUtil.removeDir("cache/");
		photoList = new CopyOnWriteArrayList<GLPhoto>();
		guidePoint = new GuidePoint();
		cacheThreadExecutor = Executors.newCachedThreadPool();
		photosingleThreadExecutor = Executors.newSingleThreadExecutor();
	}

	public GLGuidePoint getGuidePoint(float[] newFloat) {
		if (!isFree) {
			return null;
		}
		return guidePoint.getPoint(photoList, newFloat);
	}

	/**
	 * Marks the stitcher busy before queuing, so realTimeCorrect cannot start between the call and
	 * the worker's run.
	 */
	public void addPhoto(final Mat rgba) {
		synchronized (this) {
			pendingPhotos++;
			isFree = false;
		}
		photosingleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				float[] curMatrix = SensorHelper.getCurMatrix();
				GLPhoto photo = new GLPhoto(curMatrix);
				photo.setPhoto(rgba);
				photo.writeToFile();
				// Read before the add, so glphotoindex equals the photo's position in photoList.
				photo.glphotoindex = (photoList.size());
				photoList.add(photo);
				// correct() runs before the new photo gets its correctId, which is why correct()
				// rotates the last photo by the full angle rather than by the ratio.
				synchronized (correctLock) {
					correct();
					photo.correctId = ++maxCorrectId;
				}
				synchronized (PhotoStitcher.this) {
					if (--pendingPhotos == 0) {
						isFree = true;
					}
				}
			}
		});
	}

	/**
	 * Matches the live frame against the nearest stored photo within Math.PI / 6 of calDeg and
	 * corrects the heading; returns false without work while busy.
	 */
	public boolean realTimeCorrect(final Mat mat) {
		if (!isFree) {
			return false;
		}
		cacheThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				float[] curMatrix = SensorHelper.getCurMatrix();
				float cur[] = MathFun.getVectorByMatrix(curMatrix);
				double max = Math.PI / 6;
				GLPhoto tarP = null;
				for (GLPhoto glPhoto : photoList) {
					float calDeg = MathFun.calDeg(cur, glPhoto.centerPoint);
					if (calDeg < max) {
						max = calDeg;
						tarP = glPhoto;
					}
				}
				if (tarP == null) {
					return;
				}
				GLPhoto curP = new GLPhoto(curMatrix);
				curP.setPhoto(mat);
				Point point = getAngleDist(curP, tarP);
				Log.e("realtimec", "angleDist" + point.x + ":" + point.y);
				// Corrections of 0.01 or less in the horizontal angle are ignored.
				if (Math.abs(point.x) > 0.01f) {
					SensorHelper
							.setHeadingDegrees(SensorHelper
									.getHeadingDegrees() + (float) Math
									.toDegrees(point.x));
					synchronized (correctLock) {
						int distIndex = maxCorrectId - tarP.correctId;
						if (distIndex + 1 > 0) {
							maxCorrectId = tarP.correctId;
							int index = photoList.indexOf(tarP);
							// Photos after tarP are rotated by a share of the angle scaled by
							// (correctId - tarP.correctId) / (distIndex + 1), so later photos
							// receive more of the correction.
							for (int i = index + 1; i < photoList.size(); i++) {
								GLPhoto glPhoto = photoList.get(i);
								glPhoto.rotate(
										new float[] { 0,
												0,
												(float) Math.toDegrees(point.x) * (glPhoto.correctId - maxCorrectId) / (distIndex + 1) },
										maxCorrectId);
							}
						}
					}
				}

			}
		});
		return true;
	}

	/**
	 * Returns false when either photo has fewer than 3 key points, leaving both lists empty;
	 * otherwise fills them with paired key-point positions.
	 */
	boolean match(GLPhoto curP, GLPhoto tarP, List<Point> curPList,
			List<Point> tarPList) {
		if (curP.keyPoints.length < 3 || tarP.keyPoints.length < 3) {
			return false;
		}
		// Matching descriptor vectors using BFMatcher :
		DescriptorMatcher matcher = DescriptorMatcher
				.create(DescriptorMatcher.BRUTEFORCE);
		MatOfDMatch matches = new MatOfDMatch();
		matcher.match(curP.descriptors, tarP.descriptors, matches);

		DMatch[] dMatches = matches.toArray();
		double max_dist = 100;

		for (int i = 0; i < curP.descriptors.rows(); i++) {
			double dist = dMatches[i].distance;
			if (dist < max_dist)
				max_dist = dist;
		}
		// Keeps matches whose distance is below four times the smallest match distance, where the
		// smallest is capped at 100.
		for (int i = 0; i < curP.descriptors.rows(); i++) {
			double dist = dMatches[i].distance;
			if (dist < 4 * max_dist) {
				curPList.add(curP.keyPoints[dMatches[i].queryIdx].pt);
				tarPList.add(tarP.keyPoints[dMatches[i].trainIdx].pt);
			}
		}
		return true;
	} 

	// 读取该方法，计算出角度差
	Point getAngleDist(GLPhoto curP, GLPhoto tarP) {

		List<Point> obj = new ArrayList<Point>();
		List<Point> scene = new ArrayList<Point>();
		List<Point> curPList = new ArrayList<Point>();
		List<Point> targetPList = new ArrayList<Point>();
		match(curP, tarP, curPList, targetPList);
		for (int i = 0; i < curPList.size(); i++) {
			obj.add(curP.transform(curPList.get(i)));
			scene.add(tarP.transform(targetPList.get(i)));
		}
		// 现在的方法是以0.01为单位的
		float allRange = 0.5f;
		int gap = 100;
		// 2 * 0.5 * 100 + 1 = 101 bins covering horizontal differences from -0.5 to 0.5.
		int rectSize = (int) (gap * 2 * allRange + 1);
		int[] countRect = new int[rectSize];
		int pCount = 0;
		for (int i = 0; i < rectSize; i++) {
			countRect[i] = 0;
		}
		// Pairs whose vertical difference exceeds 0.3 are skipped; horizontal differences are
		// wrapped into -π..π before binning.
		for (int i = 0; i < obj.size(); i++) {
			float dist = (float) (scene.get(i).y - obj.get(i).y);
			if (Math.abs(dist) > 0.3f) {
				continue;
			}
			dist = (float) (scene.get(i).x - obj.get(i).x);
			if (dist > Math.PI) {
				dist -= Math.PI * 2;
			} else if (dist < -Math.PI) {
				dist += Math.PI * 2;
			}

			// A difference of 0.12 gives round(0.62 * 100) = 62.
			int pos = Math.round((dist + allRange) * gap);
			if (pos < 0 || pos > rectSize - 1) {
				continue;
			}
			countRect[pos] += 1;
			pCount++;
		}

		float maxCount = 0;
		int maxIndex = 0;
		// Scores each bin as its own count plus its four nearest neighbours divided by 1.5; bins
		// 0, 1, 99 and 100 are never chosen as peak.
		for (int i = 2; i < rectSize - 2; i++) {
			float presentCount = countRect[i - 1] + countRect[i + 1]
					+ countRect[i - 2] + countRect[i + 2];
			presentCount = countRect[i] + presentCount / 1.5f;
			if (presentCount > maxCount) {
				maxIndex = i;
				maxCount = presentCount;
			}
		}
		Point res = new Point();
		Log.e("getAngleDist", "pCount:" + pCount + "   maxcount:" + maxCount);
		// Returns (0, 0) unless the peak holds more than a third of the binned pairs and scores
		// above 3.
		if (maxCount * 3 <= pCount || maxCount <= 3) {
			return res;
		}
		// Bin 62 maps back to 62 / 100 - 0.5 = 0.12.
		float diff = maxIndex / (float) gap - allRange;
		int treeSize = 0;
		// Averages x and y differences of all pairs within 0.01 of the peak.
		for (int i = 0; i < obj.size(); i++) {
			float xDiff = (float) (scene.get(i).x - obj.get(i).x);
			float yDiff = (float) (scene.get(i).y - obj.get(i).y);
			if (Math.abs(xDiff - diff) < 0.01) {
				treeSize++;
				res.x += xDiff;
				res.y += yDiff;
			}
		}
		if (treeSize > 0) {
			res.x /= treeSize;
			res.y /= treeSize;
		}
		return res;
	}

	/**
	 * Picks, among earlier photos, the one with the smallest calDeg to the newest photo below
	 * 0.69813174.
	 */
	boolean correct() {
		GLPhoto curP = photoList.get(photoList.size() - 1);
		float max = 0.69813174f;
		GLPhoto tarP = null;
		for (int i = 0; i < photoList.size() - 1; i++) {
			GLPhoto glPhoto = photoList.get(i);
			// The candidate must sit on pitch row 3 when the new photo does, otherwise one row
			// nearer to row 3 than the new photo.
			if ((glPhoto.pitchIndex == curP.pitchIndex && curP.pitchIndex == 3)
					|| (glPhoto.pitchIndex - 1 == curP.pitchIndex && curP.pitchIndex < 3)
					|| (glPhoto.pitchIndex + 1 == curP.pitchIndex && curP.pitchIndex > 3)) {
				float calDeg = MathFun.calDeg(curP.centerPoint,
						glPhoto.centerPoint);
				if (calDeg < max) {
					max = calDeg;
					tarP = glPhoto;
				}
			}
		}
		if (tarP == null) {
			return false;
		}

		Point point = getAngleDist(curP, tarP);
		Log.e("photoStitcher", "curP" + curP.glphotoindex + ":tarp：" + tarP.glphotoindex
				+ " angleX:" + point.x + "   angleY:" + point.y);

		if (point.x != 0) {
			SensorHelper.setHeadingDegrees(SensorHelper
					.getHeadingDegrees() + (float) Math.toDegrees(point.x));

			// When the match is not the previous photo, the heading drift is spread over every
			// photo after tarP and maxCorrectId falls back to tarP.correctId.
			if (photoList.get(photoList.size() - 2) != tarP) {
				int distIndex = maxCorrectId - tarP.correctId;
				maxCorrectId = tarP.correctId;
				int index = photoList.indexOf(tarP);
				for (int i = index + 1; i < photoList.size(); i++) {
					GLPhoto glPhoto = photoList.get(i);
					float y = 0;
					if (i == photoList.size() - 1) {
						y = (float) Math.toDegrees(point.x);
					} else {
						// With tarP.correctId 2, old maxCorrectId 5 and 6 degrees, distIndex is 3
						// and a photo with correctId 4 turns 6 * 2 / 3 = 4 degrees.
						y = distIndex == 0 ? 0 : (float) Math.toDegrees(point.x) * (glPhoto.correctId - maxCorrectId) / distIndex;
					}
					glPhoto.rotate(new float[] { 0, 0, y }, maxCorrectId);
				}
				return true;
			}
			// Only the newest photo turns when it matched its direct predecessor.
			curP.rotate(
					new float[] { 0, 0, (float) Math.toDegrees(point.x) }, -1);
			return true;
		}
		return false;
	}

	/**
	 * Sets isFree false for good, so guide points and real-time correction stop once stitching
	 * starts.
	 */
	public void finish(final Handler callBack) {
		isFree = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Mat targetMat = Mat.zeros(ConfigManager.TARGETSIZE,
						CvType.CV_8UC4);
				for (int i = 0; i < photoList.size(); i++) {
					// Posts progress as a percentage before each photo is drawn; with 4 photos
					// that is 0, 25, 50, 75.
					callBack.sendEmptyMessage(i * 100 / photoList.size());
					GLPhoto glPhoto = photoList.get(i);
					glPhoto.drawTo(targetMat);
				}
				// The native call returns x, y, width and height of the rectangle to keep.
				int[] temp = NativeInterface.getMaxRect(targetMat.nativeObj);
				Rect max_ret = new Rect(temp[0], temp[1], temp[2], temp[3]);
				Mat cutedMat;
				// A rectangle running past the right edge is stitched from the part up to the edge
				// plus the rest taken from column 0; with 4000 columns, x 3500 and width 1000, 500
				// columns come from each side.
				if (max_ret.x + max_ret.width <= targetMat.cols()) {
					cutedMat = targetMat.submat(max_ret);
				} else {
					// the rect wraps around the right edge: join both parts
					cutedMat = new Mat(max_ret.height, max_ret.width,
							CvType.CV_8UC4);
					int width = targetMat.cols() - max_ret.x;
					targetMat.submat(
							new Rect(max_ret.x, max_ret.y, width, max_ret.height)).copyTo(
							cutedMat.submat(
									new Rect(0, 0, width, max_ret.height)));

					targetMat.submat(
							new Rect(0, max_ret.y, cutedMat.cols() - width,
									max_ret.height)).copyTo(
							cutedMat.submat(
									new Rect(width, 0, cutedMat.cols()
											- width, max_ret.height)));
				}
				resPhoto = new Mat();
				// Converted to BGR because OpenCV's encoders take BGR channel order.
				Imgproc.cvtColor(cutedMat, resPhoto, Imgproc.COLOR_RGBA2BGR);
				// Stored as "x,y,canvasCols,canvasRows".
				rectData = max_ret.x + "," + max_ret.y + "," + targetMat.cols()
						+ "," + targetMat.rows();
				callBack.sendEmptyMessage(100);
			}
		}).start();
	}

	public byte[] getImageData() {
		return matToJpg(resPhoto);
	}

	/**
	 * Crops resPhoto to a centred 2:1 region before scaling to 640 by 320; a 3000 by 1000 result
	 * keeps columns 500 to 2500.
	 */
	public byte[] getSmallImageData() {
		Mat max_ret;
		if (resPhoto.cols() > resPhoto.rows() * 2) {
			max_ret = resPhoto.submat(new Rect(resPhoto.cols() / 2
					- resPhoto.rows(), 0, resPhoto.rows() * 2, resPhoto.rows()));
		} else if (resPhoto.cols() < resPhoto.rows() * 2) {
			int height = resPhoto.cols() / 2;
			max_ret = resPhoto.submat(new Rect(0, resPhoto.rows() / 2 - height
					/ 2, height * 2, height));
		} else {
			max_ret = resPhoto;
		}
		Mat smallMat = new Mat();
		Imgproc.resize(max_ret, smallMat, new Size(640, 320));
		return matToJpg(smallMat);
	}

	/**
	 * Encoding format is chosen by the ".jpg" extension.
	 */
	public static byte[] matToJpg(Mat outMat) {
		MatOfByte buf = new MatOfByte();
		Imgcodecs.imencode(".jpg", outMat, buf);
		byte[] byteArray = buf.toArray();
		return byteArray;
	}

	/**
	 * Only the list entry is removed; maxCorrectId keeps its value.
	 */
	public void popLastPhoto() {
		if (photoList.size() > 0) {
			photoList.remove(photoList.size() - 1);
		}
	}

	public void clear() {
		photoList.clear();
	}

}
