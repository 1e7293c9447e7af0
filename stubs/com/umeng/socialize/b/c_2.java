// Stand-in for the Umeng share SDK's platform type (what SHARE_MEDIA is): a share target.
package com.umeng.socialize.b;

public interface c_2 {
}
