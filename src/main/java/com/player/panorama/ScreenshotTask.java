/*
 * Captures the current GL framebuffer into an ARGB_8888 Bitmap and hands it to a BitmapCallback.
 * GLRenderer queues it and runs it on the GL thread right after a frame is drawn. It reads
 * renderer.width × height RGBA pixels, flips the rows in place and copies them into the bitmap.
 */
package com.player.panorama;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.player.callback.ReadyListener;

import java.nio.ByteBuffer;

class ScreenshotTask implements ReadyListener {
    final GLRenderer renderer;
    final BitmapCallback callback;

    ScreenshotTask(GLRenderer renderer, BitmapCallback callback) {
        this.renderer = renderer;
        this.callback = callback;
    }

    @Override
    public void onReady() {
        long start = System.currentTimeMillis();
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Four bytes per RGBA pixel, so a 1080×1920 surface needs 8,294,400 bytes.
        ByteBuffer buf = ByteBuffer.allocate(this.renderer.width * this.renderer.height * 4);
        GLES20.glReadPixels(0, 0, this.renderer.width, this.renderer.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Log.e("shot", "end-start= " + (System.currentTimeMillis() - start) + " ms");
        Bitmap bmp = Bitmap.createBitmap(this.renderer.width, this.renderer.height, Bitmap.Config.ARGB_8888);
        byte[] array = buf.array();
        int lineSize = this.renderer.width * 4;
        byte[] buffer = new byte[lineSize];

        // flip rows: GL reads bottom-up, bitmaps are top-down
        for(int y = 0; y <= (this.renderer.height - 1) / 2; ++y) {
            // Swaps row y with its mirror row through a one-row buffer; for an odd height the
            // middle row swaps with itself.
            int startOffset = y * lineSize;
            int endOffset = (this.renderer.height - 1 - y) * lineSize;
            System.arraycopy(array, startOffset, buffer, 0, lineSize);
            System.arraycopy(array, endOffset, array, startOffset, lineSize);
            System.arraycopy(buffer, 0, array, endOffset, lineSize);
        }

        bmp.copyPixelsFromBuffer(buf);
        Log.e("shot", "switch pixels");
        this.callback.onBitmap(bmp);
    }
}
