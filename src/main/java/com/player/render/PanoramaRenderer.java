/*
 * Builds the textured geometry for a panoramic image and draws it with a single texture.
 * setSphereConfig fills a latitude/longitude sphere as one triangle strip. loadBitmap or
 * loadTexture hands pixels to a TextureUploader, which drawWithMatrix binds before drawing the
 * sphere, a flat strip or a plane quad sized from the image aspect ratio. slices, sectors and
 * angleStep are shared with subclasses, which index their own buffers with the same layout.
 * setSlices therefore has to run before setSphereConfig to change the mesh.
 */
package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.callback.AngleUtil;
import com.player.callback.GestureEvent;
import com.player.data.model.ImageInfo;
import com.player.panorama.ViewMode;
import com.player.util.AppLog;
import com.player.util.TextureUploader;

import java.nio.FloatBuffer;

/**
 * 全景渲染器
 */
public abstract class PanoramaRenderer extends BaseRenderer {
    private static final String TAG = PanoramaRenderer.class.getSimpleName();

    public TextureUploader textureUploader; //纹理装载

    FloatBuffer vertices;
    FloatBuffer texCoords;
    FloatBuffer texCoordsB;
    /**
     * Rows of latitude. Two columns per row (sectors) and a step of π/slices make the rows span π
     * and the columns 2π.
     */
    int slices = 80;
    int sectors = slices * 2;
    float angleStep = (float) Math.PI / slices;
    int vertexCount;

    int backVertexCount;
    FloatBuffer backVertices;
    FloatBuffer planeVertices;
    FloatBuffer planeTexCoords;

    public boolean isYuv420 = false;

    /**
     * −1 means no image yet; updatePlaneVertices refuses to build the quad until it changes.
     */
    public float aspectRatio = -1;
    ViewMode lastViewMode = viewMode;

    protected boolean fixedRatio = false;

    boolean mirror = false;//镜像

    /**
     * Each row becomes two vertices per column, for the upper and lower edge. The direction
     * alternates per row, so the whole sphere draws as one GL_TRIANGLE_STRIP without jumps.
     */
    @Override
    public void setSphereConfig(ImageInfo imageInfo) {
        super.setSphereConfig(imageInfo);

        float x, y, z;
        boolean add = true;
        AppLog.info(TAG, "初始化开始...");
        // With the default 80 slices: 161 columns × 80 rows × 2 = 25760 vertices, 3 floats each.
        vertexCount = (sectors + 1) * slices * 2;
        float vertexList[];
        vertices = null;
        vertexList = new float[vertexCount * 3];
        for (int st = 0; st < slices; st++) {
            // Starts at π/2 and drops one step per row, so the last row's lower edge reaches −π/2.
            float altitude = 1.5707964F - st * angleStep;

            for (int sc = 0; sc <= sectors; sc++) {
                float ss[][] = {new float[2], new float[2]};//2个坐标
                // 奇偶行交替方向，保证三角形带连续
                float azimuth = add ? sc * angleStep : (float) (6.283185307179586 - sc * angleStep);
                ss[0][0] = ss[1][0] = azimuth;
                ss[0][1] = altitude;
                ss[1][1] = altitude - angleStep;

                // slices * 2 + 1 equals sectors + 1 because setSlices keeps sectors at twice
                // slices, matching the offsets subclasses compute.
                int off = ((slices * 2 + 1) * st + sc) * 2 * 3;//两个点
                for (int s = 0; s < ss.length; s++) {
                    float[] xyz = AngleUtil.toCartesian(ss[s]);
                    x = xyz[0];
                    y = xyz[1];
                    z = xyz[2];
                    vertexList[off] = x;
                    vertexList[off + 1] = y;
                    vertexList[off + 2] = z;
                    off += 3;
                }
            }
            add = !add;
        }
        vertices = toFloatBuffer(vertexList);

        // Subclasses may clear this again if their own setup fails.
        ready = true;
        AppLog.info(TAG, "初始化中...");
    }

    /**
     * Builds the picture program for the current GL context, once.
     */
    public void prepare(Context context) {
        // Runs only while no program exists, so repeated calls reuse the first one built.
        if (program == 0) {
            createProgram(context);
        }
    }

