/*
 * Composes the final panorama image. The setters normalise their inputs: the background to
 * 4096x2048, the template split into a 3-channel colour image and an alpha mask, each with a
 * 2-pixel border, and resized copies of the photos. finish then, on a worker thread, hands them
 * once per photo to a native routine, together with a projection and a rectangle derived from it,
 * drawing into background in place and reporting percent progress through a Handler.
 * getPreviewImage, encode and getSmallData all read background, so they show the full result only
 * after that loop ends.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Handler;

import com.lanlevan.camera.MathFun;
import com.lanlevan.camera.NativeInterface;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PuzzleStitcher {
	public static Size PHOTOSIZE = new Size(570, 760);
	public static Size TMPLTSIZE = new Size(600, 800);
	public static Size BGSIZE = new Size(4096, 2048);
	public static int BORDERSIZE = 2;
	
	ArrayList<Mat> photos;
	Mat background;
	Mat tmplt;
	Mat tmpltMask;
	float[] tmpltProj;
	
	public PuzzleStitcher() {
		// tan(18°) ≈ 0.325 is the half-width at unit distance; fovy = 2·atan(0.433) ≈ 46.8° with
		// aspect 0.75 keeps the 36 degree horizontal view of the preview template quad.
		float width = (float) Math.tan(Math.PI*0.1);
		float fovy = (float) Math.toDegrees(Math.atan(width*4/3)*2);
		tmpltProj = new float[16];
		Matrix.perspectiveM(tmpltProj, 0, fovy, 0.75f, 1.0f, 10);
	}
	
	public void setBackground(Mat bg){
		background = new Mat();
		// Only the height is checked; any image with 2048 rows is copied at its own width.
		if(bg.rows() != BGSIZE.height)
			Imgproc.resize(bg, background, BGSIZE);
		else {
			bg.copyTo(background);
		}
	}
	
	public void setTemplate(Mat t){
		tmpltMask = new Mat(
				new Size(TMPLTSIZE.width + BORDERSIZE*2, TMPLTSIZE.height + BORDERSIZE*2)
				, CvType.CV_8UC1, new Scalar(0));
		// Both start at 604x804 filled with zero, so the 2-pixel border stays black and masked
		// out.
		tmplt = new Mat(tmpltMask.size(), CvType.CV_8UC3, new Scalar(0, 0, 0));
		
		if(t != null && !t.empty()){
			if(t.size() != TMPLTSIZE)
				Imgproc.resize(t, t, TMPLTSIZE);
			
			Mat temp = new Mat();
			// Channel 3 is alpha, so a non-empty template must have four channels.
			Core.extractChannel(t, temp, 3);
			temp.copyTo(tmpltMask.submat(new Rect(2, 2, (int)TMPLTSIZE.width, (int)TMPLTSIZE.height)));
			
			Imgproc.cvtColor(t, temp, Imgproc.COLOR_BGRA2BGR);
			temp.copyTo(tmplt.submat(new Rect(2, 2, (int)TMPLTSIZE.width, (int)TMPLTSIZE.height)));
		}
	}
	
	public void setPhotos(ArrayList<Mat> ps){
		photos = new ArrayList<Mat>();
		for(Mat p: ps){
			Mat temp = new Mat();
			Imgproc.resize(p, temp, PHOTOSIZE);
			photos.add(temp);
		}
	}
	
	public Mat getPreviewImage(){
		return background;
	}
	
	public byte[] encode(){
		MatOfByte data = new MatOfByte();
		Imgcodecs.imencode(".jpg", background, data);
		
		return data.toArray();
	}
	
	public byte[] getSmallData(){
		Mat small = new Mat();
		Imgproc.resize(background, small, new Size(640, 320));
		MatOfByte data = new MatOfByte();
		Imgcodecs.imencode(".jpg", small, data);
		
		return data.toArray();
	}
	
	public void finish(final Handler callBack){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Rect rect = getMaskPointsByProj(tmpltProj);
				for(int i=0; i < photos.size(); i++){
					Mat photoMat = photos.get(i);
					NativeInterface.puzzleDrawTo(
							tmplt.getNativeObjAddr(),
							tmpltMask.getNativeObjAddr(),
							photoMat.getNativeObjAddr(),
							background.getNativeObjAddr(),
							tmpltProj,
							new int[]{rect.x, rect.y, rect.width, rect.height}, i);
					// Progress is integer percent: with 4 photos it sends 25, 50, 75, 100; with no
					// photos nothing is sent.
					callBack.sendEmptyMessage((i+1)*100/photos.size());
				}
			}
		}).start();
	}
	
	Rect getMaskPointsByProj(float[] projMatrix){
		// A 2x2 viewport makes window point (1,2) the top centre and (0,1) the left middle; depth
		// 0 unprojects them onto the near plane.
		int[] viewM = {0, 0, 2, 2};
		// Pixels per radian, taking the rows to span π: 2048 rows give about 652.
		float degWidth = background.rows() / (float)Math.PI;
		float[] modelMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		float[] point = new float[4];
		
		GLU.gluUnProject(1, 2, 0, modelMatrix, 0, projMatrix, 0, viewM, 0, point, 0);
		float[] angle = MathFun.point3DToDeg(point);
		int minY = (int)((Math.PI/2 - angle[1])*degWidth);
		
		GLU.gluUnProject(0, 1, 0, modelMatrix, 0, projMatrix, 0, viewM, 0, point, 0);
		angle = MathFun.point3DToDeg(point);
		int minX = (int)((angle[0] - Math.PI/2)*degWidth);
		
		// The rectangle is centred in the background, trimmed by minX on each side and minY at top
		// and bottom.
		return new Rect(minX, minY, background.cols()-minX*2, background.rows()-minY*2);
	}
}
