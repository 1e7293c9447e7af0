/*
 * First guide page: it inflates its layout and moves the animated image to 40 percent of the
 * screen height. The image then plays a 1.5 s vertical slide that restarts itself forever.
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

public class FragmentTakePhotoHelp1 extends com.lanlevan.main.ui.BaseFragment {

    @FieldTag(index = R.id.above_im)
    ImageView aboveImage;
    @FieldTag(index = R.id.animation_im)
    ImageView animationImage;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_takephotohelp_1);
        injectViews();

    }

    private void injectViews() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animationImage.getLayoutParams();
        // Integer division runs before multiplying. A 1920 px screen gives 1920 / 10 * 4 = 768,
        // and 1925 px also gives 768.
        layoutParams.setMargins(0, DTUtils.getScreenHeight() / 10 * 4, 0, 0);
        animationImage.setLayoutParams(layoutParams);

        // No horizontal movement; vertically it slides from 4 to 8 percent of the parent's height
        // above its laid-out position.
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, -0.04f, Animation.RELATIVE_TO_PARENT, -0.08f);
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            // Restarting the same animation object on end makes the loop run as long as the view
            // animates.
            @Override
            public void onAnimationEnd(Animation anim) {
                animationImage.startAnimation(animation);
            }
        });
        animationImage.startAnimation(animation);
    }

}
