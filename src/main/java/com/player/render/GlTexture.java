package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.model.ImageInfo;
import com.player.util.TextureUploader;

import java.nio.FloatBuffer;

/**
 * A flat picture (wide-angle image or the frame behind a web video) drawn as one quad fitted into
 * the view. The player always shows it in the wide-angle mode, where zoom and offset apply.
 */
public class GlTexture extends BaseRenderer {
    private final TextureUploader uploader = new TextureUploader();
    private ImageInfo params;
    private float aspectRatio = -1;

    /**
     * Uploads the bitmap at once, so the caller may recycle it afterwards. GL thread only.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            uploader.loadBitmap(bitmap);
        }
    }

    @Override
    public void setSphereConfig(ImageInfo params) {
        super.setSphereConfig(params);
        this.params = params;
        if (params != null && params.width > 0 && params.height > 0) {
            aspectRatio = (float) params.width / params.height;
        }
    }

    /**
     * Builds the program for the current GL context.
     */
    public void prepare(Context context) {
        if (program == 0) {
            createProgram(context);
        }
        ready = true;
    }

    public void draw(Context context) {
        if (program == 0) {
            prepare(context);
        }
        draw();
    }

    @Override
    protected void drawWithMatrix(float[] matrix) {
        if (program == 0 || aspectRatio <= 0 || viewHeight == 0) {
            return;
        }
        float viewRatio = (float) viewWidth / viewHeight;
        float w = aspectRatio > viewRatio ? 1.0f : aspectRatio / viewRatio;
        float h = aspectRatio > viewRatio ? viewRatio / aspectRatio : 1.0f;
        float sx = params != null ? params.texScale.x : 1.0f;
        float sy = params != null ? params.texScale.y : 1.0f;
        FloatBuffer vertices = toFloatBuffer(new float[]{-w, h, w, h, -w, -h, w, -h});
        FloatBuffer texCoords = toFloatBuffer(new float[]{0, 0, sx, 0, 0, sy, sx, sy});
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        uploader.bindTexture();
        GLES20.glUniform1i(textureHandle, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, matrix, 0);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
