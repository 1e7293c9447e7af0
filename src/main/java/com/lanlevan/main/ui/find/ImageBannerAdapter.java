/*
 * Pager adapter that repeats a fixed list of banner ImageViews: getCount reports Integer.MAX_VALUE
 * and each position maps to position % size, e.g. position 7 with 3 images shows image 1.
 */
package com.lanlevan.main.ui.find;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImageBannerAdapter extends PagerAdapter {

    private List<ImageView> images;

    public ImageBannerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position % images.size();
        if (index < 0) {
            index = index + images.size();
        }
        View imageView = images.get(index);
        // A view reused for another position may still sit in a container, so it is detached
        // before being added.
        ViewGroup parent = (ViewGroup) imageView.getParent();
        if (parent != null) {
            parent.removeView(imageView);
        }

        container.addView(imageView);


        return imageView;
    }

    /**
     * Does nothing, so views stay attached until instantiateItem detaches and re-adds them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
