// Stand-in for loopj's SmartImageView: an ImageView that loads an image URL off the main thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike loopj's SmartImageView, which keeps downloaded images in a memory and disk cache, this
 * stub fetches the URL over the network on every call, and a failed load leaves the current image
 * unchanged.
 */
public class SmartImageView extends ImageView {
    private static final ExecutorService loader = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The URL last asked for; a load finishing for an older one is dropped (recycled list rows). */
    private volatile String currentUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        currentUrl = url;
        if (url == null) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    android.util.Log.w("SmartImageView", "cannot load " + url, e);
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null && url.equals(currentUrl)) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
