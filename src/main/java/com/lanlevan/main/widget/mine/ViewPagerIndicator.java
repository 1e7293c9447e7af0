/*
 * Lays out one TextView per title in a horizontal row and draws an underline one tab wide beneath
 * them. setTabItemTitles builds the tabs. setViewPager stores the pager, adds a page-change
 * listener and jumps to a start page. After that, scrolling moves the line by page plus offset
 * times the tab width, and selecting a page recolours the tabs. The line is drawn in dispatchDraw
 * after the children, so it lies over them at the bottom edge.
 */
package com.lanlevan.main.widget.mine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of title tabs over a ViewPager, with a line under the tabs that follows the pager as it
 * scrolls. Child i is the tab of page i. A tap on a tab shows its page while switching is allowed
 * (setSwip).
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = Color.GRAY;
    private static final int COLOR_SELECTED = Color.rgb(60, 185, 160);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2 dp converted to pixels once, at construction.
     */
    private final float lineHeight;

    private ViewPager viewPager;
    /**
     * Zero means all tabs share the width. A positive count makes onMeasure fix each tab at the
     * row width divided by it.
     */
    private int visibleTabCount;
    /**
     * Left edge of the underline in pixels, set only by scrollLine.
     */
    private float lineOffset;
    private boolean swip = true;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Clears the will-not-draw flag that ViewGroups have by default.
        setWillNotDraw(false);
        linePaint.setColor(COLOR_SELECTED);
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the tabs by one tab per title.
     */
    public void setTabItemTitles(List<String> titles) {
        // Old tabs and their listeners are dropped, and an empty list leaves the row empty.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(COLOR_NORMAL);
            // Copied into a final local so each listener keeps its own page index.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pager's page changes here. The highlight and the line follow
                    // through the listener added in setViewPager, so taps do nothing before that
                    // call.
                    if (swip && viewPager != null) viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share, unless onMeasure replaces it.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Follows pager from now on and shows page position. visibleTabCount tabs share the width.
     */
    public void setViewPager(ViewPager pager, int position, int visibleTabCount) {
        this.viewPager = pager;
        this.visibleTabCount = visibleTabCount;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 as the next page comes in. Halfway from page 1
                // with 120-pixel tabs, the line starts at 180.
                scrollLine(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the line and colours directly, because the pager may not report a selection when
        // the page is already current.
        setCurrentItem(position);
    }

    /**
     * Whether a tap on a tab changes the page.
     */
    public void setSwip(boolean swip) {
        this.swip = swip;
    }

    public void setCurrentItem(int position) {
        if (viewPager != null) viewPager.setCurrentItem(position);
        scrollLine(position, 0);
        highlightTab(position);
    }

    private void scrollLine(int position, float positionOffset) {
        // Before layout getWidth is 0, so the line stays at 0 until onSizeChanged places it again.
        lineOffset = (position + positionOffset) * getTabWidth();
        invalidate();
    }

    private void highlightTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Children that are not TextViews are left alone.
            if (tab instanceof TextView) ((TextView) tab).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private float getTabWidth() {
        // With a visible count of 4 in a 480-pixel row, each tab and the line are 120 wide.
        // Without a count, the number of children divides the width.
        int count = visibleTabCount > 0 ? visibleTabCount : getChildCount();
        // No tabs gives a zero-width line instead of a division by zero.
        return count > 0 ? (float) getWidth() / count : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (visibleTabCount > 0) {
            // Fixed widths with weight 0 replace the equal weights, so tabs beyond visibleTabCount
            // extend past the right edge.
            int tabWidth = MeasureSpec.getSize(widthMeasureSpec) / visibleTabCount;
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
                params.width = tabWidth;
                params.weight = 0;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The tab width changed with the view's width, so the line is placed again for the current
        // page.
        if (viewPager != null) scrollLine(viewPager.getCurrentItem(), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so it covers the bottom lineHeight pixels of the tabs.
        canvas.drawRect(lineOffset, getHeight() - lineHeight, lineOffset + getTabWidth(), getHeight(), linePaint);
    }
}
