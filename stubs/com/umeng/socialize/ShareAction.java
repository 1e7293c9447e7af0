// Stand-in for the Umeng share SDK's ShareAction: hands the text, link and image address to the system share sheet, and a bitmap or file picture as the shared image.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.b.c_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.h;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike Umeng's ShareAction, which hands the content to the chosen platform's own app or SDK,
 * this stub always opens the Android share sheet and uses the platform only as its title. Shared
 * text is built from the web description, link, own text and image address, one per line; a bitmap
 * image is written to share.png in the cache. The callback gets onResult once the sheet opens, not
 * when the share is finished, and never gets onCancel.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private h image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(c_2 platform) {
        this.platform = (SHARE_MEDIA) platform;
        return this;
    }

    public ShareAction withMedia(h image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        StringBuilder body = new StringBuilder();
        String subject = null;
        h picture = image;
        if (web != null) {
            subject = web.title;
            append(body, web.description);
            append(body, web.url);
            picture = web.thumb;
        }
        append(body, text);
        if (picture != null) {
            append(body, picture.url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Throwable error = null;
        try {
            File stream = picture == null ? null : pictureFile(picture);
            if (stream != null) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(stream));
            }
            activity.startActivity(Intent.createChooser(send, String.valueOf(platform)));
        } catch (ActivityNotFoundException | IOException e) {
            error = e;
        }
        final Throwable failure = error;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(platform);
                    if (failure == null) {
                        listener.onResult(platform);
                    } else {
                        listener.onError(platform, failure);
                    }
                }
            });
        }
    }

    /** The picture as a file the share target can read: its own file, or the bitmap written to the app's cache. */
    private File pictureFile(h picture) throws IOException {
        if (picture.file != null || picture.bitmap == null) {
            return picture.file;
        }
        File folder = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(folder, "share.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void append(StringBuilder body, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(part);
        }
    }
}
