/*
 * Holds the camera and view state shared by the panorama renderers. On each draw() call it turns
 * that state into a viewport, a projection matrix and a view matrix for the current ViewMode.
 * draw() hands each view matrix to the subclass's drawWithMatrix, which also reads
 * projectionMatrix and the viewModeType string to learn which pass is running. VR modes make two
 * passes, one per eye, and every other mode makes one. Subclasses may further rotate the
 * perspective and VR view matrices in applyRotation. createProgram or createProgramFallback must
 * run with a current GL context before drawing, so the program and handle fields are filled.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.player.callback.AngleUtil;
import com.player.callback.SceneListener;
import com.player.callback.ShaderLoader;
import com.player.data.model.ImageInfo;
import com.player.panorama.GLRenderer;
import com.player.panorama.ViewMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * 基渲染器
 */
public abstract class BaseRenderer {
    protected float baseScale;
    public int viewWidth, viewHeight;
    protected int modeIndex = 0;
    protected int modeCount = 0;
    // 支持外部传入自定义的着色器代码
    private String vertexShaderSource;
    private String fragmentShaderSource;
    protected int program;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    protected int mvpHandle;
    protected int spareHandle;
    protected int colorMatrixHandle;
    protected int isYuvHandle;
    protected int[] samplerHandles = new int[3];
    protected int forwardHandle;
    protected int frontHandle;
    protected float[] projectionMatrix = new float[16];
    protected float[] monoViewMatrix = new float[16];
    protected float[] leftEyeMatrix = new float[16];
    protected float[] rightEyeMatrix = new float[16];
    protected float[] mvpMatrix = new float[16];
    /**
     * Tells drawWithMatrix which pass is running. draw() resets it to the default-eye literal at
     * the start of every frame and sets the left- or right-eye literal before each VR pass.
     * StandardSphereRenderer compares it with == against the same literals, so assign it only from
     * those literals.
     */
    protected String viewModeType = "viewmodetype_defaulteye";
    private SceneListener modeListener;
    public ViewMode viewMode; // 当前视图模式（如全景、VR等）
    public ImageInfo sphereConfig = new ImageInfo();

    public float pitch; // 俯仰角（上下视角）
    public float yaw; // 偏航角（左右视角）
    public float roll; // 翻滚角（倾斜角度）
    public float fov = 90f; // 默认视场角度（90度）
    public float nearPlane = 0.1f; // 近裁剪面距离
    /**
     * draw() rewrites translationZ and nearPlane in most modes, but they keep their old values
     * when fixedFov is set or no branch touches them. currentFov is recomputed from fov on each
     * perspective frame. A VR frame overwrites fov with vrFov, and fov stays that way afterwards.
     */
    public float translationZ, currentFov, vrFov = 90; // 相机Z轴位移、当前视场、VR模式基准fov
    /**
     * Used as an angle offset, not a distance: the right-eye pass subtracts it from the roll
     * entry, so roll 0 gives the left eye 0 and the right eye -0.2.
     */
    public float eyeSeparation = 0.2f; // 双眼间距（立体视觉用）
    /**
     * Compared with the rounded currentFov in 360-degree fisheye mode, where only a match resets
     * translationZ and nearPlane. Nothing in this class writes it.
     */
    public float lastFov = 0;
    /**
     * When true, perspective modes only copy fov into currentFov and leave translationZ and
     * nearPlane as they were.
     */
    public boolean fixedFov = false; // 是否固定视场（不可动态调整）
    public boolean ready = false; // 是否准备就绪
    public boolean enabled = true; // 是否启用渲染
    // ---------------------- 视图变换参数 ----------------------
    public float zoomScale = 1.0f; // 缩放系数
    public float unusedS = 0; // 未使用（预留扩展）
    public float reservedFactor = 0; // 未使用（预留扩展）

    /**
     * Read only by the wide-angle branch of draw(), where the zoom factor scales them as well.
     */
    public float offsetX, offsetY = 0; // 视图在X/Y轴的偏移量
    // Animated and gesture state written by GLRenderer, SceneParamAccessor and the video plane.
    public boolean viewUpdatePending = false;
    public float playStatus;
    public float bufferPercent;
    public float scaleX = 1.0f, scaleY = 1.0f;
    public float gestureYaw, gesturePitch;
    public boolean videoFrameReady = false;

    RenderCallback renderListener;

    /**
     * Used only in wide-angle mode, where it scales x and y and also multiplies offsetX and
     * offsetY.
     */
    private float zoom = 1.0f; // 视图缩放比例（>1为放大，<1为缩小）



