/*
 * Builds a green wireframe sphere of radius 5 once, in the constructor, and draw only replays the
 * buffers. Five latitude rings at polar angles 25 to 155 degrees hold ten points each. Ten
 * meridian strips reuse the same points, read column-wise from xLine, so both sets lie on one
 * grid.
 */
package com.lanlevan.camera.model;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLFloor extends GLModel {
	FloatBuffer pointsBuffer;
	
	FloatBuffer[] ybufs;
	FloatBuffer[] xbufs;
	int ySize = 5;
	int xSize = 10;
	float[][] xLine = new float[ySize][xSize * 3];
	
	public GLFloor(){
		ybufs = new FloatBuffer[ySize];
		xbufs = new FloatBuffer[xSize];
		
		float[] points = {
				-10, -4, -10,
				-10, -4, 10,
				10, -4, 10,
				10, -4, -10,
		};
		pointsBuffer = bufferUtil(points);
		int radius = 5;
		float[] degs = new float[]{25, 55, 90, 125, 155};
		for(int i=0;i<ySize;i++){
			float y = (float) (Math.cos(Math.toRadians(degs[i])) * radius);
			float xz = (float) (Math.sin(Math.toRadians(degs[i])) * radius);
			if(xz<0) xz = -xz;
			for(int j=0;j<xSize;j++){
				// Points step by 36 degrees; 360 * j / xSize uses integer division, which is exact
				// because 10 divides 360.
				xLine[i][j*3] = (float) (Math.sin(Math.toRadians(360 * j / xSize)) * xz);
				xLine[i][j*3+1] = y;
				// 360/xSize*j gives the same 36-degree steps only because xSize divides 360
				// evenly.
				xLine[i][j*3+2] = (float) (Math.cos(Math.toRadians(360/xSize*j)) * xz);
			}
			ybufs[i] = bufferUtil(xLine[i]);
		}
		for(int i=0;i<xSize;i++){
			float[] points2 = new float[3*ySize];
			for(int j=0;j<ySize;j++){
				points2[j*3] = xLine[j][i*3];
				points2[j*3+1] = xLine[j][i*3+1];
				points2[j*3+2] = xLine[j][i*3+2];
			}
			xbufs[i] = bufferUtil(points2);
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glColor4f(0, 1, 0, 0);
		gl.glLineWidth(3);
		for(int i=0;i<ySize;i++){
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ybufs[i]);
			// Rings are closed loops; each meridian is an open strip running from the top ring to
			// the bottom ring.
			gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, xSize);
		}
		for(int i=0;i<xSize;i++){
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, xbufs[i]);
			gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, ySize);
		}
	}
}
