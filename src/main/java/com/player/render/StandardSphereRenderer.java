/*
 * Draws a panorama texture on the sphere mesh that PanoramaRenderer supplies. It chooses texture
 * coordinates for mono, side-by-side stereo or top-bottom stereo sources. setSphereConfig
 * recomputes vertexCount and rebuilds one set of coordinates: either the single mono buffer or the
 * left and right eye buffers. drawWithMatrix then picks a buffer from BaseRenderer's viewModeType,
 * feeding the right eye through a second attribute with modetype 2. The program comes from the
 * stitch shaders, so createProgram or createProgramFallback must run before drawing to fill the
 * extra attribute and modetype handles.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.callback.ShaderLoader;
import com.player.data.model.ImageInfo;
import com.player.panorama.ViewMode;
import com.player.util.AppLog;

import java.nio.FloatBuffer;

/**
 * 标准球面渲染器
 * 支持标准球面渲染
 */
public class StandardSphereRenderer extends PanoramaRenderer {
    /**
     * Stereo coordinates: both are set for stereo sources, and both are null after setSphereConfig
     * for mono ones.
     */
    FloatBuffer leftTexCoords;
    FloatBuffer rightTexCoords;
    private int texCoordAHandle;
    private int texCoordBHandle;
    private int modeTypeHandle;
    ViewMode viewModeSetting;
    /**
     * Mirrors the modetype uniform: 1 for every pass, switched to 2 only for the right-eye pass.
     */
    private int modeType;


    @Override
    public void setSphereConfig(ImageInfo sphereConfig) {
        super.setSphereConfig(sphereConfig);

        this.sphereConfig = sphereConfig;

        // 重新计算顶点数，并清空旧的纹理坐标
        vertexCount = (sectors + 1) * slices * 2;
        // Each slice contributes two vertices per mesh column. For example, sectors 64 and slices
        // 32 give 65*32*2 = 4160 vertices and 8320 floats per coordinate array. Clearing all three
        // buffers first means only the layout built below is non-null, which drawWithMatrix uses
        // to choose between mono and stereo.
        texCoords = null;
        leftTexCoords = null;
        rightTexCoords = null;

        // Needs sectors and slices already set; a null config fails inside buildGeometry.
        buildGeometry(this.sphereConfig);
    }

    /**
     * 构建几何体，创建左右纹理坐标
     */
    private void buildGeometry(ImageInfo sphereConfig) {
        // 已指定立体布局时，按布局类型构建
        if (sphereConfig.stereoSpecified) {
            // stereoType 0 means top-bottom, 1 means side-by-side, and any other value means mono.
            if (sphereConfig.stereoType == 0) {
                buildTopBottomGeometry(sphereConfig);
            } else if (sphereConfig.stereoType == 1) {
                buildStereoGeometry(sphereConfig);
            } else {
                buildMonoGeometry(sphereConfig);
            }
        }

        // 未指定布局时，按图片的宽高比例判断
        if (!sphereConfig.stereoSpecified) {
            // Without an explicit layout the size decides. A square image is treated as
            // top-bottom, two 2:1 halves stacked. A width within 10 pixels of four times the
            // height is side-by-side (4096x1024 gives |4096-4096| = 0). Anything else, such as
            // 4096x2048, is mono.
            if (sphereConfig.height == sphereConfig.width) {
                buildTopBottomGeometry(sphereConfig);
            } else if (Math.abs(sphereConfig.height*4 - sphereConfig.width) <=10) {
                buildStereoGeometry(sphereConfig);
            } else {
                buildMonoGeometry(sphereConfig);
            }
        }
        AppLog.debug("GLSphereStandard", "初始化完成...");
    }