    /**
     * 主渲染方法，作为渲染流程的入口点
     * 实现OpenGL渲染的核心逻辑，包括视图模式处理、变换矩阵计算和渲染指令提交
     * 该方法是渲染器的主要执行流程，根据当前视图模式应用不同的渲染算法
     *
     * 核心功能：
     * 1. 根据当前视图模式(ViewMode)选择对应的渲染流程
     * 2. 计算模型视图投影矩阵(MVP)和各种中间矩阵
     * 3. 设置视口参数和可视区域
     * 4. 管理VR模式下的双眼渲染（左眼/右眼）
     * 5. 管理视场角(FOV)和相机位置
     * 6. 支持各种特殊模式如小行星视角、鱼眼视角等
     * 7. 触发渲染事件回调
     */
    public synchronized void draw() {
        // 渲染开关检查：如果渲染器未启用或视图模式未设置，直接返回
        if (!enabled) return;
        // Both early returns also skip the render listener's onFrameComplete, so disabled or
        // mode-less frames send no completion event.
        if (viewMode == null) return;

        // 初始化为默认渲染模式（默认视角）
        viewModeType = "viewmodetype_defaulteye";

        // 1. 处理普通/平面视图模式（最简单的2D模式）
        if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
            // 设置全视口
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            // 投影矩阵置为单位矩阵，不应用任何投影变换
            Matrix.setIdentityM(projectionMatrix, 0);
            // 使用默认视角，不进行视图变换
            Matrix.setIdentityM(monoViewMatrix, 0);
            // 直接使用单位矩阵作为视图矩阵进行绘制
            drawWithMatrix(monoViewMatrix);
        }

