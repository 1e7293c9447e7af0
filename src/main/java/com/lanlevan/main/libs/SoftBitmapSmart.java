/*
 * Pairs a softly referenced bitmap with the SmartImage it can be reloaded from, so memory pressure
 * may clear the bitmap without losing the means to get it back. getBitmap prefers the cached
 * bitmap and otherwise asks the SmartImage to load one with the stored Context; the reloaded
 * bitmap is not written back to the soft reference.
 */
package com.lanlevan.main.libs;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlevan.main.widget.image.SmartImage;
import com.lanlevan.main.widget.image.WebImage;

import java.io.File;
import java.lang.ref.SoftReference;

public class SoftBitmapSmart {

    private SoftReference<Bitmap> softbitmap;
    private SmartImage smartimage;
    private Context context;

    /**
     * Sets no source, so getPath returns an empty string until setSmartImage is called.
     */
    public SoftBitmapSmart(Context context) {
        init(context, null, null);
    }

    public SoftBitmapSmart(Context context, Bitmap bitmap, String url) {
        init(context, bitmap, new WebImage(url));
    }

    public SoftBitmapSmart(Context context, Bitmap bitmap, SmartImage smartimage) {
        init(context, bitmap, smartimage);
    }

    private void init(Context context, Bitmap bitmap, SmartImage smartimage) {
        this.context = context;
        softbitmap = new SoftReference<Bitmap>(bitmap);
        this.smartimage = smartimage;

    }

    public void setSoftbitmap(Bitmap bitmap) {
        softbitmap = new SoftReference<Bitmap>(bitmap);
    }

    public void setSmartImage(SmartImage smartimage) {
        this.smartimage = smartimage;
    }

    public void setSmartImage(String url){
        this.smartimage = new WebImage(url);
    }

    public boolean deletefile() {
        String path = smartimage.getPath();
        // Returns false when the source has no path; otherwise it returns the result of
        // File.delete.
        if ((path != null) && !StringUtil.isEmpty(path)) {
            File file = new File(path);
            return file.delete();
        }
        return false;
    }

    public String getPath() {
        return smartimage == null ? "" : smartimage.getPath();
    }

    public Bitmap getBitmap() {
        Bitmap b = null;
        if (softbitmap != null) {
            b = softbitmap.get();
            // A bitmap recycled elsewhere counts as missing, so it is reloaded rather than
            // returned unusable.
            if ((b != null) && b.isRecycled()) b = null;
        }
        if (b == null) {
            b = smartimage.getBitmap(context);
        }
        return b;
    }



}
