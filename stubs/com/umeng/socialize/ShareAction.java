// Stand-in for the Umeng share SDK's ShareAction: hands the text, link and image address to the system share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.b.c_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.h;
import com.umeng.socialize.media.k;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private h image;
    private k web;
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

    public ShareAction withMedia(k web) {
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
            activity.startActivity(Intent.createChooser(send, String.valueOf(platform)));
        } catch (ActivityNotFoundException e) {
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

    private static void append(StringBuilder body, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(part);
        }
    }
}
