/*
 * Uploads pixels from an Android Bitmap or an OpenCV Mat into GL textures with nearest-neighbour
 * filtering. Each create method generates one texture name and hands it to the matching update
 * method, which binds it and replaces its image; deleteTexture frees a name. The Mat path copies
 * pixels into a direct byte buffer first, since GL reads native memory.
 */
package com.lanlevan.camera;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.opencv.core.Mat;

public class TextureHelper {
	
	/**
	 * Returns the new texture name; the texture is left bound.
	 */
	public static int createTexture(Bitmap bitmap,GL10 gl) {
		int[] _texture = new int[1];  
		gl.glGenTextures(1, _texture, 0);
		final int texId = _texture[0];
		updateTexture(bitmap, gl, texId);
		return texId;
	}
	public static int createTexture(Mat mat,GL10 gl) {
		int[] _texture = new int[1];  
		gl.glGenTextures(1, _texture, 0);
		final int texId = _texture[0];
		updateTexture(mat, gl, texId);
		return texId;
	}
	public static void updateTexture(Mat mat,GL10 gl,int texId) {
		final ByteBuffer pixels = mat2Buffer(mat);
        gl.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
        gl.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);

        // Two-channel mats are uploaded as packed 5-6-5 RGB, two bytes per pixel; channel counts
        // other than 2, 3 or 4 bind the texture but upload no image.
        if(mat.channels()==2){
        	gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, mat.cols(), mat.rows(), 0,
            		GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixels);
        }else if(mat.channels()==3){
        	gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, mat.cols(), mat.rows(), 0,
            		GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, pixels);
        }else if(mat.channels()==4){
        	gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mat.cols(), mat.rows(), 0,
            		GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
	}
	public static void updateTexture(Bitmap bitmap,GL10 gl,int texId) {
		gl.glBindTexture(GLES20.GL_TEXTURE_2D, texId);

		gl.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
		gl.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
		// 校正算法
		gl.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT,
						GLES10.GL_NICEST);

			
		// Uses the bitmap's own format and size for the upload.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);		
        
	}
	public static void deleteTexture(GL10 gl,int texId) {
		int[] _texture = new int[1];
		_texture[0] = texId;
		gl.glDeleteTextures(1, _texture, 0);
	}
	
    private static ByteBuffer mat2Buffer(Mat mat) {
        // Sized for one byte per channel, so the mat is read as 8-bit data in row-major order.
        final byte[] array = new byte[mat.cols()*mat.rows()*mat.channels()];
        mat.get(0, 0, array);
        final ByteBuffer pixels = ByteBuffer.allocateDirect(array.length);
        pixels.put(array);
        ((Buffer) pixels).position(0);
        // Position is reset to 0 so GL reads from the first pixel rather than from the end of the
        // written data.
        return pixels;
    }
}
