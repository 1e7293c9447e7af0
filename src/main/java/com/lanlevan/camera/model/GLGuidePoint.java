/*
 * Places a red target dot where the view centre lands for a given yaw and one of the preset
 * pitches. It uses the image projection and the rotation from MathFun.euler2Matrix, so
 * ConfigManager.init must have run first. Window depth 0 puts the dot on the near plane.
 */
package com.lanlevan.camera.model;

import android.opengl.GLU;

import com.lanlevan.camera.MathFun;
import com.lanlevan.camera.config.ConfigManager;

import javax.microedition.khronos.opengles.GL10;

public class GLGuidePoint extends GLModel {
	public float[] point;
	public int pitchIndex = 0;
	
	public GLGuidePoint(float yawX, int pitchIndex){
		float[] euler = new float[]{0, ConfigManager.pitches[pitchIndex], yawX};
		float[] modelM = MathFun.euler2Matrix(euler);
		int[] vp = ConfigManager.viewM;
		float[] res_p = new float[4];
		GLU.gluUnProject(vp[2]/2, vp[3]/2, 0, modelM, 0, ConfigManager.imgProjMatrix, 0, vp, 0, res_p, 0);
		point = new float[]{
				res_p[0]/res_p[3], res_p[1]/res_p[3], res_p[2]/res_p[3]
		};
		
		this.pitchIndex = pitchIndex;
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glPointSize(10);
		gl.glColor4f(1, 0, 0, 0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferUtil(point));
		gl.glDrawArrays(GL10.GL_POINTS, 0, 1);
	}
}
