/*
 * Shows an auto-rotating image banner made of a pager and a row of dot indicators, one dot per
 * real page. The adapter is treated as a very large virtual range of positions. setDatas builds
 * the dots, places the pager near the middle of that range on a position that maps to the first
 * real page, attaches the adapter and starts the timer. The handler and runnable then form a loop.
 * The runnable advances one page, and onPageSelected highlights the dot for the position modulo
 * realsize and reposts the runnable. Rotation therefore continues every five seconds until onStop.
 */
package com.lanlevan.main.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.ui.Newfind.CarouselPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DTBannerView extends LinearLayout {

    /**
     * 间隔时间
     */
    private int time = 5000;
    private Handler handler=new Handler();

    private CarouselPagerAdapter adapter;
    private LinearLayout dots_ll;
    private View dot_sim;
    private DTViewPager banner_vp;
    private PageChangeListener pageChangeListener;
    private List<View> dots;
    /**
     * Number of real pages, used as the modulus that maps virtual pager positions to dots; it must
     * be positive, because setDatas divides by it.
     */
    private int realsize;
    private Context context;

    public DTBannerView(Context context) {
        super(context);
        this.context   = context;
        init();
    }

    public DTBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context   = context;
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.bannerview,this);
        dots_ll = findViewById(R.id.dots_ll);
        dot_sim = findViewById(R.id.dot_sim);
        banner_vp = findViewById(R.id.banner_vp);
        FrameLayout.LayoutParams vpParam = (FrameLayout.LayoutParams) banner_vp.getLayoutParams();
        // The pager is half as tall as the screen is wide, e.g. 540 px on a 1080 px screen; the
        // cast requires the pager's parent in bannerview to be a FrameLayout.
        vpParam.height = DTUtils.getScreenWidth() / 2;
        banner_vp.setLayoutParams(vpParam);
    }

    /**
     * The context must be an Activity, since it is cast to post work to the UI thread; adapter and
     * realsize are stored at once, while the dots and pager are rebuilt later on the UI thread.
     */
    public void setDatas(final CarouselPagerAdapter pagerAdapter, final int realsize){
        adapter = pagerAdapter;
        this.realsize = realsize;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dot_sim acts as a template: each dot copies its width, height and left and right
                // margins.
                MarginLayoutParams simLP = (MarginLayoutParams) dot_sim.getLayoutParams();
                dots = new ArrayList<>();
                dots_ll.removeAllViews();
                for(int i = 0; i < realsize; ++i) {
                    View view = new View(getContext());
                    LinearLayout.LayoutParams viewLP = new LayoutParams(simLP.width, simLP.height);
                    viewLP.setMargins(simLP.leftMargin, 0, simLP.rightMargin, 0);
                    view.setLayoutParams(viewLP);
                    if (i == 0) {
                        view.setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        view.setBackgroundResource(R.drawable.dot_normal);
                    }
                    dots_ll.addView(view);
                    dots.add(view);
                }
                banner_vp.removeAllViews();
                // This is the offset of the middle index from a multiple of realsize. For realsize
                // 5 it is 3, so origin is 1073741820, which is 0 modulo 5 and maps to the first
                // dot. A realsize of 0 throws ArithmeticException here.
                int currentItem = 1073741823 % realsize;
                try {
                    // start near the middle of the virtual range, aligned to the first page
                    int origin = 1073741823 - currentItem;
                    // The private fields are written before setAdapter below; if either field is
                    // not found, the exception is printed and the pager keeps its own starting
                    // item.
                    Field curItem= ViewPager.class.getDeclaredField("mCurItem");
                    Field restoreCurItem = ViewPager.class.getDeclaredField("mRestoredCurItem");
                    try {
                        curItem.setAccessible(true);
                        curItem.setInt(banner_vp,origin);
                        restoreCurItem.setAccessible(true);
                        restoreCurItem.setInt(banner_vp,origin);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                banner_vp.setAdapter(pagerAdapter);
                pageChangeListener = new PageChangeListener();
                banner_vp.setOnPageChangeListener(pageChangeListener);
                onStart();
            }
        });
    }

    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            // A banner with a single page does not advance.
            if(banner_vp != null && realsize != 1){
                banner_vp.setCurrentItem(banner_vp.getCurrentItem() + 1);
            }
        }
    };

    /**
     * 启动图片轮播
     */
    public void onStart(){
        // Removing before posting keeps at most one pending advance, so repeated onStart calls do
        // not speed up rotation.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, time);
    }
    /**
     *停止图片轮播
     */
    public void onStop(){
        handler.removeCallbacks(runnable);
    }
    /**
     * 判断是否可以滑动，若false，则不能手动滑动，只能轮播切换
     */
    public void setEnableSwap(boolean isEnable){
        banner_vp.setEnableSwap(isEnable);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        private int oldPosition=0;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every selection, by swipe or by the runnable, moves the focused dot and restarts the
            // five-second countdown. For example, position 1073741821 with realsize 5 focuses dot
            // 1. With one page nothing is reposted.
            if(realsize>1){
                for (int i = 0; i < realsize; i++) {
                    dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                    dots.get(position%realsize).setBackgroundResource(R.drawable.dot_focused);
                }
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable,time);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
