/*
 * Renders a four-lens fisheye image either on the sphere mesh or laid out flat as four
 * side-by-side strips. setSphereConfig projects every mesh vertex through each lens's orientation
 * and radial distortion into one texture-coordinate buffer per lens and sets per-lens yaw values
 * for the shader. Sphere drawing waits until that has run. createProgramFallback compiles the
 * fisheye shaders and caches the uniform and attribute locations that drawWithMatrix fills. In
 * plane mode updatePlaneVertices rebuilds the four quads from view size and aspect ratio on each
 * draw.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.callback.ShaderLoader;
import com.player.callback.Vec3;
import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.panorama.ViewMode;
import com.player.util.AppLog;
import com.player.util.OrientationCalc;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

public class FisheyeRenderer extends PanoramaRenderer {

    private static final String TAG = FisheyeRenderer.class.getSimpleName();

    /**
     * One texture-coordinate buffer per lens, in lens order; a non-null first entry is what lets
     * sphere mode draw.
     */
    FloatBuffer[] sphereTexCoords = new FloatBuffer[4];
    /**
     * Quad positions for plane mode, one per lens, bound to the position attribute.
     */
    FloatBuffer[] planeTexCoordSets = new FloatBuffer[4];

    /**
     * Attribute and uniform locations filled by createProgramFallback, index i matching lens i and
     * texture unit i.
     */
    protected int[] texCoordHandles = new int[4];
    protected int[] textureLocations = new int[4];
    protected int[] yawLocations = new int[4];
    protected int xLimitLocation;
    protected int modeTypeLocation;
    /**
     * Right edge of the plane layout in clip units, sent to the xlimt uniform.
     */
    protected float xLimit = 0f;

    /**
     * Per-lens yaw in degrees for the shader, set in setSphereConfig.
     */
    protected float[] yawAngles = new float[4];
    OrientationCalc orientation = new OrientationCalc(sectors, slices);

    /**
     * Axes for a lens's yaw, pitch and roll in projectPoint, each along a negative axis.
     */
    Vec3 yawAxis = new Vec3(0f, 0f, -1f);
    Vec3 pitchAxis = new Vec3(-1f, 0f, 0f);
    Vec3 rollAxis = new Vec3(0f, -1f, 0f);

    @Override
    public void setSphereConfig(ImageInfo img) {
        super.setSphereConfig(img);
        // Without lens data the renderer is marked not ready and earlier buffers stay in place.
        if (sphereConfig.lenses.isEmpty()) {
            AppLog.log(TAG, "标注信息未获取到,初始化失败  !!!");
            ready = false;
            return;
        }
        sphereConfig = img;
        // Four lenses are needed; get(3) throws IndexOutOfBoundsException with fewer.
        LensInfo lens0 = sphereConfig.lenses.get(0);
        LensInfo lens1 = sphereConfig.lenses.get(1);
        LensInfo lens2 = sphereConfig.lenses.get(2);
        LensInfo lens3 = sphereConfig.lenses.get(3);

        boolean isReverse//是否反转
                = true;
        // Arrays use the inherited vertexCount, which must be at least slices × (sectors + 1) × 2
        // to keep the loop's writes in bounds.
        float[] textureCoord0
                = new float[vertexCount * 2];
        float[] textureCoord1
                = new float[vertexCount * 2];
        float[] textureCoord2
                = new float[vertexCount * 2];
        float[] textureCoord3
                = new float[vertexCount * 2];
        Point p0_0, p1_0;
        Point p0_1, p1_1;
        Point p0_2, p1_2;
        Point p0_3, p1_3;
        // For each column, row j adds for every lens its point on row j and its point on row j +
        // 1. Column order reverses on alternate rows.
        for (int j = 0; j < slices; j++) {
            for (int i = 0; i <= sectors; i++) {
                // Four floats per column: (u, v) on row j, then (u, v) on row j + 1.
                int index = (j * (sectors + 1) + i) * 4;
                p0_0 = new Point(0, 0);
                p1_0 = new Point(0, 0);

                p0_1 = new Point(0, 0);
                p1_1 = new Point(0, 0);

                p0_2 = new Point(0, 0);
                p1_2 = new Point(0, 0);

                p0_3 = new Point(0, 0);
                p1_3 = new Point(0, 0);
                if (isReverse) {
                    p0_0 = projectPoint(i, j, lens0);
                    p1_0 = projectPoint(i, j + 1, lens0);

                    p0_1 = projectPoint(i, j, lens1);
                    p1_1 = projectPoint(i, j + 1, lens1);

                    p0_2 = projectPoint(i, j, lens2);
                    p1_2 = projectPoint(i, j + 1, lens2);

                    p0_3 = projectPoint(i, j, lens3);
                    p1_3 = projectPoint(i, j + 1, lens3);

                } else {
                    p0_0 = projectPoint(sectors - i, j, lens0);
                    p1_0 = projectPoint(sectors - i, j + 1, lens0);

                    p0_1 = projectPoint(sectors - i, j, lens1);
                    p1_1 = projectPoint(sectors - i, j + 1, lens1);

                    p0_2 = projectPoint(sectors - i, j, lens2);
                    p1_2 = projectPoint(sectors - i, j + 1, lens2);

                    p0_3 = projectPoint(sectors - i, j, lens3);
                    p1_3 = projectPoint(sectors - i, j + 1, lens3);
                }

                // Normalised by decoded image size; texScale is not applied on the sphere path.
                textureCoord0[index + 0] = (float) (p0_0.x / sphereConfig.width);
                textureCoord0[index + 1] = (float) (p0_0.y / sphereConfig.height);
                textureCoord0[index + 2] = (float) (p1_0.x / sphereConfig.width);
                textureCoord0[index + 3] = (float) (p1_0.y / sphereConfig.height);

                textureCoord1[index + 0] = (float) (p0_1.x / sphereConfig.width);
                textureCoord1[index + 1] = (float) (p0_1.y / sphereConfig.height);
                textureCoord1[index + 2] = (float) (p1_1.x / sphereConfig.width);
                textureCoord1[index + 3] = (float) (p1_1.y / sphereConfig.height);

                textureCoord2[index + 0] = (float) (p0_2.x / sphereConfig.width);
                textureCoord2[index + 1] = (float) (p0_2.y / sphereConfig.height);
                textureCoord2[index + 2] = (float) (p1_2.x / sphereConfig.width);
                textureCoord2[index + 3] = (float) (p1_2.y / sphereConfig.height);

                textureCoord3[index + 0] = (float) (p0_3.x / sphereConfig.width);
                textureCoord3[index + 1] = (float) (p0_3.y / sphereConfig.height);
                textureCoord3[index + 2] = (float) (p1_3.x / sphereConfig.width);
                textureCoord3[index + 3] = (float) (p1_3.y / sphereConfig.height);
            }
            isReverse = !isReverse;
        }

        sphereTexCoords[0] = toFloatBuffer(textureCoord0);
        sphereTexCoords[1] = toFloatBuffer(textureCoord1);
        sphereTexCoords[2] = toFloatBuffer(textureCoord2);
        sphereTexCoords[3] = toFloatBuffer(textureCoord3);

        /** 设置初始角度 **/
        for (int i = 0; i < 4; i++) {
            // Shader yaw is lens yaw plus 225°, wrapped once: yaw 180 gives 405 - 360 = 45, while
            // yaw 135 gives exactly 360, which stays.
            LensInfo lens = sphereConfig.lenses.get(i);
            yawAngles[i] = lens.yaw + 180 + 45;
            if (yawAngles[i] > 360) {
                yawAngles[i] = yawAngles[i] - 360;
            }
        }

        AppLog.log(TAG, "初始化完成！！！！");
        // Only a full build sets ready; the empty-lens path above leaves it false.
        ready = true;
    }

    /**
     * Maps grid cell (ix, iy) to a source pixel for one lens. The grid direction is turned by the
     * lens's yaw, pitch and roll in that order, and any zero angle is skipped. Its angle from +y,
     * divided by half the lens fov, passes through the distortion polynomial to give the fraction
     * of the radius at azimuth atan2(z, x).
     */
    private Point projectPoint(int ix, int iy, LensInfo lens) {
        orientation.update(ix, iy);
        Vec3 vec = new Vec3();
        vec.x = orientation.x;
        vec.y = orientation.y;
        vec.z = orientation.z;
        if (lens.yaw != 0) {
            orientation.rotateAround(yawAxis, (float) Math.toRadians(lens.yaw), vec);
        }
        if (lens.pitch != 0) {
            orientation.rotateAround(pitchAxis, (float) Math.toRadians(lens.pitch), vec);
        }
        if (lens.roll != 0) {
            orientation.rotateAround(rollAxis, (float) Math.toRadians(lens.roll), vec);
        }
        // A direction 45° off +y with lens fov 180 gives uu = 45 / 90 = 0.5.
        float uu1 = (float) ((float) Math.atan2(Math.sqrt(vec.x * vec.x + vec.z * vec.z), vec.y) / Math.PI * 180.0f);
        float uu = (uu1 / (lens.fov / 2.0f));
        float aFactorR = uu;
        float v = (float) Math.atan2(vec.z, vec.x);
        float ur = applyLensPolynomial(aFactorR, lens);
        // ur 0 lands on the lens centre and ur 1 on the circle edge, at centerX + radius·cos v and
        // centerY + radius·sin v.
        float x = (float) (0.5 * (1.0 + ur * Math.cos(v)) * lens.radius * 2 + (lens.centerX - lens.radius));
        float y = (float) ((1.0 + ur * Math.sin(v)) * 0.5 * lens.radius * 2 + (lens.centerY - lens.radius));
        // Offsets are added in original-image pixels, before the resize to decoded width and
        // height.
        float ax = addX(x, lens.offsetX);
        float ay = addY(y, lens.offsetY);
        float px = ax * sphereConfig.width * 1f / sphereConfig.originWidth;
        float py = ay * sphereConfig.height * 1f / sphereConfig.originHeight;
        return new Point(px, py);
    }

    float addX(float x, float m) {
        return x + m;
    }

    float addY(float y, float n) {
        return y + n;
    }

    /**
     * Returns false while aspectRatio is -1. Otherwise it fits the image into the view in clip
     * units: a 1000×1000 view with aspectRatio 2 takes the first branch, giving right 1 and top
     * 1/2 × 1000/1000 = 0.5, so the image is letterboxed.
     */
    @Override
    public boolean updatePlaneVertices() {
        if (aspectRatio != -1f) {
            float right, left, top, bottom;

            if (viewWidth / aspectRatio < viewHeight) {
                right = 1f;
                left = -1f;
                top = 1f / aspectRatio * viewWidth / viewHeight;
                bottom = -top;
            } else {
                top = 1f;
                bottom = -1f;
                right = 1f * aspectRatio * viewHeight / viewWidth;
                left = -right;
            }
            // left..right is split into four equal vertical strips with lens 0 leftmost. Each
            // strip lists top-left, top-right, bottom-left and bottom-right for a four-vertex
            // triangle strip.
            xLimit = right;
            float[] plane0 = new float[]{
                    left, top,
                    left / 2f, top,
                    left, bottom,
                    left / 2f, bottom
            };

            float[] plane1 = new float[]{
                    left / 2f, top,
                    0f, top,
                    left / 2f, bottom,
                    0f, bottom
            };

            float[] plane2 = new float[]{
                    0f, top,
                    right / 2f, top,
                    0f, bottom,
                    right / 2f, bottom
            };

            float[] plane3 = new float[]{
                    right / 2f, top,
                    right, top,
                    right / 2f, bottom,
                    right, bottom
            };

            float px = sphereConfig.texScale.x;
            float py = sphereConfig.texScale.y;

            // All four strips share these: the top-left vertex gets (px, py) and the bottom-right
            // (0, 0), so texture axes run opposite to vertex order on both sides. px and py bound
            // sampling to the texScale part of the texture.
            float[] planeTexCoords = new float[]{
                    px, py,
                    px, 0,
                    0, py,
                    0, 0,
            };
            planeTexCoordSets[0] = toFloatBuffer(plane0);
            planeTexCoordSets[1] = toFloatBuffer(plane1);
            planeTexCoordSets[2] = toFloatBuffer(plane2);
            planeTexCoordSets[3] = toFloatBuffer(plane3);

            this.planeTexCoords = toFloatBuffer(planeTexCoords);
            return true;
        }
        return false;
    }

    @Override
    public void drawWithMatrix(float[] viewMatrix) {
        GLES20.glUseProgram(program);
        // Both modes upload projection × view as u_MVPMatrix before drawing.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionHandle);
        // Sphere mode binds sampler i to texture unit i and sends lens i's yaw, but draws only
        // after setSphereConfig has filled the buffers.
        if (viewMode != ViewMode.VIEWMODE_PLANE) {
            for (int i = 0; i < 4; i++) {
                GLES20.glUniform1i(textureLocations[i], i);
                GLES20.glUniform1f(yawLocations[i], yawAngles[i]);
            }
            if (sphereTexCoords[0] != null) {
                // The sphere path sends modetype 1 (the plane path sends 2), binds all four
                // coordinate sets at once and draws the mesh in one call with 3-component
                // positions.
                GLES20.glUniform1i(modeTypeLocation, 1);
                for (int i = 0; i < 4; i++) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                }
                for (int i = 0; i < 4; i++) {
                    GLES20.glEnableVertexAttribArray(texCoordHandles[i]);
                    GLES20.glVertexAttribPointer(texCoordHandles[i], 2, GLES20.GL_FLOAT, false, 0, sphereTexCoords[i]);
                }
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        } else if (viewMode == ViewMode.VIEWMODE_PLANE) {
            // The quads are rebuilt from the current view each frame, then drawn as four separate
            // 4-vertex strips, each with its own positions and the shared texture coordinates.
            GLES20.glUniform1i(modeTypeLocation, 2);
            GLES20.glUniform1f(xLimitLocation, xLimit);
            if (updatePlaneVertices()) {
                for (int i = 0; i < 4; i++) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                    GLES20.glUniform1i(textureLocations[i], i);
                    GLES20.glEnableVertexAttribArray(texCoordHandles[i]);
                    GLES20.glVertexAttribPointer(texCoordHandles[i], 2, GLES20.GL_FLOAT, false, 0, planeTexCoords);
                    GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, planeTexCoordSets[i]);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }
        }


    }

    /**
     * Each rotateM post-multiplies, so on vertices Z acts first, then Y, then X.
     */
    @Override
    protected void applyRotation(float[] rotateM) {
        if (sphereConfig != null) {
            Matrix.rotateM(rotateM, 0, sphereConfig.rotateX, 1f, 0f, 0f);
            Matrix.rotateM(rotateM, 0, sphereConfig.rotateY, 0f, 1f, 0f);
            Matrix.rotateM(rotateM, 0, sphereConfig.rotateZ, 0f, 0f, 1f);
        }
    }

    /**
     * Needs a current GL context. Attribute names are bound at link time, then the matrix, mode,
     * limit, yaw and sampler uniforms and the position and four texture-coordinate attributes are
     * looked up; any name not found yields location -1.
     */
    @Override
    public void createProgramFallback(Context context) {
        String vertexShader = ShaderLoader.loadVertexShader4Fisheye(context);
        String fragShader = ShaderLoader.loadFragShader4FisheyeVideo(context);
        int vShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragShader);

        program = ShaderLoader.linkProgram(vShader, fShader, new String[]{
                "a_Position",
                "a_TexCoordinate0",
                "a_TexCoordinate1",
                "a_TexCoordinate2",
                "a_TexCoordinate3",
                "aw_TexCoordinate0",
                "aw_TexCoordinate1",
                "aw_TexCoordinate2",
                "aw_TexCoordinate3",
        });

        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        modeTypeLocation = GLES20.glGetUniformLocation(program, "modetype");
        xLimitLocation = GLES20.glGetUniformLocation(program, "xlimt");

        yawLocations[0] = GLES20.glGetUniformLocation(program, "yaw0");
        yawLocations[1] = GLES20.glGetUniformLocation(program, "yaw1");
        yawLocations[2] = GLES20.glGetUniformLocation(program, "yaw2");
        yawLocations[3] = GLES20.glGetUniformLocation(program, "yaw3");

        textureLocations[0] = GLES20.glGetUniformLocation(program, "u_Texture0");
        textureLocations[1] = GLES20.glGetUniformLocation(program, "u_Texture1");
        textureLocations[2] = GLES20.glGetUniformLocation(program, "u_Texture2");
        textureLocations[3] = GLES20.glGetUniformLocation(program, "u_Texture3");


        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandles[0] = GLES20.glGetAttribLocation(program, "a_TexCoordinate0");
        texCoordHandles[1] = GLES20.glGetAttribLocation(program, "a_TexCoordinate1");
        texCoordHandles[2] = GLES20.glGetAttribLocation(program, "a_TexCoordinate2");
        texCoordHandles[3] = GLES20.glGetAttribLocation(program, "a_TexCoordinate3");
    }

    /**
     * Radial distortion A·r^4 + B·r^3 + C·r^2 + (1 - A - B - C)·r. The coefficients sum to 1, so 0
     * maps to 0 and 1 to 1 whatever A, B and C are. With A = B = 0, C = 0.2 and r = 0.5: 0.2·0.25
     * + 0.8·0.5 = 0.45.
     */
    private float applyLensPolynomial(float r, LensInfo lens) {
        return lens.distortionA * r * r * r * r
                + lens.distortionB * r * r * r
                + lens.distortionC * r * r
                + (1.0f - lens.distortionA - lens.distortionB - lens.distortionC) * r;
    }

}
