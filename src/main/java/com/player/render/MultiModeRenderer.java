/*
 * Turns a two-lens image into a stitched sphere, a flat strip or a front/back pair, using both
 * lenses' calibration. setSphereConfig runs after the base class has built the sphere mesh. It
 * projects every mesh vertex through each lens into its own buffer, one for lens 0 and one for
 * lens 1, and derives a shifted yaw per lens. drawWithMatrix then binds the texture planes and
 * sets the uniforms that createProgram or createProgramFallback looked up. It feeds both
 * coordinate buffers to the shader and draws once, or twice in front/back mode. A program must be
 * built before drawing, because every handle here comes from it.
 */
package com.player.render;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.callback.ShaderLoader;
import com.player.callback.Vec3;
import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.panorama.ViewMode;
import com.player.util.AppLog;
import com.player.util.LensCorrector;
import com.player.util.OrientationCalc;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

public class MultiModeRenderer extends PanoramaRenderer {
    private static final String TAG2 = MultiModeRenderer.class.getSimpleName();
    /**
     * Lens 1 texture coordinates, built in step with texCoords (lens 0) and fed to
     * a_TexCoordinateB.
     */
    FloatBuffer texCoordsB2;
    public float maskDegree = 0;

    int modeType = 1;// 3D = 1 长图=2 前后=3
    float isRight = 0;// 前 = 0 后= 1

    protected int maskDegreeLocation;
    protected int modeTypeLocation;
    protected int deviceTypeLocation;
    protected int isRightLocation;

    protected int yaw0Location;
    protected int yaw1Location;
    protected int gammaLocation;


    protected int texCoordAHandle;
    protected int texCoordBHandle;

    /**
     * Per-lens yaw in degrees, shifted by 270 and folded by 360 in setSphereConfig, and uploaded
     * each frame as yaw0/yaw1.
     */
    protected float yaw0;
    protected float yaw1;

    /**
     * Yields the unit-sphere point for a grid cell (sector, slice) and rotates points in place
     * about an axis; projectPoint relies on both.
     */
    OrientationCalc rotator = new OrientationCalc(sectors, slices);
    Vec3 axisUnused;
    float scaleUnused;
    float offsetUnusedX;
    float offsetUnusedY;


    LensCorrector lensCorrector;


    /**
     * Rotation axes for the lens yaw, pitch and roll in projectPoint, in that order.
     */
    Vec3 axisZ = new Vec3(0, 0, -1);
    Vec3 axisX = new Vec3(-1, 0, 0);
    Vec3 axisY = new Vec3(0, -1, 0);


