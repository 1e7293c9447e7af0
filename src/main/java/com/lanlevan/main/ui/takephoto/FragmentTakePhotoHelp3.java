/*
 * Third guide page: initView inflates its layout and then calls injectViews. This page sets up no
 * animation.
 */
package com.lanlevan.main.ui.takephoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;

public class FragmentTakePhotoHelp3 extends com.lanlevan.main.ui.BaseFragment {

    @FieldTag(index = R.id.above_im)
    ImageView aboveImage;
    @FieldTag(index = R.id.animation_im)
    ImageView animationImage;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_takephotohelp_3);
        injectViews();

    }

    private void injectViews() {
        // getDimensionPixelOffset converts the dimension to pixels and truncates it to an int.
        int space = getResources().getDimensionPixelOffset(R.dimen._20dp);
    }

}
