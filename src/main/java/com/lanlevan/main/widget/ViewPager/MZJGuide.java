/*
 * Shows a guide where a ViewPager's pages slide over a stack of background images that cross-fade
 * as the user swipes. setDatas stacks one image per adapter page, then installs the adapter and a
 * scroll listener. While scrolling, that listener sets the alphas of the current and the next
 * image. It also tells an optional OnChangeToLastListener whether the current page is the last
 * one. setDatas must run before any scrolling, because the listener reads backgroundImages and
 * size.
 */
package com.lanlevan.main.widget.ViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewPagerScroller;

import java.util.List;

public class MZJGuide extends RelativeLayout {

    private Context context;
    private int size;
    private ViewPager vp;
    private PagerAdapter adapter;
    private PageChangeListener pageChangeListener;
    private RelativeLayout imagesRL;
    /**
     * Must hold at least as many images as the adapter has pages, with index i as the background
     * for page i.
     */
    private List<ImageView> backgroundImages;

    public void setOnChangeToLastListener(OnChangeToLastListener onChangeToLastListener) {
        this.onChangeToLastListener = onChangeToLastListener;
    }

    public OnChangeToLastListener onChangeToLastListener;

    // 立即加载
    public MZJGuide(Context context) {
        this(context, null);
    }

    // XML中配置
    public MZJGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 主题样式
    public MZJGuide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor, since the shorter constructors chain to the three-argument one.
     */
    private void init(Context context){
        LayoutInflater.from(getContext()).inflate(R.layout.mzjviewpager, this);
        imagesRL = (RelativeLayout) findViewById(R.id.imagesRL);
        vp = (ViewPager) findViewById(R.id.vp);
        // The pager's page changes go through a ViewPagerScroller given a scroll duration of 1500
        // and attached to vp.
        ViewPagerScroller scroller = new ViewPagerScroller(context);
        scroller.setScrollDuration(1500);
        scroller.initViewPagerScroll(vp);
    }

    public void setDatas(PagerAdapter adapter, List<ImageView> backgroundImages) {
        this.adapter = adapter;
        this.backgroundImages = backgroundImages;
        this.size = adapter.getCount();
        for (int i = 0;i < size;i++){
            // Only the first page's image starts visible; the others are stacked fully transparent
            // so the fade can reveal them.
            if (i == 0){
                backgroundImages.get(i).setAlpha(1f);
            }else {
                backgroundImages.get(i).setAlpha(0f);
            }
            imagesRL.addView(backgroundImages.get(i));
        }
        vp.removeAllViews();
        vp.setAdapter(adapter);
        // 对ViewPager页面的事件监听
        pageChangeListener = new PageChangeListener();
        vp.setOnPageChangeListener(pageChangeListener);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;
        @Override
        public void onPageSelected(int arg0) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // position is the left page of the swipe and positionOffset is how far it has
            // scrolled, e.g. position 1 at offset 0.25 gives image 1 alpha 0.75 and image 2 alpha
            // 0.25.
            backgroundImages.get(position).setAlpha(1f -positionOffset);
            // On the last page there is no next image, so this check keeps the index below size.
            if (position+1 < size){
                backgroundImages.get(position+1).setAlpha(positionOffset);
            }
            // Fires on every scroll callback, so the listener may receive the same value many
            // times in a row.
            if (onChangeToLastListener != null){
                onChangeToLastListener.OnChangeToLast(position == size -1);
            }
        }
    }

    public interface OnChangeToLastListener{
        public abstract void OnChangeToLast(boolean isLast);
    }
}
