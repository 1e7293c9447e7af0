package com.lanlevan.main.ui.player;

import android.view.View;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.libs.share.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Targets of the video player's share menu: each shares the video (title, name, thumbnail, link)
 * to its platform; "copy" puts the link on the clipboard. The menu closes after a tap.
 */
public class ShareItemClickListener implements View.OnClickListener {
    private final ActivityVideoPlayer activity;

    public ShareItemClickListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_weibo) {
            share(SHARE_MEDIA.SINA);
        } else if (id == R.id.iv_pengyouquan) {
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.iv_weixin) {
            share(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.iv_qqzone) {
            share(SHARE_MEDIA.QZONE);
        } else if (id == R.id.iv_qq) {
            share(SHARE_MEDIA.QQ);
        } else if (id == R.id.iv_copy) {
            StringUtil.toCopy(activity, activity.appConfig);
            Toast.makeText(activity, R.string.pano_copy, Toast.LENGTH_SHORT).show();
        }
        if (activity.infoPopup != null) {
            activity.infoPopup.dismiss();
        }
    }

    private void share(SHARE_MEDIA media) {
        ShareManager.shareToTarget(activity.shareApi, activity, media, activity.shareTitle,
                activity.displayName, activity.thumbUrl, activity.appConfig, activity.shareListener);
    }
}
