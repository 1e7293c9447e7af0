package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.util.TextureUploader;

import java.nio.FloatBuffer;

/**
 * A cube panorama: six face pictures on the inside of a cube around the camera. Until a face has
 * arrived, its part of the preview strip stands in for it (six square faces side by side in the
 * order left, front, right, back, up, down).
 */
public class CubeTexture extends BaseRenderer {
    private static final int FRONT = 0, BACK = 1, LEFT = 2, RIGHT = 3, UP = 4, DOWN = 5;
    /**
     * Faces of the preview strip, left to right.
     */
    private static final int[] STRIP_ORDER = {LEFT, FRONT, RIGHT, BACK, UP, DOWN};
    /**
     * Corners of each face (top left, top right, bottom left, bottom right) seen from inside.
     */
    private static final float[][] FACE_VERTICES = {
            {-1, 1, -1, 1, 1, -1, -1, -1, -1, 1, -1, -1},
            {1, 1, 1, -1, 1, 1, 1, -1, 1, -1, -1, 1},
            {-1, 1, 1, -1, 1, -1, -1, -1, 1, -1, -1, -1},
            {1, 1, -1, 1, 1, 1, 1, -1, -1, 1, -1, 1},
            {-1, 1, 1, 1, 1, 1, -1, 1, -1, 1, 1, -1},
            {-1, -1, -1, 1, -1, -1, -1, -1, 1, 1, -1, 1}};
    private static final float[] FACE_TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    private final Bitmap[] pending = new Bitmap[6];
    private final boolean[] loaded = new boolean[6];
    private final TextureUploader[] faces = new TextureUploader[6];

    public synchronized void setPreview(Bitmap strip) {
        if (strip == null || strip.isRecycled()) {
            return;
        }
        int size = strip.getWidth() / STRIP_ORDER.length;
        if (size == 0 || strip.getHeight() < size) {
            return;
        }
        for (int i = 0; i < STRIP_ORDER.length; i++) {
            int face = STRIP_ORDER[i];
            if (!loaded[face]) {
                pending[face] = Bitmap.createBitmap(strip, i * size, 0, size, size);
            }
        }
    }

    public void setFront(Bitmap bitmap) {
        setFace(FRONT, bitmap);
    }

    public void setBack(Bitmap bitmap) {
        setFace(BACK, bitmap);
    }

    public void setLeft(Bitmap bitmap) {
        setFace(LEFT, bitmap);
    }

    public void setRight(Bitmap bitmap) {
        setFace(RIGHT, bitmap);
    }

    public void setUp(Bitmap bitmap) {
        setFace(UP, bitmap);
    }

    public void setDown(Bitmap bitmap) {
        setFace(DOWN, bitmap);
    }

    private synchronized void setFace(int face, Bitmap bitmap) {
        if (bitmap != null) {
            pending[face] = bitmap;
            loaded[face] = true;
        }
    }

    /**
     * Builds the program if needed and uploads the faces received since the last call. GL thread
     * only.
     */
    public synchronized void prepare(Context context) {
        if (program == 0) {
            createProgram(context);
        }
        for (int i = 0; i < 6; i++) {
            if (pending[i] != null) {
                if (faces[i] == null) {
                    faces[i] = new TextureUploader();
                }
                faces[i].loadBitmap(pending[i]);
                pending[i] = null;
            }
        }
        ready = true;
    }

    @Override
    protected synchronized void drawWithMatrix(float[] matrix) {
        if (program == 0) {
            return;
        }
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, matrix, 0);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        FloatBuffer texCoords = toFloatBuffer(FACE_TEX_COORDS);
        for (int i = 0; i < 6; i++) {
            if (faces[i] == null) {
                continue;
            }
            faces[i].bindTexture();
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, toFloatBuffer(FACE_VERTICES[i]));
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            faces[i].deleteTexture();
        }
    }
}
