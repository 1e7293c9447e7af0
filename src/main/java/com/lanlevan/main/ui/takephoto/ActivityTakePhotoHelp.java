/*
 * Shows a three-page capture guide full screen. Leaving by the back key or the back menu item
 * starts ActivityPano with "takephotomodel" 0. This pairs with ActivityPano's help button, which
 * opens this screen and finishes the capture.
 */
package com.lanlevan.main.ui.takephoto;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.find.FragmentTabAdapter;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.ViewPager.MZJGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the capture guide and returns to the panorama capture when left.
 */


public class ActivityTakePhotoHelp extends ActivityBase {

    /**
     * Pager view that holds the guide pages; initMenu fills it.
     */
    @FieldTag(index = R.id.mg)
    MZJGuide guide;


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleBarHidden(true);
        setContentView(R.layout.activity_takephotohelp);
        setTitle(R.string.takephotohelp_title);

        initMenu();
    }

    /**
     * Builds three image views and three fragments and passes both lists to the guide in matching
     * order, so image i backs fragment i.
     */
    private void initMenu() {
        List<ImageView> mImageViews = new ArrayList<ImageView>();
        for (int i = 0; i < 3; i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setMinimumWidth(getScreenWidth());
            // From API 19 each page takes the full screen height; below that the status bar height
            // is subtracted.
            if (Build.VERSION.SDK_INT >= 19) {
                mImageView.setMinimumHeight(getScreenHeight());
            } else {
                mImageView.setMinimumHeight(getScreenHeight() - DTUtils.getStatusHeight());
            }

            mImageViews.add(mImageView);
        }
        mImageViews.get(0).setImageResource(R.drawable.pano_help_bg1);
        mImageViews.get(1).setImageResource(R.drawable.pano_help_bg2);
        mImageViews.get(2).setImageResource(R.drawable.pano_help_bg3);

        List<Fragment> mFragments = new ArrayList<Fragment>();
        mFragments.add(new FragmentTakePhotoHelp1());
        mFragments.add(new FragmentTakePhotoHelp2());
        mFragments.add(new FragmentTakePhotoHelp3());

        guide.setDatas(new FragmentTabAdapter(getSupportFragmentManager(), mFragments), mImageViews);
    }


    /**
     * Reopens the capture screen before the default back handling runs.
     */
    @Override
    protected void onBackClick(DTMenuItem v) {
        initViews();
        super.onBackClick(v);
    }

    /**
     * Consumes back; other keys go to the default handling. Back on key-down reopens capture and
     * closes this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled; it restarts capture, finishes and returns true so
        // the default back is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            initViews();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        Intent intent = new Intent(ActivityTakePhotoHelp.this, ActivityPano.class);
        // ActivityPano reads this into photoModel, so capture resumes in mode 0 rather than its
        // default 1.
        intent.putExtra("takephotomodel", 0);    // go back to the capture screen
        startActivity(intent);
    }
}
