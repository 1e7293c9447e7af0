/*
 * Queued by ColorFilterProgram to write one float uniform on the GL thread; it must run while that
 * program is in use, and afterwards it sets the program's drawLock to true.
 */
package com.player.panorama.filter;

import android.opengl.GLES20;

class UniformFloatTask implements Runnable {
    final ColorFilterProgram renderer;
    final int location;
    final float value;

    UniformFloatTask(ColorFilterProgram renderer, int location, float value) {
        this.renderer = renderer;
        this.location = location;
        this.value = value;
    }

    @Override
    public void run() {
        GLES20.glUniform1f(this.location, this.value);
        synchronized (this.renderer.drawLock) {
            this.renderer.drawLock = true;
        }
    }
}