    /**
     * Builds the video program (external decoder texture) for the current GL context, once.
     */
    public void setContext(Context context) {
        if (program == 0) {
            createProgramFallback(context);
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Values of zero or less are ignored; the new mesh size takes effect at the next
     * setSphereConfig.
     */
    public void setSlices(int slice) {
        if (slice > 0) {
            this.slices = slice;
            this.sectors = slices * 2;
            this.angleStep = (float) Math.PI / slices;
        }
    }

    /**
     * 上传bitmap 到OpenGL 纹理
     */
    public boolean loadBitmap(Bitmap img) {
        if (textureUploader == null)
            textureUploader = new TextureUploader();
        if (img == null || img.isRecycled()) {
            AppLog.info(TAG, "img == null || img.isRecycled()");
            return false;
        }

        textureUploader.downscaleLarge = mirror;
        // For example, a 4000×2000 bitmap gives 2.0, which the plane quad uses.
        aspectRatio = (float) img.getWidth() / (float) img.getHeight();
        boolean b = textureUploader.loadBitmap(img);
        return b;
    }

    /**
     * bitmap 回调，默认空实现
     */
    public void onBitmapLoaded(Bitmap bitmap, int index) {

    }

    /**
     * 上传帧数据到OpenGL 纹理
     */
    public void loadTexture(GestureEvent event) {
        if (textureUploader == null)
            textureUploader = new TextureUploader();
        textureUploader.uploadYuv(event);//上传纹理
    }

    @Override
    public void onFovChanged(float fovychanged) {
        aspectRatio = fovychanged;

    }

    /**
     * synchronized so the texture is deleted while no other synchronized call on this renderer
     * runs.
     */
    @Override
    public synchronized void onFrameComplete() {
        //删除纹理
        if (textureUploader != null) {
            textureUploader.deleteTexture();
        }
    }

    /**
     * 按图片宽高比与视图宽高计算平面模式的顶点和纹理坐标，
     * 宽高比未知时返回 false
     */
    public boolean updatePlaneVertices() {
        modeCount = 0;
        // Example: view 1080×1920 with aspect 2 gives 540 < 1920, so width 1 and height
        // 0.5·1080/1920 = 0.28125. View 1920×1080 with aspect 1 gives width 1080/1920 = 0.5625 and
        // height 1.
        if (aspectRatio == -1) {
            return false;
        }
        float width;
        float height;
        if ((float) viewWidth / aspectRatio < viewHeight) {
            width = 1;
            height = (1 / aspectRatio) * viewWidth / viewHeight;
        } else {
            width = aspectRatio * viewHeight / viewWidth;
            height = 1;
        }
        // Corners in strip order: top-left, top-right, bottom-left, bottom-right. The texture
        // coordinate rows below follow that order, with v = 0 on the top edge.
        float[] planeCoords = new float[]{
                -width, height,
                width, height,
                -width, -height,
                width, -height};//顶点

        PointF texSize = sphereConfig.texScale;
        float[] planeTexCoords0 = new float[]{
                0, 0,
                texSize.x, 0,
                0, texSize.y,
                texSize.x, texSize.y};//纹理坐标
        planeVertices = toFloatBuffer(planeCoords);
        this.planeTexCoords = toFloatBuffer(planeTexCoords0);
        return true;
    }

    private float scaleX = 1;
    private float scaleY = 1;


    /**
     * Fits a 2:1 area into the view: full width when the view is narrower than twice its height,
     * otherwise full height.
     */
    private void updateScale() {
        if ((float) viewWidth / 2 < viewHeight) {
            scaleX = 1F;
            scaleY = 0.5F * (float) viewWidth / viewHeight;
        } else {
            scaleY = 1F;
            scaleX = 2F * (float) viewHeight / viewWidth;
        }
    }


    /**
     * Single-texture draw. Front/back mode is left to subclasses and draws nothing here.
     */
    @Override
    protected void drawWithMatrix(float[] matrix) {

        if (isYuv420) {
            if (textureUploader != null) {
                for (int i = 0; i < 3; i++) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                    textureUploader.bindPlane(i);

                    GLES20.glUniform1i(samplerHandles[i], i);

                }
            }
            GLES20.glUniformMatrix3fv(colorMatrixHandle, 1, false, yuvToRgbMatrix, 0);

            GLES20.glUniform1f(isYuvHandle, 1F);
        } else {


            if (textureUploader != null) {
                textureUploader.bindTexture();
            }
            GLES20.glUniform1f(isYuvHandle, 0F);

        }




        // Pass in the texture information
        GLES20.glUniform1i(textureHandle, 0);//着色器编号 对应 GLES20.GL_TEXTURE0 + i
        // Both values are uploaded before updatePlaneVertices resets modeCount, so that reset is
        // only seen on the next frame.
        GLES20.glUniform1f(forwardHandle, modeIndex);
        GLES20.glUniform1f(frontHandle, modeCount);

        // 顶点
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, matrix, 0);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
            lastViewMode = viewMode;
            if (updatePlaneVertices()) {
                // Prepare the triangle coordinate data
                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
                        0, planeVertices);
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0,
                        planeTexCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        } else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            if (texCoords != null) {
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

            }

        } else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            // 前后模式在此不绘制
        } else {
            if (texCoords != null) {
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        }
    }

    public float rotationX = 0;
    public float rotationY = 0;
    public float rotationZ = 0;
    public float zoom2 = 0;//缩放


    /**
     * Uploaded with transpose false, so GL reads it column by column: each row of three literals
     * below is one column.
     */
    static float yuvToRgbMatrix[] = new float[]{
            1.164f, 1.164f, 1.164f,
            0, -0.213f, 2.112f,
            1.793f, -0.533f, 0,
    };

}
