// Stand-in for the Umeng share SDK's image media (UMImage of the new API): a bitmap, a file or an image address.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class h {
    /** How a bitmap is shrunk for the platform. */
    public enum c_2 {
        SCALE, QUALITY
    }

    public c_2 h_3 = c_2.SCALE;
    public final Bitmap bitmap;
    public final File file;
    /** The image's network address; null for a bitmap or a file. */
    public final String url;

    public h(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.file = null;
        this.url = null;
    }

    public h(Context context, String url) {
        this.bitmap = null;
        this.file = null;
        this.url = url;
    }

    public h(Context context, File file) {
        this.bitmap = null;
        this.file = file;
        this.url = null;
    }
}
