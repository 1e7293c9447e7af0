/*
 * Applies brightness, contrast, saturation, exposure and gamma as shader uniforms on a GL program
 * it receives through onProgramCreated. Setters may run on any thread: each stores its value and
 * queues a task, and draw later runs the queue on the GL thread right after glUseProgram, because
 * glUniform1f writes to the program in use. Until onProgramCreated has queried the uniform
 * locations, draw does nothing. release clears that state and deletes the program.
 */
package com.player.panorama.filter;

import android.opengl.GLES20;

import com.player.render.BaseRenderer;

import java.util.LinkedList;

public class ColorFilterProgram implements BaseRenderer.RenderCallback {
    protected int positionLocation;
    protected int textureLocation;
    protected int texCoordLocation;
    private boolean initialized;
    private float exposure;
    private int exposureLocation;
    private int gammaLocation;
    private int useFilterLocation;
    Boolean drawLock = false;
    protected int program = 0;
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private int brightnessLocation = 0;
    private float brightness = 0.0f;
    private int contrastLocation = 0;
    private float contrast;
    private int saturationLocation = 0;
    private float saturation;
    private float gamma;

    public void setBrightness(int brightness) {
        // Takes a 0..100 input; for example, 50 maps to (2·50)/100 − 1 = 0.0, 0 maps to −1.0 and
        // 100 maps to 1.0.
        this.brightness = mapRange(brightness, -1.0f, 1.0f);
        postUniformFloat(this.brightnessLocation, this.brightness);
    }

    public void setContrast(int contrast) {
        // For example, 25 maps to (4·25)/100 = 1.0, and 100 maps to 4.0.
        this.contrast = mapRange(contrast, 0.0f, 4.0f);
        postUniformFloat(this.contrastLocation, this.contrast);
    }

    /**
     * Exposure and gamma are passed through unscaled, and queryUniformLocations sets no default
     * for either.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
        postUniformFloat(this.exposureLocation, this.exposure);
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
        postUniformFloat(this.gammaLocation, this.gamma);
    }

    public void setSaturation(int saturation) {
        // For example, 50 maps to (2·50)/100 = 1.0.
        this.saturation = mapRange(saturation, 0.0f, 2.0f);
        postUniformFloat(this.saturationLocation, this.saturation);
    }

    @Override
    public void onProgramCreated(int program, int position, int texture, int texCoord) {
        this.program = program;
        this.positionLocation = position;
        this.textureLocation = texture;
        this.texCoordLocation = texCoord;
        queryUniformLocations();
    }

    @Override
    public void onFrameComplete() {
    }

    /**
     * Each location must be fetched before its setter runs, because postUniformFloat captures the
     * location at call time; calling the setter first would queue a write to the old location 0.
     */
    private final void queryUniformLocations() {
        this.brightnessLocation = GLES20.glGetUniformLocation(this.program, "brightness");
        setBrightness(50);
        this.contrastLocation = GLES20.glGetUniformLocation(this.program, "contrast");
        setContrast(25);
        this.saturationLocation = GLES20.glGetUniformLocation(this.program, "saturation");
        setSaturation(50);
        this.exposureLocation = GLES20.glGetUniformLocation(this.program, "exposure");
        this.gammaLocation = GLES20.glGetUniformLocation(this.program, "gamma");
        this.useFilterLocation = GLES20.glGetUniformLocation(this.program, "useFliter");
        this.initialized = true;
    }

    public final void release() {
        // Cleared before the delete so that a later draw returns early instead of using the
        // deleted program.
        this.initialized = false;
        GLES20.glDeleteProgram(this.program);
    }

    public void draw(int texture) {
        synchronized (this.drawLock) {
            this.drawLock = true;
            if (!this.initialized || !this.drawLock.booleanValue()) {
                return;
            }
        }
        GLES20.glUseProgram(this.program);
        // Queued uniform writes run here, after glUseProgram, so that they apply to this program.
        runPendingTasks();
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        // -1 skips binding.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(this.textureLocation, 0);
        }
        // Draws four vertices from index 0 using the attribute arrays enabled just above.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The filter flag is written after the draw, so it takes effect from the next frame.
        GLES20.glUniform1f(this.useFilterLocation, 1.0f);
        synchronized (this.drawLock) {
            this.drawLock = false;
        }
    }

    // Maps a 0..100 value linearly onto [start, end].
    private float mapRange(int progress, float start, float end) {
        return (((end - start) * progress) / 100.0f) + start;
    }

    /**
     * Drains the queue under its lock, so a setter on another thread waits until the whole queue
     * has run.
     */
    protected void runPendingTasks() {
        synchronized (this.pendingTasks) {
            while (!this.pendingTasks.isEmpty()) {
                this.pendingTasks.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    protected void postUniformFloat(int location, float value) {
        postTask(new UniformFloatTask(this, location, value));
    }

    /**
     * Tasks run in FIFO order, so the newest value queued for a uniform is written last and wins.
     */
    protected void postTask(Runnable task) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.addLast(task);
        }
    }
}