    /**
     * Builds both lens texture-coordinate buffers to match the base class vertex mesh. It clears
     * ready when the configuration lists no lenses, and otherwise reads lenses 0 and 1.
     */
    @Override
    public void setSphereConfig(ImageInfo imageInfo) {
        super.setSphereConfig(imageInfo);

        // The base class set ready to true just before this, so clearing it here keeps drawing
        // from using a half-built configuration.
        if (this.sphereConfig.lenses.isEmpty()) {
            AppLog.info(TAG2, "标注信息未获取到,初始化失败  !!!");
            ready = false;
        } else {
            this.sphereConfig = imageInfo;
            lensCorrector = new LensCorrector(sphereConfig);
            LensInfo lens0 = sphereConfig.lenses.get(0);
            LensInfo lens1 = sphereConfig.lenses.get(1);
            // Must start true and flip once per slice, exactly like the vertex loop in
            // PanoramaRenderer. Odd slices there run azimuth backwards, so the mirrored column
            // sectors - sc is projected to keep each texture coordinate on its vertex.
            boolean add = true;
            /**
             * 纹理坐标映射
             */
            texCoords = null;
            texCoordsB2 = null;
            rotator.setHeight(slices);

            float textureList0[];
            float textureList1[];
            textureList0 = new float[vertexCount * 2];
            textureList1 = new float[vertexCount * 2];
            // generate texcoords
            for (int st = 0; st < slices; st++) {
                for (int sc = 0; sc <= sectors; sc++) {
                    // Same slot as the base vertex layout: each column holds two vertices (upper
                    // and lower edge of the slice), each with two floats.
                    int offset = ((sectors + 1) * st + sc) * 2 * 2;
                    Point tex0; //左上
                    Point tex1;// 左下
                    Point tex2; //右上
                    Point tex3; //右下
                    tex0 = new Point(0, 0);
                    tex1 = new Point(0, 0);
                    tex2 = new Point(0, 0);
                    tex3 = new Point(0, 0);
                    if (add) {
                        tex0 = projectPoint(sc, st, lens0);
                        tex1 = projectPoint(sc, st + 1, lens0);
                        tex2 = projectPoint(sc, st, lens1);
                        tex3 = projectPoint(sc, st + 1, lens1);
                    } else {
                        tex0 = projectPoint(sectors - sc, st, lens0);
                        tex1 = projectPoint(sectors - sc, st + 1, lens0);
                        tex2 = projectPoint(sectors - sc, st, lens1);
                        tex3 = projectPoint(sectors - sc, st + 1, lens1);
                    }
                    // projectPoint returns image pixels. Dividing by the image size and scaling by
                    // texScale maps them into texture space.
                    textureList0[offset + 0] = (float) (tex0.x / sphereConfig.imageWidth) * sphereConfig.texScale.x; // 左上
                    textureList0[offset + 1] = (float) (tex0.y / sphereConfig.imageHeight) * sphereConfig.texScale.y;
                    textureList0[offset + 2] = (float) (tex1.x / sphereConfig.imageWidth) * sphereConfig.texScale.x; // 左下
                    textureList0[offset + 3] = (float) (tex1.y / sphereConfig.imageHeight) * sphereConfig.texScale.y;

                    textureList1[offset + 0] = (float) (tex2.x / sphereConfig.imageWidth) * sphereConfig.texScale.x; // 右上
                    textureList1[offset + 1] = (float) (tex2.y / sphereConfig.imageHeight) * sphereConfig.texScale.y;
                    textureList1[offset + 2] = (float) (tex3.x / sphereConfig.imageWidth) * sphereConfig.texScale.x; // 右下
                    textureList1[offset + 3] = (float) (tex3.y / sphereConfig.imageHeight) * sphereConfig.texScale.y;

                }
                // Reverses the column order for the next slice, matching the snake-shaped triangle
                // strip.
                add = !add;
            }

            texCoords = toFloatBuffer(textureList0);
            texCoordsB2 = toFloatBuffer(textureList1);

            AppLog.info(TAG2, "初始化完成...");

            // Adds 270 and folds once. For example, yaw 0 gives 270 and yaw 120 gives 390, then
            // 30; exactly 360 is kept because the test is strict.
            yaw0 = lens0.yaw;
            yaw0 = yaw0 + 180;
            yaw0 = yaw0 + 90;
            if (yaw0 > 360) {
                yaw0 = yaw0 - 360;
            }

            yaw1 = lens1.yaw;
            yaw1 = yaw1 + 180;
            yaw1 = yaw1 + 90;
            if (yaw1 > 360) {
                yaw1 = yaw1 - 360;
            }
        }
    }


    /**
     * Maps grid cell (sc, st) to a pixel position in lens l's circle. It takes the sphere point,
     * applies the lens yaw, pitch and roll, measures its angle from the lens axis and its
     * direction around it, and lets lensCorrector turn the angle into a radius fraction.
     */
    private Point projectPoint(int sc, int st, LensInfo l) {
        rotator.update(sc, st);
        Vec3 rot = new Vec3();
        rot.x = rotator.x;
        rot.y = rotator.y;
        rot.z = rotator.z;

        // 按镜头的偏航、俯仰、横滚角依次旋转
        if (l.yaw != 0) {
            rotator.rotateAround(axisZ, (float) Math.toRadians(l.yaw), rot);
        }
        if (l.pitch != 0) {
            rotator.rotateAround(axisX, (float) Math.toRadians(l.pitch), rot);
        }
        if (l.roll != 0) {
            rotator.rotateAround(axisY, (float) Math.toRadians(l.roll), rot);
        }

        // Angle between the rotated point and the +Y axis, from 0 to π. verticalAngle is the
        // direction of the point within the XZ plane.
        float horizontalAngle = (float) Math.atan2(Math.sqrt(rot.x * rot.x + rot.z * rot.z), rot.y);
        float verticalAngle = (float) Math.atan2(rot.z, rot.x);

        // The angle in degrees is divided by half the field of view. For example, 50° with fov 200
        // gives 0.5, and correctRadius maps that fraction to the radius used below.
        float ar = lensCorrector.correctRadius((float) (horizontalAngle / Math.PI * 180.0) / (sphereConfig.fov / 2.0F), l);

        // Convert position in the unit square into texture coordinates
        float x = (float) (0.5 * (1 + ar * Math.cos(verticalAngle)) * l.radius * 2 + (l.centerX - l.radius));
        float y = (float) ((1 + ar * Math.sin(verticalAngle)) * 0.5 * l.radius * 2 + (l.centerY - l.radius));

        float shiftedX = add(x, l.offsetX);
        float shiftedY = addAlt(y, l.offsetY);

        // Scales from canvas units to image pixels. The caller divides by image size again, so the
        // net texture x is shiftedX / textureWidth × texScale.x.
        float imageX = shiftedX * sphereConfig.imageWidth / sphereConfig.textureWidth;
        float imageY = shiftedY * sphereConfig.imageHeight / sphereConfig.textureHeight;
        return new Point(imageX, imageY);
    }

