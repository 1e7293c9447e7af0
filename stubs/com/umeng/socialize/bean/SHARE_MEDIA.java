// Stand-in for the Umeng share SDK's SHARE_MEDIA: the share and sign-in platforms.
package com.umeng.socialize.bean;

import com.umeng.socialize.b.c_2;

public enum SHARE_MEDIA implements c_2 {
    SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, YIXIN, FACEBOOK
}
