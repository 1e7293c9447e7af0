/*
 * Drapes a panorama image over sphere patches. setPhoto frees earlier textures and cuts the image
 * into ceil(cols/rows) vertical slices, each resized to a power-of-two square texture. It then
 * builds one triangle-strip mesh per slice plus one shared texture-coordinate buffer, and draw
 * binds each slice's texture with its mesh. angleRect places the image within a full frame whose
 * width spans 360 degrees and whose height spans 180.
 */
package com.lanlevan.camera.model;

import android.util.FloatMath;

import com.lanlevan.camera.MathFun;
import com.lanlevan.camera.TextureHelper;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class GLSphere extends GLModel {
	final int DEF_SIZEY = 20;
	final float DEF_STEP = (float)Math.PI / DEF_SIZEY;
	
	FloatBuffer texcoords;
	FloatBuffer[] pointsList;
	int[] textures;
	int textureCount;
	int pointCount;
	
	public GLSphere(){}

	public void setPhoto(GL10 gl, Mat photo, Rect angleRect){
		releaseRes(gl);
		Mat org_mat = photo;
		// Example: a 4000x1000 image gives 4 slices of 1000 columns; integer division drops any
		// leftover columns.
		textureCount = (int) FloatMath.ceil(1.0f * org_mat.cols() / org_mat.rows());
		textures = new int[textureCount];
		pointsList = new FloatBuffer[textureCount];
		int step = org_mat.cols()/textureCount;
		int sizeX = 16;
		// Doubles from 16 until the slices together cover the width and one slice is at least the
		// row count, capped at 2048. For 4000x1000 this gives 1024.
		while(sizeX * textureCount < org_mat.cols() || sizeX < org_mat.rows()){
			sizeX <<= 1;
			if(sizeX>=2048)break;
		}
		for(int i=0;i<textureCount;i++){
			Mat mmat = new Mat();
			Mat sub = org_mat.submat(new Rect(step*i, 0, step, org_mat.rows()));
			Imgproc.resize(sub, mmat, new Size(sizeX, sizeX));
			sub.release();
			textures[i] = TextureHelper.createTexture(mmat, gl);
			mmat.release();
		}
		
		// The angular width and height, in radians, that the image covers on the sphere.
		float width = (float)(org_mat.cols()*Math.PI * 2 / angleRect.width);
		float height = (float)(org_mat.rows()*Math.PI / angleRect.height);
		float anglePerTex = width/(float)textureCount;
		// Splits each slice into cells no larger than pi/20 radians (9 degrees) per side.
		int defSizeX = (int)FloatMath.ceil(anglePerTex / DEF_STEP);
		int defSizeY = (int)FloatMath.ceil(height / DEF_STEP);
		float step_x = anglePerTex / (float)defSizeX;
		float step_y = height / (float)defSizeY;
		// Each row of cells yields defSizeX+1 columns with a top and a bottom vertex each.
		pointCount = defSizeY * (defSizeX+1) * 2;
		float[] textureCoor = new float[pointCount * 2];
		// Rows alternate direction so the single strip turns at a row's end instead of jumping
		// back. Texture coordinates and positions must flip on the same rows.
		boolean flipX = true;
		for(int i=0;i<defSizeY;i++){
			for(int j=0;j<=defSizeX;j++){
				// Four floats per column: u with the top v, then u with the bottom v.
				int pid = 4 * ((defSizeX+1) * i + j);
				float pt_y = 1f * i/ (float)defSizeY;
				float pt_x;
				if(flipX){
					pt_x = 1f * j/ (float)defSizeX;
				}else{
					pt_x = 1-1f * j/ (float)defSizeX;
				}
				textureCoor[pid+1] = pt_y;
				textureCoor[pid+3] = pt_y + 1f/(float)defSizeY;
				textureCoor[pid+2] = pt_x;
				textureCoor[pid] = pt_x;
			}
			if(flipX){
				flipX = false;
			}else{
				flipX = true;
			}
		}
		texcoords = bufferUtil(textureCoor);
		
		float[][] degs;
		{
			// Rows start at pi/2 shifted by the vertical offset and descend by step_y.
			float startDeg_y = (float)(Math.PI/2 + (float)-angleRect.y * Math.PI / angleRect.height);
			for(int t=0;t<textureCount;t++){
				float[] points = new float[pointCount * 3];
				// Each slice begins anglePerTex further around than the one before it.
				float startDeg_x = (float)(Math.PI/2 + 2 * Math.PI * angleRect.x / angleRect.width + width * t/textureCount);
				flipX = true;
				for(int i=0;i<defSizeY;i++){
					for(int j=0;j<(defSizeX+1);j++){
						degs = new float[2][2];
						float deg2_y = startDeg_y - i * step_y;
						float deg2_x;
						if(flipX){
							deg2_x = startDeg_x + j * step_x;
						}else{
							deg2_x = startDeg_x + anglePerTex - j * step_x;
						}
						degs[0][1] = deg2_y;
						degs[1][1] = deg2_y-step_y;
						degs[0][0] = degs[1][0] = deg2_x;
						int pid = 3 * 2 * ((defSizeX+1) * i + j);
						for(int k=0;k<degs.length;k++){
							float[] ps = MathFun.degToPoint3D(degs[k]);
							points[pid] = ps[0];
							points[pid+1] = ps[1];
							points[pid+2] = ps[2];
							pid += 3;
						}
					}
					if(flipX){
						flipX = false;
					}else{
						flipX = true;
					}
				}
				pointsList[t] = bufferUtil(points);
			}
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoords);
		for(int i=0;i<textureCount;i++){
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pointsList[i]);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, pointCount);
		}
	}
	
	/**
	 * Called at the start of setPhoto. On the first call textureCount is 0, so no texture is
	 * deleted.
	 */
	public void releaseRes(GL10 gl){
		for(int i=0;i<textureCount;i++){
			TextureHelper.deleteTexture(gl, textures[i]);
		}
		textures=null;
		pointsList=null;
		texcoords=null;
	}
	
}