    float add(float a, float b) {
        return (a + b);
    }

    float addAlt(float a, float b) {
        return (a + b);
    }

    /**
     * Shear: x gains s·y and y gains o·x. For example, s 0.5, o 0 maps (1, 2) to (2, 2).
     */
    PointF transformForward(float x, float y, float s, float o) {
        return new PointF(x + (s * y), y + (o * x));
    }

    /**
     * Undoes transformForward by dividing by 1 − s·o, so (2, 2) with s 0.5, o 0 returns (1, 2).
     * When s·o equals 1 the divisor is zero and the results are infinite or NaN.
     */
    PointF transformInverse(float x, float y, float s, float o) {
        return new PointF((x - (s * y)) / (1 - (s * o)), (y - (o * x)) / (1 - (s * o)));
    }

    /**
     * Sets the shared uniforms, then picks geometry by view mode. Plane and 3D both send modetype
     * 1; flat strip sends 2; front/back sends 3 and draws twice.
     */
    @Override
    protected void drawWithMatrix(float[] matrix) {

        // YUV frames bind planes Y, U and V to texture units 0 to 2 and point each sampler at its
        // unit.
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

        GLES20.glUniform1f(yaw0Location, yaw0);
        GLES20.glUniform1f(yaw1Location, yaw1);

        // Only sent when maskAngle is non-zero; otherwise the uniform keeps its last value in the
        // program. For example, maskAngle 270 sends 90.
        if (sphereConfig.maskAngle != 0) {
            maskDegree = sphereConfig.maskAngle - 180;
            GLES20.glUniform1f(maskDegreeLocation, maskDegree);

        }

        // The shader receives 2 for device code 2003 and 1 for any other.
        int deviceTypeWh = 1;

        if (sphereConfig.device == 2003) {
            deviceTypeWh = 2;
        }

        GLES20.glUniform1f(gammaLocation, sphereConfig.gamma);

        GLES20.glUniform1i(deviceTypeLocation, deviceTypeWh);

        GLES20.glUniform1i(textureHandle, 0);//着色器编号 对应 GLES20.GL_TEXTURE0 + i

        // 顶点
        GLES20.glEnableVertexAttribArray(positionHandle);

        // Projection times the caller's model-view matrix, in that order.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, matrix, 0);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        // The plane quad samples one image, so the same planeTexCoords feed both coordinate
        // attributes.
        if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
            modeType = 1;
            GLES20.glUniform1i(modeTypeLocation, modeType);
            if (updatePlaneVertices()) {
                // Prepare the triangle coordinate data
                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, planeVertices);//顶点坐标

                GLES20.glEnableVertexAttribArray(texCoordAHandle);
                GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, planeTexCoords);