        // 2. 处理前后视图模式
        else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            // 设置全视口
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            // 投影矩阵置为单位矩阵，不应用任何投影变换
            Matrix.setIdentityM(projectionMatrix, 0);
            // 使用默认视角，不进行视图变换
            Matrix.setIdentityM(monoViewMatrix, 0);
            // 直接使用单位矩阵作为视图矩阵进行绘制
            drawWithMatrix(monoViewMatrix);
        }

        // 3. 处理VR立体视图模式（包括垂直和水平方向）
        else if (viewMode.equals(ViewMode.VIEWMODE_VR_VERTICAL)
                || viewMode.equals(ViewMode.VIEWMODE_VR_HORIZONTAL)) {
            // 设置VR模式下的特殊参数
            fov = vrFov;  // 使用VR专用的视场角大小
            // VR pins these camera values each frame regardless of fixedFov. They stay in the
            // fields, so a later perspective mode with fixedFov set inherits translationZ -0.4.
            translationZ = -0.4f;  // 相机Z轴位移
            nearPlane = 0.1f;  // 近裁剪面

            // 根据VR方向计算宽高比（双眼各占半屏）
            float aspect;
            // Each eye gets half the screen, so the aspect uses half the height or half the width.
            // For example, 1080x1920 vertical gives 1080/960 = 1.125, and 1920x1080 horizontal
            // gives 960/1080 ≈ 0.889.
            if (viewMode.equals(ViewMode.VIEWMODE_VR_VERTICAL)) {
                // 垂直模式（上下排列双眼）：每个半屏高度为总高度的一半
                aspect = ((float) viewWidth) / (((float) viewHeight) * 0.5f);
            } else {
                // 水平方向（并排排列双眼）：每个半屏宽度为总宽度的一半
                aspect = ((float) viewWidth) * 0.5f / ((float) viewHeight);
            }

            // 设置相机投影矩阵
            Matrix.perspectiveM(projectionMatrix, 0, fov, aspect, nearPlane, 100.0f);

            // 用户视图参数（俯仰角、偏航角、滚动角）
            float[] angles = new float[]{pitch, yaw, roll};

            // 1. 绘制左眼视图
            if (viewMode.equals(ViewMode.VIEWMODE_VR_VERTICAL)) {
                // 垂直模式：左眼渲染在下方半屏
                GLES20.glViewport(0, 0, viewWidth, viewHeight / 2);
            } else {
                // 水平方向：左眼渲染在左侧半屏
                GLES20.glViewport(0, 0, viewWidth / 2, viewHeight);
            }

            // 计算左眼的视图矩阵
            leftEyeMatrix = AngleUtil.toRotationMatrix(angles);
            // Element 14 is the z translation in OpenGL's column-major 4x4 layout, so this
            // overwrites any z offset in the rotation matrix. Later rotateM calls in applyRotation
            // multiply on the right and leave this column unchanged.
            leftEyeMatrix[14] = translationZ;  // 应用Z方向的相机位置
            applyRotation(leftEyeMatrix);      // 应用额外的变换（如球面投影修正）

            // 设置渲染类型为左眼视图
            viewModeType = "viewmodetype_leftteye";
            // drawWithMatrix reads the eye type set just above to pick its texture coordinates.
            // The listener event follows the finished pass.
            drawWithMatrix(leftEyeMatrix);
            // 触发渲染事件
            if (modeListener != null) modeListener.onSceneEvent(GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_LEFTEYE);
            // 2. 绘制右眼视图
            if (viewMode.equals(ViewMode.VIEWMODE_VR_VERTICAL)) {
                // 垂直模式：右眼渲染在上方半屏
                GLES20.glViewport(0, viewHeight / 2, viewWidth, viewHeight / 2);
            } else {
                // 水平方向：右眼渲染在右侧半屏
                GLES20.glViewport(viewWidth / 2, 0, viewWidth / 2, viewHeight);
            }

            // 应用眼间距（模拟立体视觉）
            angles[2] -= eyeSeparation;

            // 计算右眼的视图矩阵
            rightEyeMatrix = AngleUtil.toRotationMatrix(angles);
            // The right-eye matrix differs from the left only through the roll entry reduced by
            // eyeSeparation. Translation and the subclass rotation are applied the same way.
            rightEyeMatrix[14] = translationZ;  // 应用Z方向的相机位置
            applyRotation(rightEyeMatrix);      // 应用额外的变换（如球面投影修正）

            // 设置渲染类型为右眼视图
            viewModeType = "viewmodetype_righteye";
            drawWithMatrix(rightEyeMatrix);
            // 触发渲染事件
            if (modeListener != null) {
                modeListener.onSceneEvent(GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_RIGHTEYE);
            }
        }
        // 4. 线性展开视图模式
        else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            // 设置全视口
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            // 使用单位矩阵作为投影矩阵
            Matrix.setIdentityM(projectionMatrix, 0);
            // 使用单位矩阵作为模型视图矩阵
            Matrix.setIdentityM(monoViewMatrix, 0);
            // 渲染模型
            drawWithMatrix(monoViewMatrix);
        }
        // 5. 广角视图模式
        else if (viewMode.equals(ViewMode.VIEWMODEL_WIDE_ANGLE)) {
            // 设置全视口
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            // 使用单位矩阵作为投影矩阵
            Matrix.setIdentityM(projectionMatrix, 0);
            // 使用单位矩阵作为模型视图矩阵
            Matrix.setIdentityM(monoViewMatrix, 0);

            // 设置缩放因子，实现缩放效果
            Matrix.scaleM(monoViewMatrix, 0, zoom, zoom, 0);

            // 分别执行X轴和Y轴平移，实现镜头移动效果
            Matrix.translateM(monoViewMatrix, 0, offsetX, 0.0f, 0.0f);
            // scaleM then translateM compose as scale times translate, so a vertex p ends at
            // zoom*(p + offset). For example, zoom 2 with offsetX 0.1 moves the image 0.2 in x.
            // The zero z scale flattens depth, and with an identity projection this matrix alone
            // places the geometry.
            Matrix.translateM(monoViewMatrix, 0, 0.0f, offsetY, 0.0f);
            // 渲染模型
            drawWithMatrix(monoViewMatrix);
        }
        // 6. 处理其他透视视图模式（FISHEYE/LITTLEPLANET/SPHERE等）
        else {
            // 特殊处理：小行星视图模式
            if (viewMode.equals(ViewMode.VIEWMODE_LITTLEPLANET)) {
                // fixedFov only decides whether the camera moves almost onto the sphere
                // (translationZ -0.999, near plane 0.001); currentFov comes from fov either way.
                if (fixedFov) {
                    // 固定视场模式：使用设置的FOV
                    currentFov = fov;
                } else {
                    currentFov = fov;
                    // 调整相机位置参数，创造"星球"效果
                    translationZ = -0.999f;
                    nearPlane = 0.001f;
                }
            }
            // 特殊处理：鱼眼视图模式
            else if (viewMode.equals(ViewMode.VIEWMODE_FISHEYE)) {
                // 固定视场角模式
                if (fixedFov) {
                    currentFov = fov;
                } else {
                    currentFov = fov;
                    // For a 360-degree source the camera is reset only when the rounded fov equals
                    // lastFov, e.g. fov 89.6 rounds to 90 and matches lastFov 90; otherwise
                    // translationZ and nearPlane keep their earlier values. Other sources,
                    // including a null sphereConfig, use -1.2 and 0.34.
                    if (sphereConfig != null && sphereConfig.sphereAngle == 360) {
                        // 360度图片：仅当视场角与上次记录一致时调整相机参数
                        if (Math.round(currentFov) == lastFov) {
                            translationZ = -1;
                            nearPlane = 0.1f;
                        }
                    } else {
                        translationZ = -1.2f;
                        nearPlane = 0.34f;
                    }
                }
            }
            // 特殊处理：球体视图模式
            else if (viewMode.equals(ViewMode.VIEWMODEL_SPHERE)) {
                // Uses the same camera values as the non-360 fisheye case.
                if (fixedFov) {
                    currentFov = fov;
                } else {
                    currentFov = fov;
                    translationZ = -1.2f;
                    nearPlane = 0.34f;
                }
            } else {
                currentFov = fov;
                if (!fixedFov) {
                    translationZ = 0f;   // 普通视图不需要调整相机位置，故设置为0
                    nearPlane = 0.1f;  // 使用默认近裁剪面参数
                }
            }

            // 设置全视口
            GLES20.glViewport(0, 0, viewWidth, viewHeight);

            // 计算纵横比（宽高比），用于确定视场大小
            float aspect = ((float) viewWidth * 1.0f) / ((float) viewHeight);

            // 窗口为竖向状态时进行特殊处理
            if (aspect < 1.0f) {
                // 按宽高比把视场角换算为水平方向的视场角
                currentFov = (float) ((2.0 * Math.atan2(Math.tan(currentFov * Math.PI / 360.0), (double) aspect)) * 180.0 / Math.PI);
                // For portrait screens the line above widens the angle to
                // 2*atan(tan(fov/2)/aspect). For example, fov 90 on 1080x2160 (aspect 0.5) gives
                // 2*atan(2) ≈ 126.9 degrees. A 360-degree source with rotateZ -90 then adds 25,
                // giving about 151.9.
                if (sphereConfig != null) {
                    if (sphereConfig.sphereAngle == 360 && sphereConfig.rotateZ == -90) {
                        currentFov = currentFov + 25;
                    }
                }
            }

            // 设置投影矩阵（决定相机的视场角、纵横比和裁剪平面）
            Matrix.perspectiveM(projectionMatrix, 0, currentFov, aspect, nearPlane, 100.0f);

            // 计算模型视图矩阵（包含相机位置和旋转）
            monoViewMatrix =
                    AngleUtil.toRotationMatrix(
                            new float[]{pitch, yaw, roll}); // 使用角度方式创建模型视图矩阵
            // Same z-translation override as the VR passes, followed by the subclass rotation.
            monoViewMatrix[14] = translationZ; // 设置Z轴位移（相机前后移动）

            // 应用额外的旋转变换（如球面投影校正）
            applyRotation(monoViewMatrix);

            // 执行实际渲染操作
            drawWithMatrix(monoViewMatrix);
            // 触发渲染模式事件回调
            if (modeListener != null) {
                // Only perspective frames and VR eye passes notify the mode listener; the flat
                // modes above send no scene event.
                modeListener.onSceneEvent(GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_DEFAULTEYE);
            }
        }
        // 通知一帧渲染完成
        if (renderListener != null) {
            // Sent once per draw(), after all passes, in every mode that got past the early
            // returns.
            renderListener.onFrameComplete();
        }
    }


    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /** 设置缩放因子的方法
     *
     * @param zoom
     */
    public void setZoom(float zoom) {
        // Takes effect only in VIEWMODEL_WIDE_ANGLE on the next draw(); other modes ignore it.
        this.zoom = zoom;
    }
    public void setRenderModeListener(SceneListener listener) {
        this.modeListener = listener;
    }

    /** 获得单视角下的视图矩阵
     *
     * @return
     */
    public float[] getMonoViewMatrix() {
        // Returns the field itself, not a copy. draw() reassigns it to AngleUtil's result in
        // perspective modes, so fetch it again each frame rather than keeping an old reference.
        return monoViewMatrix;
    }

    /**获得左眼视角下的视图矩阵
     *
     * @return
     */
    public float[] getLeftEyeMatrix() {
        // Reassigned by draw() on every VR frame, like the right-eye matrix.
        return leftEyeMatrix;
    }

    /** 获得右眼视角下的视图矩阵
     *
     * @return
     */
    public float[] getRightEyeMatrix() {
        return rightEyeMatrix;
    }

    /** 投影矩阵
     *
     * @return
     */
    public float[] getProjectionMatrix() {
        // Updated in place by every draw(), and set to identity in the flat modes.
        return projectionMatrix;
    }

    /**
     * Read by createProgram only when non-empty; createProgramFallback ignores it.
     */
    public void setVertexShaderSource(String vertexShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
    }

    public void setFragmentShaderSource(String fragmentShaderSource) {
        this.fragmentShaderSource = fragmentShaderSource;
    }

    /**
     * Called by draw() once per pass with only the view matrix. Implementations combine it with
     * projectionMatrix and read viewModeType to know which pass this is.
     */
    protected abstract void drawWithMatrix(float[] mvpMatrix);

    /**
     * Runs only for perspective and VR passes, after translationZ is written and before
     * drawWithMatrix. The default leaves the matrix unchanged.
     */
    protected void applyRotation(float[] customMatrix) {
        // 可被子类重写实现特定的旋转变换
    }

    public Boolean isReady() {
        return ready;
    }

    /**
     * onFrameComplete arrives at the end of each draw() that passed the enabled and viewMode
     * checks. In this class onProgramCreated comes only from createProgram, with the shader ids it
     * compiled.
     */
    public interface RenderCallback {
        void onFrameComplete();
        void onProgramCreated(int program, int positionHandle, int vertexShader, int fragShader);
    }
    public void setRenderListener(RenderCallback listener) {
        this.renderListener = listener;
    }

    public void createProgram(Context context) {
        // When no custom source was set, the loader's defaults are stored back into the fields, so
        // later calls reuse them.
        if (TextUtils.isEmpty(fragmentShaderSource)){
            fragmentShaderSource = ShaderLoader.loadFragShaderPi(context);
        }
        if (TextUtils.isEmpty(vertexShaderSource)){
            vertexShaderSource = ShaderLoader.loadVertexShader(context);
        }
        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        // Binds the attribute names at link time. Any uniform the shader lacks gets location -1,
        // which GL ignores in glUniform calls.
        program = ShaderLoader.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_TexCoordinate"});
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
        forwardHandle = GLES20.glGetUniformLocation(program, "forward");
        frontHandle = GLES20.glGetUniformLocation(program, "front");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
        // Y/U/V 分量采样器
        samplerHandles[0] = GLES20.glGetUniformLocation(program, "SamplerY");
        samplerHandles[1] = GLES20.glGetUniformLocation(program, "SamplerU");
        samplerHandles[2] = GLES20.glGetUniformLocation(program, "SamplerV");
        colorMatrixHandle = GLES20.glGetUniformLocation(program, "colorConversionMatrix");
        isYuvHandle = GLES20.glGetUniformLocation(program, "isYuv420");
        // Fires only if the listener was set before this call.
        if (this.renderListener != null){
            this.renderListener.onProgramCreated(program, positionHandle, vertexShader, fragmentShader);
        }

    }

    /**
     * Loads the default vertex shader and a different fragment shader, ignoring any custom
     * sources. It sends no onProgramCreated, and the YUV handles keep whatever values they had.
     */
    public void createProgramFallback(Context context) {
        String vertexShaderSource = ShaderLoader.loadVertexShader(context);
        String fragmentShaderSource = ShaderLoader.loadFragShaderVi(context);
        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        program = ShaderLoader.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_TexCoordinate"});
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
        forwardHandle = GLES20.glGetUniformLocation(program, "forward");
        frontHandle = GLES20.glGetUniformLocation(program, "front");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
    }

    protected void setSphereConfig(ImageInfo sphereConfig) {
        this.sphereConfig = sphereConfig;
        if (viewMode == null) {
        }
    }

    public void onFrameComplete() {
    }
    // 辅助方法
    public static FloatBuffer toFloatBuffer(float[] array) {
        // GL needs direct memory in native byte order, at 4 bytes per float (8 floats allocate 32
        // bytes). Rewinding to position 0 after put lets GL read from the first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        fb.position(0);
        return fb;
    }
    public static IntBuffer toIntBuffer(int[] array) {
        // Same layout as toFloatBuffer, for ints.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.nativeOrder());
        IntBuffer ib = bb.asIntBuffer();
        ib.put(array);
        ib.position(0);
        return ib;
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void onFovChanged(float fov) {}

    public int getProgram() {
        return program;
    }

    public int getPositionHandle() {
        return positionHandle;
    }

    public int getTexCoordHandle() {
        return texCoordHandle;
    }
}
