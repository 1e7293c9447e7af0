// Stand-in for the old Umeng social SDK's UMSocialService: shares go to the system share sheet; no platform account can be signed in to.
package com.umeng.socialize.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Unlike the old Umeng UMSocialService, which posts to the platform or signs in through it, this
 * stub opens the Android share sheet with the content's title, text, link and image address as
 * plain text, attaching no picture. Its listener always gets status 200, or 404 when no app can
 * share. Sign-ins always end in onError, and profile requests in 401 with no data.
 */
public class UMSocialService {
    /** The answer of a profile request made without a signed-in account. */
    private static final int STATUS_NOT_AUTHORIZED = 401;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SocializeEntity entity;
    private BaseShareContent shareContent;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(BaseShareContent content) {
        this.shareContent = content;
    }

    public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        StringBuilder body = new StringBuilder();
        String subject = null;
        if (shareContent != null) {
            subject = shareContent.title;
            for (String part : new String[]{shareContent.content, shareContent.targetUrl,
                    shareContent.image != null ? shareContent.image.url : null}) {
                if (!TextUtils.isEmpty(part)) {
                    body.append(body.length() > 0 ? "\n" : "").append(part);
                }
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, String.valueOf(platform));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int status = 200;
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            status = 404;
        }
        final int result = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, result, entity);
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(new SocializeException("no " + platform + " account can be signed in to on this device"), platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(STATUS_NOT_AUTHORIZED, null);
            }
        });
    }
}