                GLES20.glEnableVertexAttribArray(texCoordBHandle);
                GLES20.glVertexAttribPointer(texCoordBHandle, 2, GLES20.GL_FLOAT, false, 0, planeTexCoords);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        } else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            if (texCoords != null && texCoordsB2 != null) {
                modeType = 2;
                GLES20.glUniform1i(modeTypeLocation, modeType);
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);

                GLES20.glEnableVertexAttribArray(texCoordAHandle);
                GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);

                GLES20.glEnableVertexAttribArray(texCoordBHandle);
                GLES20.glVertexAttribPointer(texCoordBHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordsB2);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }

        } else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            // First pass draws lens 0 with isright 0; the second changes isright, coordinate
            // buffer and vertex buffer before drawing lens 1.
            if (texCoords != null && texCoordsB2 != null) {
                modeType = 3;
                GLES20.glUniform1i(modeTypeLocation, modeType);
                isRight = 0;
                GLES20.glUniform1f(isRightLocation, isRight);

                //前
                GLES20.glEnableVertexAttribArray(texCoordAHandle);
                GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);

                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, backVertexCount);
                //后
                isRight = 1;
                GLES20.glUniform1f(isRightLocation, isRight);

                GLES20.glEnableVertexAttribArray(texCoordBHandle);
                GLES20.glVertexAttribPointer(texCoordBHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordsB2);

                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, backVertices);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, backVertexCount);

            }

        } else {
            // Default sphere mode: each vertex carries both lens coordinates so the shader can use
            // either.
            if (texCoords != null && texCoordsB2 != null) {
                modeType = 1;
                GLES20.glUniform1i(modeTypeLocation, modeType);

                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);

                GLES20.glEnableVertexAttribArray(texCoordAHandle);
                GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);

                GLES20.glEnableVertexAttribArray(texCoordBHandle);
                GLES20.glVertexAttribPointer(texCoordBHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordsB2);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount); // 3D模式

            }
        }
    }


    /**
     * Matrix.rotateM multiplies on the right, so vertices are turned about Z first, then Y, then
     * X, in degrees. Skipped until a configuration exists.
     */
    @Override
    protected void applyRotation(float[] matrix) {
        if (sphereConfig != null) {
            Matrix.rotateM(matrix, 0, sphereConfig.rotateX, 1.0F, 0.0F, 0.0F);
            Matrix.rotateM(matrix, 0, sphereConfig.rotateY, 0.0F, 1.0F, 0.0F);
            Matrix.rotateM(matrix, 0, sphereConfig.rotateZ, 0.0F, 0.0F, 1.0F);

        }
    }

    /**
     * Compiles the stitching shaders for pictures and caches every uniform and attribute location.
     * A name the linked program lacks yields -1, and GL ignores glUniform calls made with -1.
     */
    @Override
    public void createProgram(Context context) {

        String vertexShaderCode = ShaderLoader.loadVertexShaderStitch(context);//顶点着色器代码

        String fragmentShaderCode = ShaderLoader.loadFragShaderStitch(context);//片段着色器代码

        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        // The three attribute names are handed to the linker together with the shaders.
        program = ShaderLoader.linkProgram(vertexShader, fragmentShader,
                new String[]{"a_Position", "a_TexCoordinateA", "a_TexCoordinateB"});
        // Get handle to transformation matrix
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        modeTypeLocation = GLES20.glGetUniformLocation(program, "modetype");
        isRightLocation = GLES20.glGetUniformLocation(program, "isright");
        deviceTypeLocation = GLES20.glGetUniformLocation(program, "devicetype");
        yaw0Location = GLES20.glGetUniformLocation(program, "yaw0");
        yaw1Location = GLES20.glGetUniformLocation(program, "yaw1");

        maskDegreeLocation = GLES20.glGetUniformLocation(program, "v_maskdegree");

        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");


        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");

        texCoordAHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateA");
        texCoordBHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateB");
        gammaLocation = GLES20.glGetUniformLocation(program, "gamma");

        samplerHandles[0] = GLES20.glGetUniformLocation(program, "SamplerY");
        samplerHandles[1] = GLES20.glGetUniformLocation(program, "SamplerU");
        samplerHandles[2] = GLES20.glGetUniformLocation(program, "SamplerV");

        colorMatrixHandle = GLES20.glGetUniformLocation(program, "colorConversionMatrix");

        isYuvHandle = GLES20.glGetUniformLocation(program, "isYuv420");


    }

    /**
     * Same stitching vertex shader with the video fragment shader. It looks up the same handles as
     * createProgram except the YUV samplers, colour matrix and isYuv420, which keep their current
     * field values.
     */
    @Override
    public void createProgramFallback(Context context) {

        String vertexShaderCode = ShaderLoader.loadVertexShaderStitch(context);//顶点着色器代码

        String fragmentShaderCode = ShaderLoader.loadFragShaderStitchVideo(context);//片段着色器代码
        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        program = ShaderLoader.linkProgram(vertexShader, fragmentShader,
                new String[]{"a_Position", "a_TexCoordinateA", "a_TexCoordinateB"});
        // Get handle to transformation matrix
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        modeTypeLocation = GLES20.glGetUniformLocation(program, "modetype");
        isRightLocation = GLES20.glGetUniformLocation(program, "isright");
        deviceTypeLocation = GLES20.glGetUniformLocation(program, "devicetype");
        yaw0Location = GLES20.glGetUniformLocation(program, "yaw0");
        yaw1Location = GLES20.glGetUniformLocation(program, "yaw1");
        gammaLocation = GLES20.glGetUniformLocation(program, "gamma");
        maskDegreeLocation = GLES20.glGetUniformLocation(program, "v_maskdegree");

        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");


        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");

        texCoordAHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateA");
        texCoordBHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateB");
    }
}
