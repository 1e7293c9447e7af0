/*
 * One-method callback that hands a confirmed Bitmap to its implementer.
 */
package com.lanlevan.main.ui.interfaces;

import android.graphics.Bitmap;

public  interface TakePhotoCallback {
    void confirm(Bitmap bitmap);
}
