/*
 * Loads GLSL shader source from raw resources looked up by name, and compiles and links it into
 * OpenGL ES 2.0 programs. Each load method resolves a fixed raw-resource name through
 * ResourceIds.getRawId, reads the text with readRawResource, stores it in its static field and
 * returns it. Every call rereads the resource and overwrites that field. compileShader and
 * linkProgram call GLES20 and so need a current GL context on the calling thread; they log the GL
 * info log and throw RuntimeException on failure. The usual order is to load vertex and fragment
 * source, compile each with its shader type, and then link the two handles with the attribute
 * names to bind.
 */
package com.player.callback;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.player.util.ResourceIds;

public class ShaderLoader {

    private static String cachedFragShaderVi = null;
    private static String cachedFragShaderPi = null;
    private static String cachedVertexShader = null;
    private static String cachedVertexShaderStitch = null;
    private static String cachedFragShaderStitch = null;
    private static String cachedFragShaderStitchVideo = null;
    private static String cachedVertexShaderReal3d = null;
    private static String cachedFragmentShaderReal3d = null;
    private static String cachedFragmentShaderVideoReal3d = null;
    private static String cachedVertexShader4Fisheye = null;
    private static String cachedFragShader4Fisheye = null;
    private static String cachedFragShader4FisheyeVideo = null;

    public static String loadVertexShader(Context context) {
        int id = ResourceIds.getRawId(context, "vertexshader");
        cachedVertexShader = readRawResource(context, id);
        return cachedVertexShader;
    }

    public static String loadFragShaderVi(Context context) {
        int id = ResourceIds.getRawId(context, "fragshadervi");
        cachedFragShaderVi = readRawResource(context, id);
        return cachedFragShaderVi;
    }

    public static String loadFragShaderPi(Context context) {
        int id = ResourceIds.getRawId(context, "fragshaderpi");
        cachedFragShaderPi = readRawResource(context, id);
        return cachedFragShaderPi;
    }

    public static String loadVertexShaderStitch(Context context) {
        int id = ResourceIds.getRawId(context, "vertexshaderstitch");
        cachedVertexShaderStitch = readRawResource(context, id);
        return cachedVertexShaderStitch;
    }

    public static String loadFragShaderStitch(Context context) {
        int id = ResourceIds.getRawId(context, "fragshaderstitch");
        cachedFragShaderStitch = readRawResource(context, id);
        return cachedFragShaderStitch;
    }

    public static String loadFragShaderStitchVideo(Context context) {
        int id = ResourceIds.getRawId(context, "fragshaderstitchvideo");
        cachedFragShaderStitchVideo = readRawResource(context, id);
        return cachedFragShaderStitchVideo;
    }

    public static String loadVertexShader4Fisheye(Context context) {
        int id = ResourceIds.getRawId(context, "vertexshader4fisheye");
        cachedVertexShader4Fisheye = readRawResource(context, id);
        return cachedVertexShader4Fisheye;
    }

    public static String loadFragShader4Fisheye(Context context) {
        int id = ResourceIds.getRawId(context, "fragshader4fisheye");
        cachedFragShader4Fisheye = readRawResource(context, id);
        return cachedFragShader4Fisheye;
    }

    public static String loadFragShader4FisheyeVideo(Context context) {
        int id = ResourceIds.getRawId(context, "fragshader4fisheyevideo");
        cachedFragShader4FisheyeVideo = readRawResource(context, id);
        return cachedFragShader4FisheyeVideo;
    }

    public static String loadVertexShaderReal3d(Context context) {
        int id = ResourceIds.getRawId(context, "vertexshaderreal3d");
        cachedVertexShaderReal3d = readRawResource(context, id);
        return cachedVertexShaderReal3d;
    }

    public static String loadFragmentShaderReal3d(Context context) {
        int id = ResourceIds.getRawId(context, "fragmentshaderreal3d");
        cachedFragmentShaderReal3d = readRawResource(context, id);
        return cachedFragmentShaderReal3d;
    }

    public static String loadFragmentShaderVideoReal3d(Context context) {
        int id = ResourceIds.getRawId(context, "fragmentshadervideoreal3d");
        cachedFragmentShaderVideoReal3d = readRawResource(context, id);
        return cachedFragmentShaderVideoReal3d;
    }

    /**
     * Appends "\n" after every line, including the last, so the source always ends with a newline
     * and CRLF endings become LF; an empty resource gives "". Any failure, including a missing
     * resource, is rethrown as RuntimeException, and the stream is closed in finally with close
     * errors ignored.
     */
    public static String readRawResource(Context context, int resourceId) {
        InputStream inputStream = null;
        try {
            Resources resources = context.getResources();
            inputStream = resources.openRawResource(resourceId);
            //is:流对象 , "UTF-8":字符集
            //InputStreamReader是从字节流转化为字符流的桥梁, BufferedReader提高速度
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer asset = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                asset.append(line);
                asset.append("\n");
            }
            return asset.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static int compileShader(int shaderType, String source) {
        // glCreateShader returns 0 when it fails, for example for an invalid shader type.
        int shaderHandle = GLES20.glCreateShader(shaderType);

        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, source);
            GLES20.glCompileShader(shaderHandle);

            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                // The info log is read before the delete because the handle is invalid afterwards.
                Log.e("TAG", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }

        // Both a failed creation and a failed compile reach this single throw, so callers never
        // receive a 0 handle.
        if (shaderHandle == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shaderHandle;
    }

    /**
     * Attribute locations are bound before linking because glBindAttribLocation only takes effect
     * at the next link. Index i becomes the location, so {"a_Position", "a_TexCoord"} gives 0 and
     * 1; with a null array the linker picks the locations.
     */
    public static int linkProgram(int vertexShaderHandle, int fragmentShaderHandle, final String[] attributes) {
        int programHandle = GLES20.glCreateProgram();

        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);

            GLES20.glAttachShader(programHandle, fragmentShaderHandle);

            if (attributes != null) {
                final int size = attributes.length;
                for (int i = 0; i < size; i++) {
                    GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
                }
            }

            GLES20.glLinkProgram(programHandle);

            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            if (linkStatus[0] == 0) {
                Log.e("TAG", "Error compiling program: " + GLES20.glGetProgramInfoLog(programHandle));

                // Only the program is deleted; the shader handles stay with the caller.
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }

        return programHandle;
    }
}
