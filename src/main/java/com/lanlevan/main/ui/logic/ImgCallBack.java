/*
 * Callback that receives an ImageView together with the Bitmap meant for it.
 */
package com.lanlevan.main.ui.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView imageView, Bitmap bitmap);
}
