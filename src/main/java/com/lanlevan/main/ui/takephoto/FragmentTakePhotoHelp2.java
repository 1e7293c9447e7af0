/*
 * Second guide page: it inflates its layout and places the animated image at about 44 percent of
 * the screen height. The image then plays a 1.5 s horizontal slide that restarts itself forever.
 */
package com.lanlevan.main.ui.takephoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.libs.DTUtils;

public class FragmentTakePhotoHelp2 extends com.lanlevan.main.ui.BaseFragment {

    @FieldTag(index = R.id.above_im)
    ImageView aboveImage;
    @FieldTag(index = R.id.animation_im)
    ImageView animationImage;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_takephotohelp_2);
        injectViews();

    }

    private void injectViews() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animationImage.getLayoutParams();
        // The division is integer and the multiply is double, truncated at the end. A 1920 px
        // screen gives 19 * 44.3 = 841.7, so 841.
        layoutParams.setMargins(0, (int) (DTUtils.getScreenHeight() / 100 * 44.3), 0, 0);
        animationImage.setLayoutParams(layoutParams);

        // No vertical movement; horizontally it slides from 3 percent of the parent's width left
        // to 7 percent right.
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.03f, Animation.RELATIVE_TO_PARENT, 0.07f,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            // Starting the same animation again when it ends repeats the slide endlessly.
            @Override
            public void onAnimationEnd(Animation anim) {
                animationImage.startAnimation(animation);
            }
        });
        animationImage.startAnimation(animation);
    }

}
