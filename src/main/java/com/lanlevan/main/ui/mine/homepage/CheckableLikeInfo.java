/*
 * Wraps one NetLikes.LikeInfo with a mutable checked flag, so a list of likes can track which rows
 * are selected through the Checkable methods.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.widget.Checkable;

import com.lanlevan.main.application.network.NetLikes;

public class CheckableLikeInfo implements Checkable {
    private NetLikes.LikeInfo likeInfo;
    private boolean isChecked;

    public CheckableLikeInfo(NetLikes.LikeInfo likeInfo, boolean check) {
        this.likeInfo = likeInfo;
        this.isChecked = check;
    }

    public NetLikes.LikeInfo getLikeInfo() {
        return likeInfo;
    }


    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
    }
}
