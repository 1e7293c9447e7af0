/*
 * Receives the share SDK's callbacks for a share started from the video player and reports its
 * outcome with a short toast on the player activity. Success, error and cancel each show their own
 * fixed text.
 */
package com.lanlevan.main.ui.player;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Result of a share from the video player, told to the user by a toast.
 */
public class ShareListenerImpl implements UMShareListener {
    private final ActivityVideoPlayer activity;

    public ShareListenerImpl(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    /**
     * Nothing is shown when a share begins; only its end is reported.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The Throwable is not shown or logged, and the user sees only the fixed text.
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
    }
}