    @Override
    protected void drawWithMatrix(float[] customMatrix) {
        // Binds the source texture when an uploader exists, then points the sampler at texture
        // unit 0.
        if (textureUploader != null){
            textureUploader.bindTexture();
        }
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // The order is projection times view, as GL expects for column vectors; draw() set
        // projectionMatrix just before this call.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, customMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        modeType = 1;
        GLES20.glUniform1i(modeTypeHandle, modeType);
        // The texture, matrix and modetype uniforms are sent even when not ready; only the vertex
        // setup and draw calls are skipped.
        if (!isReady()) return;
        // == compares references and matches here because draw() assigns the same string literals,
        // which Java interns.
        if (viewModeType == "viewmodetype_defaulteye") {
            if (leftTexCoords == null) {
            } else {
                // Plane mode draws a 4-vertex quad with 2-component positions, and only when
                // updatePlaneVertices returns true. It sits inside the stereo check, so it runs
                // only when leftTexCoords is set.
                if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
                    if (updatePlaneVertices()) {
                        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, this.planeVertices);
                        GLES20.glEnableVertexAttribArray(texCoordAHandle);
                        GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, planeTexCoords);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    }
                } else {
                    GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
                    GLES20.glEnableVertexAttribArray(texCoordAHandle);
                    GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, leftTexCoords);
                    // On default-eye perspective frames, a stereo source shows its left-eye half.
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
                }
            }
        } else if (viewModeType == "viewmodetype_leftteye") {
            if (leftTexCoords == null) {
            } else {
                GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glEnableVertexAttribArray(texCoordAHandle);
                GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, leftTexCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        } else if (viewModeType == "viewmodetype_righteye") {
            if (rightTexCoords == null) {
            } else {
                // The right eye switches modetype to 2 and feeds its coordinates through
                // a_TexCoordinateB instead of A.
                modeType = 2;
                GLES20.glUniform1i(modeTypeHandle, modeType);
                GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glEnableVertexAttribArray(texCoordBHandle);
                GLES20.glVertexAttribPointer(texCoordBHandle, 2, GLES20.GL_FLOAT, false, 0, rightTexCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        }
        // After setSphereConfig, texCoords is set only when both stereo buffers are null, so a
        // mono source is drawn here on every pass. Each VR eye and the default pass show the same
        // full image, and in plane mode the sphere is drawn rather than the quad.
        if (texCoords == null) {
        } else {
            if (leftTexCoords == null || rightTexCoords == null) {
                GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glEnableVertexAttribArray(texCoordAHandle);
                GLES20.glVertexAttribPointer(texCoordAHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        }
    }

    @Override
    protected void applyRotation(float[] customMatrix) {
        // 应用自定义的旋转
        Matrix.rotateM(customMatrix, 0, 90f, 0.0f, 1.0f, 0.0f);
        // rotateM multiplies on the right, so a vertex is turned by rotateZ first, then rotateY
        // and rotateX, and finally the fixed 90 degrees about y. All angles are in degrees.
        if (sphereConfig != null) {
            Matrix.rotateM(customMatrix, 0, sphereConfig.rotateX, 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(customMatrix, 0, sphereConfig.rotateY, 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(customMatrix, 0, sphereConfig.rotateZ, 0.0f, 0.0f, 1.0f);
        }
    }


    // 重写createProgram方法，使用拼接顶点和片段着色器
    @Override
    public void createProgram(Context context) {
        // Custom shader sources are not used here. This override sends no onProgramCreated and
        // does not look up the forward, front or YUV handles.
        String vertexShaderSource = ShaderLoader.loadVertexShaderStitch(context);
        String fragmentShaderSource = ShaderLoader.loadFragShaderStitch(context);

        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

        // Binds the three attribute names in this order at link time, matching the lookups below.
        program = ShaderLoader.linkProgram(vertexShader, fragmentShader, new String[]{
                "a_Position", "a_TexCoordinateA", "a_TexCoordinateB"});

        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateA");
        texCoordBHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateB");
        modeTypeHandle = GLES20.glGetUniformLocation(program, "modetype");
    }

    // 重写createProgramFallback方法，使用拼接的视频片段着色器
    @Override
    public void createProgramFallback(Context context) {
        // Same setup as createProgram but with the video fragment shader; the handles always
        // belong to whichever of the two ran last.
        String vertexShaderSource = ShaderLoader.loadVertexShaderStitch(context);
        String fragmentShaderSource = ShaderLoader.loadFragShaderStitchVideo(context);

        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

        program = ShaderLoader.linkProgram(vertexShader, fragmentShader, new String[]{
                "a_Position", "a_TexCoordinateA", "a_TexCoordinateB"});

        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateA");
        texCoordBHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinateB");
        modeTypeHandle = GLES20.glGetUniformLocation(program, "modetype");
    }


    /**
     * 构建立体球体几何体，分别为左眼和右眼创建纹理坐标
     * 针对图片左右各占一半的情况
     */
    private void buildStereoGeometry(ImageInfo sphereConfig) {
        // 创建左右眼纹理坐标缓冲
        float[] leftTexCoords = new float[vertexCount * 2];
        float[] rightTexCoords = new float[vertexCount * 2];

        boolean move = true;
        // 为左右纹理填充数据
        for (int i = 0; i < slices; i++) {
            for (int i3 = 0; i3 <= sectors; i3++) {
                // Each slice and column pair fills four floats for two vertices, one at v and one
                // at v1. So index = ((sectors+1)*i + i3)*4 stays below vertexCount*2.
                int index = ((sectors + 1) * i + i3) * 4;

                // 奇偶行交替水平方向
                float t;
                // Even slices run u upward and odd slices run it backward, so each row's
                // coordinates start where the previous row ended. With texScale.x 1 and sectors 4,
                // the left eye gets 0, 0.125 … 0.5, and the right eye adds 0.5 for 0.5 … 1.0.
                if (move) {
                    t = i3 * (sphereConfig.texScale.x*0.5f) / sectors;
                } else {
                    t = sphereConfig.texScale.x * 0.5f  - i3 * (sphereConfig.texScale.x*0.5f) / sectors;
                }
                // Slice i covers v from i/slices to (i+1)/slices of texScale.y; for example, slice
                // 31 of 32 spans 31/32 to 1 when texScale.y is 1.
                float v = i * (sphereConfig.texScale.y) / slices;
                float v1 = sphereConfig.texScale.y / slices + v;

                // 左眼纹理坐标 (U, V, U, V)
                leftTexCoords[index + 1] = v;      // V0
                leftTexCoords[index + 3] = v1;     // V1
                leftTexCoords[index + 2] = t;      // U1
                leftTexCoords[index] = t;        // U0

                // 右眼纹理坐标
                rightTexCoords[index + 1] = v;    // V0
                rightTexCoords[index + 3] = v1;   // V1
                rightTexCoords[index + 2] = t + sphereConfig.texScale.x * 0.5f;    // U1
                rightTexCoords[index] = t + sphereConfig.texScale.x * 0.5f;      // U0
            }
            // 在每个slice结束后，将move的值取反
            move = !move;

        }

        // 将数组转为FloatBuffer
        this.leftTexCoords = toFloatBuffer(leftTexCoords);
        this.rightTexCoords = toFloatBuffer(rightTexCoords);
    }

    /**
     * 构建立体球体几何体，分别为左眼和右眼创建纹理坐标
     * 针对图片上下各占一半的情况
     */
    private void buildTopBottomGeometry(ImageInfo sphereConfig) {
        // 创建左右眼纹理坐标缓冲
        float[] leftTexCoords = new float[vertexCount * 2];
        float[] rightTexCoords = new float[vertexCount * 2];



        boolean move = true;
        // 为左右纹理填充数据
        for (int i = 0; i < slices; i++) {
            for (int i3 = 0; i3 <= sectors; i3++) {
                int index = ((sectors + 1) * i + i3) * 4;

                // 奇偶行交替水平方向
                float t;

                if (move) {
                    t = i3 * (sphereConfig.texScale.x) / sectors;
                } else {
                    t = sphereConfig.texScale.x - i3 * (sphereConfig.texScale.x) / sectors;
                }
                // Each eye uses half the v range and the full u width. With texScale.y 1 and
                // slices 32, slice 31 spans 31/64 to 32/64 for the left eye and 63/64 to 1 for the
                // right.
                float v = i * (sphereConfig.texScale.y * 0.5f) / slices;
                float v1 = sphereConfig.texScale.y * 0.5f / slices + v;

                // 左眼纹理坐标 (U, V, U, V)
                leftTexCoords[index + 1] = v;      // V0
                leftTexCoords[index + 3] = v1;     // V1
                leftTexCoords[index + 2] = t;      // U1
                leftTexCoords[index] = t;        // U0

                // 右眼纹理坐标
                rightTexCoords[index + 1] = v + sphereConfig.texScale.y * 0.5f;    // V0
                // Equals the left eye's v1 shifted by half of texScale.y.
                rightTexCoords[index + 3] = v + sphereConfig.texScale.y * 0.5f + sphereConfig.texScale.y * 0.5f / slices;   // V1
                rightTexCoords[index + 2] = t;    // U1
                rightTexCoords[index] = t;      // U0

            }
            // 在每个slice结束后，将move的值取反
            move = !move;

        }

        // 将数组转为FloatBuffer
        this.leftTexCoords = toFloatBuffer(leftTexCoords);
        this.rightTexCoords = toFloatBuffer(rightTexCoords);
    }

    /**
     * 构建单目球体几何体，创建纹理坐标
     * 针对图片全视野的情况
     */
    private void buildMonoGeometry(ImageInfo sphereConfig) {
        // 创建纹理坐标缓冲
        float[] texCoords = new float[vertexCount * 2];

        // Uses the same back-and-forth strip layout as the stereo builders, over the full texScale
        // range in u and v. Only texCoords is filled, so the stereo buffers stay null.
        boolean move = true;
        // 为纹理填充数据
        for (int i = 0; i < slices; i++) {
            for (int i3 = 0; i3 <= sectors; i3++) {
                int index = ((sectors + 1) * i + i3) * 4;
                float t;
                if (move) {
                    t = i3 *(sphereConfig.texScale.x *1.0f ) / sectors;
                } else {
                    t = sphereConfig.texScale.x  - i3 * (sphereConfig.texScale.x) / sectors;
                }
                float v = i * (sphereConfig.texScale.y * 1.0f) / slices;
                float v1 = v + sphereConfig.texScale.y / slices;

                // 纹理坐标 (U, V, U, V)
                texCoords[index + 1] = v;      // V0
                texCoords[index + 3] = v1;   // V1
                texCoords[index + 2] = t;    // U1
                texCoords[index] = t;      // U0
            }
            // 在每个slice结束后，将move的值取反
            move = !move;

        }

        // 将数组转为FloatBuffer
        this.texCoords = toFloatBuffer(texCoords);
    }


}
