// Stand-in for the old Umeng social SDK's Yixin share content.
package com.umeng.socialize.yixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class YiXinShareContent extends BaseShareContent {
}
