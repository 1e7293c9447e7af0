/*
 * Builds texture coordinates that unwrap the circular image of lens 0 into concentric rings on a
 * triangle-strip mesh, then draws through the base renderer. setSphereConfig rescales the lens
 * circle, creates the ImageMapper, searches for the usable ring radius and fills texCoords ring by
 * ring, so mapPoint only works after it has run. applyRotation adds a fixed Y turn before the
 * configured X, Y and Z rotations. drawWithMatrix adds a front and back pass when both coordinate
 * buffers exist.
 */
package com.player.render;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.player.callback.Vec3;
import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.panorama.ViewMode;
import com.player.util.AppLog;
import com.player.util.ImageMapper;
import com.player.util.OrientationCalc;

import org.opencv.core.Point;

public class CylindricalRenderer extends PanoramaRenderer {
    private static final String TAG = CylindricalRenderer.class.getSimpleName();
    int unusedB, unusedC;
    ImageMapper mapper;
    Vec3 unusedVec = new Vec3();

    /**
     * Turns a mesh grid cell into a direction; projectPoint feeds it a cell and reads back x, y
     * and z.
     */
    OrientationCalc orientation = new OrientationCalc(sectors, slices);

    @Override
    public void setSphereConfig(ImageInfo img) {
        super.setSphereConfig(img);
        // Without lens data no mesh can be built, so the renderer is marked not ready and
        // texCoords keep whatever they held before.
        if (sphereConfig.lenses.isEmpty()) {
            AppLog.log(TAG, "标注信息未获取到,初始化失败  !!!");
            ready = false;
            return;
        }
        // Lens values are in original-image pixels, and scale converts them to the decoded size:
        // width 1920 over originWidth 3840 halves radius and centre. The compound assignments
        // truncate back to integers, and with originWidth 0 the values stay unscaled.
        if (img.originWidth != 0) {
            double scale = img.width * 1d / img.originWidth;
            LensInfo lens0 = img.lenses.get(0);
            lens0.radius *= scale;
            lens0.centerX *= scale;
            lens0.centerY *= scale;
        } else {
            AppLog.log(TAG, "img.originwidth ==0 ， not scale   !!!");
        }
        modeCount = 0;
        // 初始化瓦片值
        mapper = new ImageMapper(img);

        //算出总瓦片数
        int countAngle = (int) Math.ceil(img.fov * slices / 360.0f);
        // Rings needed to cover the fov at slices per 360°, rounded up: fov 185 with 36 slices
        // gives ceil(18.5) = 19. Each ring adds sectors + 1 columns of two vertices, inner and
        // outer.
        vertexCount = (sectors + 1) * countAngle * 2;
        float[] textureCoord
                = new float[vertexCount * 2];
        int index = 0;
        int r, srcR;
        // srcR is the left edge of the lens circle in source pixels.
        srcR = sphereConfig.lenses.get(0).centerX - sphereConfig.lenses.get(0).radius;
        r = sphereConfig.lenses.get(0).centerX;
        PointF sbtain = mapPoint(r, sphereConfig.lenses.get(0).centerY);
        float safe = 4;
        // Starting at the centre, r steps left 2 px at a time until the mapper sends (r, centerY)
        // within 4 px of that edge. The distance centerX - r becomes the ring radius; if r drops
        // below 0 the lens radius is used, and if the centre already maps at or left of the edge
        // the radius is 0.
        if (sbtain.x > srcR) {
            while (Math.abs(sbtain.x - srcR) > safe && r >= 0) {
                r -= 2;
                sbtain = mapPoint(r, sphereConfig.lenses.get(0).centerY);
            }
            if (r < 0) {
                r = img.lenses.get(0).radius;
            } else {
                r = sphereConfig.lenses.get(0).centerX - r;
            }
        } else {
            r = 0;
        }
        Log.d("PanoPlayer", "dstr " + r + " : img.dr" + img.lenses.get(0).radius);
        // With rotateZ -90 on a 360° sphere the search result is replaced by the full lens radius
        // and modeIndex becomes 1.
        if (sphereConfig.rotateZ == -90 && sphereConfig.sphereAngle == 360) {
            //特殊处理，旋转 -90°
            r = img.lenses.get(0).radius;
            modeIndex = 1;
        }

        //所有单个块移动到中心点时，与原点的单位距离
        float shakeUnit = (float) (r * this.angleStep / (img.fov * Math.PI / 360F));
        boolean isReverse//是否反转
                = true;

        // Ring j spans radii l to l + shakeUnit around the lens centre, and the sweep direction
        // alternates from ring to ring.
        for (int j = 0; j < countAngle; j++) {
            //从中心点移动到所在分块，向量上的距离
            float l = shakeUnit * j;
            //向量移动后，分块单位大小
            float loneSize = l + shakeUnit;
            //算出两个点像素
            PointF startPoint, endPoint;
            for (int i = 0; i <= sectors; i++) {
                // Four floats per column: inner point (u, v), then outer point (u, v).
                index = (j * (sectors + 1) + i) * 4;
                float angle;
                if (isReverse) {
                    angle = i * this.angleStep;
                } else {
                    angle = (sectors - i) * this.angleStep;
                }
                // sin feeds x and cos feeds y, so angle 0 points along +y from the lens centre.
                float x = (float) Math.sin(angle);
                float y = (float) Math.cos(angle);

                startPoint = mapPoint(x * l + img.lenses.get(0).centerX, img.lenses.get(0).centerY + y * l);
                endPoint = mapPoint(x * loneSize + img.lenses.get(0).centerX, img.lenses.get(0).centerY + y * loneSize);//向量旋转到下一个块的点
                //旋转 -180° 时反转
                if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT) && sphereConfig.rotateZ == -180) {
                    // In line-flat mode with rotateZ -180, ring and column order are both mirrored
                    // and inner and outer swap places, which flips the unwrapped image; this
                    // branch skips texScale.
                    index = ((countAngle - 1 - j) * (sectors + 1) + sectors - i) * 4;
                    textureCoord[index + 0] = endPoint.x / img.width;
                    textureCoord[index + 1] = endPoint.y / img.height;
                    textureCoord[index + 2] = startPoint.x / img.width;
                    textureCoord[index + 3] = startPoint.y / img.height;

                } else {
                    // Pixel positions are normalised to 0..1 by image size, then scaled by
                    // texScale.
                    textureCoord[index + 0] = startPoint.x / img.width * sphereConfig.texScale.x;
                    textureCoord[index + 1] = startPoint.y / img.height * sphereConfig.texScale.y;
                    textureCoord[index + 2] = endPoint.x / img.width * sphereConfig.texScale.x;
                    textureCoord[index + 3] = endPoint.y / img.height * sphereConfig.texScale.y;
                }
            }
            isReverse = !isReverse;
        }
        texCoords = toFloatBuffer(textureCoord);
    }

    /**
     * Uses the mapper created in setSphereConfig; before that call the field is null and this
     * throws NullPointerException.
     */
    PointF mapPoint(float ix, float iy) {
        return mapper.map(ix, iy);
    }

    /**
     * Maps grid cell (ix, iy) to a pixel: the direction's angle from +y, divided by half the fov,
     * gives the fraction of the lens radius at azimuth atan2(z, x). Fraction 0 hits the centre and
     * 1 the circle edge, and the result is rescaled to the decoded size when originWidth is set.
     */
    private Point projectPoint(int ix, int iy, ImageInfo img) {
        orientation.update(ix, iy);
        Vec3 vec = new Vec3();
        vec.x = orientation.x;
        vec.y = orientation.y;
        vec.z = orientation.z;
        float uu1 = (float) ((float) Math.atan2(Math.sqrt(vec.x * vec.x + vec.z * vec.z), vec.y) / Math.PI * 180.0f);
        float uu = (uu1 / (img.fov / 2.0f));
        float aFactorR = uu;
        float v = (float) Math.atan2(vec.z, vec.x);
        double alpha_2 = 0.5 * (1.0 + aFactorR * Math.cos(v));
        double width = 2.0 * alpha_2 * img.lenses.get(0).radius;
        float x = (float) (sphereConfig.lenses.get(0).centerX - img.lenses.get(0).radius + width);
        float y = (float) ((1.0 + aFactorR * Math.sin(v)) * 0.5 * img.lenses.get(0).radius * 2 + (sphereConfig.lenses.get(0).centerY - img.lenses.get(0).radius));
        if (sphereConfig.originWidth != 0) {
            x = x * sphereConfig.width / sphereConfig.originWidth;
            y = y * sphereConfig.height / sphereConfig.originHeight;
        } else {
            Log.w(TAG, "GetimgXY () --> imgdata.originwidth==0");
        }
        return new Point(x, y);
    }


    /**
     * Each rotateM post-multiplies, so on vertices Z acts first, then Y, then X, and the fixed 90°
     * Y turn acts last.
     */
    @Override
    protected void applyRotation(float[] rotateM) {
        if (true) {
            Matrix.rotateM(rotateM, 0, 90, 0f, 1f, 0f);
        }
        if (sphereConfig != null) {
            Matrix.rotateM(rotateM, 0, sphereConfig.rotateX, 1f, 0f, 0f);
            Matrix.rotateM(rotateM, 0, sphereConfig.rotateY, 0f, 1f, 0f);
            Matrix.rotateM(rotateM, 0, sphereConfig.rotateZ, 0f, 0f, 1f);
        }
    }

    /**
     * The base draw runs first; in front and back mode two more strips follow once both coordinate
     * sets exist, each using backVertexCount vertices and 2-component positions.
     */
    @Override
    protected void drawWithMatrix(float[] viewMatrix) {
        super.drawWithMatrix(viewMatrix);
        //前后处理召唤 两次
        if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            // 如果前置球体和后置球体都标注完成,则绘制
            if (texCoords != null && texCoordsB != null) {
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, backVertexCount);
                //背面图片
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordsB);
                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, backVertices);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, backVertexCount);
            }
        }

    }

}
