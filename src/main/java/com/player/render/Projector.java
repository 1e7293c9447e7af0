/*
 * Draws the decoder frames of the four-part video with a small external-texture program of its
 * own, one quad per call into whatever viewport the caller has set. bind must run on the GL thread
 * before drawPlane, which draws nothing until then. setAspectRatio may arrive later; until it
 * does, each quad fills its whole viewport. The scene's image texture scale decides how much of
 * each frame is sampled.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;

import com.player.callback.ShaderLoader;
import com.player.data.model.PanoData;

import java.nio.FloatBuffer;

/**
 * Draws the frames of the four-part video: each part's external (decoder) texture as a quad fitted
 * into its strip of the surface.
 */
public class Projector {
    private static final String VERTEX_SHADER =
            "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoordinate;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "  v_TexCoordinate = a_TexCoordinate;\n"
            + "  gl_Position = a_Position;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_Texture;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
            + "}\n";

    private final PanoData item;
    /**
     * Frame height over width; until the first video reports its size the strip is filled.
     */
    private float aspectRatio = -1;
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    public Projector(PanoData item) {
        this.item = item;
    }

    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    /**
     * Builds the program for the current GL context.
     */
    public void bind(Context context) {
        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        // The attribute names are passed so the link gives a_Position and a_TexCoordinate fixed
        // locations.
        program = ShaderLoader.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_TexCoordinate"});
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
    }

    /**
     * Draws the frame on texture unit index into the current viewport of width by height pixels.
     */
    public void drawPlane(int width, int height, int index) {
        // program stays 0 until bind has run, and a zero-sized viewport would divide by zero in
        // the fit below.
        if (program == 0 || width == 0 || height == 0) {
            return;
        }
        float w = 1.0f;
        float h = 1.0f;
        // Fits the frame inside the viewport while keeping its shape. For example, 1000 by 600
        // with ratio 0.5625 gives a frame height of 562.5, so h = 0.9375 and w = 1. A ratio of 1
        // gives 1000 > 600, so w = 600 / 1 / 1000 = 0.6 and h = 1.
        if (aspectRatio > 0) {
            float frameHeight = width * aspectRatio;
            if (frameHeight <= height) {
                h = frameHeight / height;
            } else {
                w = height / aspectRatio / width;
            }
        }
        FloatBuffer vertices = BaseRenderer.toFloatBuffer(new float[]{-w, h, w, h, -w, -h, w, -h});
        // With a scale below 1, only that part of the frame is sampled, counted from the top left.
        float sx = item.image.texScale.x;
        float sy = item.image.texScale.y;
        FloatBuffer texCoords = BaseRenderer.toFloatBuffer(new float[]{0, 0, sx, 0, 0, sy, sx, sy});
        GLES20.glUseProgram(program);
        // Nothing is bound here, so the frame drawn is the texture already bound on unit index,
        // and the sampler is pointed at that same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glUniform1i(textureHandle, index);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
