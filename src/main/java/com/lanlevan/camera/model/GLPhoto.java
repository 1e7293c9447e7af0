/*
 * Represents one captured frame as a textured quad in the panorama. The constructor unprojects the
 * camera frame's screen corners through the shot's model matrix and matches its pitch to a preset.
 * setPhoto reorients the image and extracts SIFT features, and transform maps a feature into
 * sphere angles. The first draw uploads the texture and drops orgMat, so writeToFile only saves if
 * called before then, and drawTo reads that saved file.
 */
package com.lanlevan.camera.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.camera.MathFun;
import com.lanlevan.camera.NativeInterface;
import com.lanlevan.camera.TextureHelper;
import com.lanlevan.camera.config.ConfigManager;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.SIFT;
import org.opencv.core.KeyPoint;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class GLPhoto extends GLModel {
	float[] modelM;
	float[] points;
	public float[] centerPoint;
	public int correctId;
	public int pitchIndex;
	public Mat descriptors;
	public KeyPoint[] keyPoints;
	Mat orgMat;
	String photoName;
	
	public GLPhoto(float[] m){
		modelM = m;
		points = new float[12];
		initPoints();
		initPitchIndex();
	}
	
	/**
	 * Corners are unprojected at window depth 0.7 and divided by w. They follow winPs order, so
	 * points[0..2] and points[9..11] form the left edge and points[3..5] and points[6..8] form the
	 * right edge.
	 */
	void initPoints(){
		for(int i=0;i<4;i++){
			PointF winp = ConfigManager.winPs[i];
			float[] objp = new float[4];
			GLU.gluUnProject(winp.x, winp.y, 0.7f, modelM, 0, ConfigManager.projMatrix, 0, ConfigManager.viewM, 0, objp, 0);
			points[i*3] = (objp[0]/objp[3]);
			points[i*3+1] = (objp[1]/objp[3]);
			points[i*3+2] = (objp[2]/objp[3]);
		}
		pointsBuffer = bufferUtil(points);
		
		float[] centerObj = new float[4];
		// The centre uses depth 0, and its pixel coordinate (size - 1) / 2 is rounded down by
		// integer division.
		GLU.gluUnProject((ConfigManager.viewM[2] - 1)/2, (ConfigManager.viewM[3] - 1)/2, 0, modelM, 0, ConfigManager.projMatrix, 0, ConfigManager.viewM, 0, centerObj, 0);
		centerPoint = new float[]{
				centerObj[0]/centerObj[3], centerObj[1]/centerObj[3], centerObj[2]/centerObj[3]
		};
	}
	
	/**
	 * pitchIndex stays at its default 0 when no preset is within 0.1 radian of the matrix's pitch.
	 */
	void initPitchIndex(){
		float[] euler = MathFun.getEulerByMatrix(modelM);
		for(int i=0;i<ConfigManager.pitches.length;i++){
			if(Math.abs(euler[1] - ConfigManager.pitches[i]) < 0.1){
				pitchIndex = i;
				Log.e("pitchIndex", "pitchIndex:" + i);
				break;
			}
		}
	}
	
	FloatBuffer pointsBuffer;
	int textureId=-1;
	public int glphotoindex=0;
	
	public void setPhoto(Mat mat){
		Mat orgBig = mat;
		Mat transposeMat = new Mat();
		orgMat = new Mat();
		// Transpose followed by a flip on both axes mirrors the image across its anti-diagonal,
		// swapping width and height.
		Core.transpose(orgBig, transposeMat);
		Core.flip(transposeMat, orgMat, -1);
		transposeMat.release();
		detect();
	}
	
	/**
	 * p is in DETECTSIZE pixels (120 wide, 160 high). ratio_y picks a point down each side edge,
	 * and ratio_x blends between those two points. For example, p=(60,80) gives ratios 0.5 and
	 * 0.5, which lands on the midpoint between the two edge midpoints.
	 */
	public org.opencv.core.Point transform(org.opencv.core.Point p){
		org.opencv.core.Point p2 = null;
		float ratio_y = (float) ((p.y) / ConfigManager.DETECTSIZE.height);
		float[] verticalp1 = new float[]{
			points[0] * (1-ratio_y) + points[9] * (ratio_y),
			points[1] * (1-ratio_y) + points[10] * (ratio_y),
			points[2] * (1-ratio_y) + points[11] * (ratio_y)
		};
		float[] verticalp2 = new float[]{
			points[3] * (1-ratio_y) + points[6] * (ratio_y),
			points[4] * (1-ratio_y) + points[7] * (ratio_y),
			points[5] * (1-ratio_y) + points[8] * (ratio_y)
		};
		float ratio_x = (float) ((p.x) / ConfigManager.DETECTSIZE.width);
		float[] outp = new float[]{
			verticalp1[0] + (verticalp2[0]-verticalp1[0])*ratio_x,
			verticalp1[1] + (verticalp2[1]-verticalp1[1])*ratio_x,
			verticalp1[2] + (verticalp2[2]-verticalp1[2])*ratio_x,	
		};
		float[] degs = MathFun.point3DToDeg(outp);
		p2 = new org.opencv.core.Point(degs[0], degs[1]);
		return p2;
	}
	
	public void detect(){
		Mat res = new Mat();
		Imgproc.resize(this.orgMat,res,ConfigManager.DETECTSIZE);
		
		MatOfKeyPoint outputKP = new MatOfKeyPoint();
		descriptors = new Mat();
		// 第一步：特征点提取
		SIFT sift = SIFT.create();
		// Find Key Points
		sift.detect(res, outputKP);
		// 第二步：特征点描述
		sift.compute(res, outputKP, descriptors);
		keyPoints =  outputKP.toArray();
	}
	
	/**
	 * Rotates the model by euler[2] degrees about its y axis and recomputes the corners, but only
	 * for an id lower than the stored one. While correctId is still 0, only negative ids pass, and
	 * those rotate without updating correctId.
	 */
	public void rotate(float[] euler, int correctId){
		if(correctId < this.correctId){
			if(correctId>=0)
				this.correctId = correctId;
			Matrix.rotateM(modelM, 0, euler[2], 0, 1, 0);
			initPoints();
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		// textureId -1 means the texture has not been uploaded yet. Uploading happens on the
		// render call, which has the GL context.
		if(textureId==-1){
			Mat texTmp = new Mat();
			Imgproc.resize(this.orgMat,texTmp,ConfigManager.TEXTURESIZE);
			Bitmap texBitmap = Bitmap.createBitmap((int)ConfigManager.TEXTURESIZE.width, (int)ConfigManager.TEXTURESIZE.height, Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(texTmp, texBitmap);
			
			textureId = TextureHelper.createTexture(texBitmap, gl);
			
			texBitmap.recycle();
			orgMat = null;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pointsBuffer);
		// A four-vertex fan over the corners, in winPs order, fills the quad.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}
	
	public void writeToFile(){
		if(this.orgMat!=null){
			MatOfByte obg = new MatOfByte();
			Imgcodecs.imencode(".jpg", this.orgMat, obg);
			// The file name comes from the current time in milliseconds and is kept for drawTo.
			photoName = System.currentTimeMillis()+".jpg";
			FileUtil.saveFile(obg.toArray(), "cache/", photoName);
		}
	}
	
	public void drawTo(Mat dst){
		String path = FileUtil.getAbsPath("cache/", photoName);
		Mat oimg = Imgcodecs.imread(path);
		float[] mvpM = new float[16];
		// Uses the same image-projection-times-model product that places guide points, passed to
		// native code with both images.
		Matrix.multiplyMM(mvpM, 0, ConfigManager.imgProjMatrix, 0, modelM, 0);
		NativeInterface.drawTo(oimg.nativeObj, dst.nativeObj, mvpM);
	}
}
