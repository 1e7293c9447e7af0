package com.player.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.player.callback.GestureEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the GL texture of a picture, or the three textures of a YUV frame. A new upload replaces
 * the texture; the replaced one is freed by deleteTexture() once the frame that used it is drawn.
 * All calls need the GL thread.
 */
public class TextureUploader {
    /**
     * Largest texture side uploaded as is; larger bitmaps are halved when downscaleLarge is set.
     */
    private static final int MAX_SIZE = 4096;

    public boolean downscaleLarge = false;
    private int textureId = 0;
    private final int[] planeIds = new int[3];
    private final List<Integer> staleIds = new ArrayList<>();
    /**
     * 1 for a picture, 3 for YUV planes; set by the plugin when the source changes.
     */
    private int mode = 1;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean loadBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        Bitmap upload = bitmap;
        while (downscaleLarge && (upload.getWidth() > MAX_SIZE || upload.getHeight() > MAX_SIZE)) {
            upload = Bitmap.createScaledBitmap(upload, upload.getWidth() / 2, upload.getHeight() / 2, true);
        }
        int id = createTexture();
        if (id == 0) {
            return false;
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, upload, 0);
        if (upload != bitmap) {
            upload.recycle();
        }
        if (textureId != 0) {
            staleIds.add(textureId);
        }
        textureId = id;
        mode = 1;
        return true;
    }

    public void uploadYuv(GestureEvent frame) {
        if (frame == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (frame.planes[i] == null) {
                continue;
            }
            int width = i == 0 ? frame.width : frame.width / 2;
            int height = i == 0 ? frame.height : frame.height / 2;
            if (planeIds[i] == 0) {
                planeIds[i] = createTexture();
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeIds[i]);
            }
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frame.planes[i]);
        }
        mode = 3;
    }

    public void bindTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mode == 3 ? planeIds[0] : textureId);
    }

    public void bindPlane(int index) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeIds[index]);
    }

    /**
     * Frees the textures that later uploads replaced.
     */
    public void deleteTexture() {
        if (staleIds.isEmpty()) {
            return;
        }
        int[] ids = new int[staleIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = staleIds.get(i);
        }
        GLES20.glDeleteTextures(ids.length, ids, 0);
        staleIds.clear();
    }

    private int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }
}
