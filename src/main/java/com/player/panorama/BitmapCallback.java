/*
 * Callback interface that hands a captured Bitmap to its implementer.
 */
package com.player.panorama;

import android.graphics.Bitmap;

public interface BitmapCallback {
     void onBitmap(Bitmap captured);
}
