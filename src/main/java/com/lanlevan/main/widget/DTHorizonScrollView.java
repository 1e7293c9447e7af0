/*
 * A horizontally scrolling strip that shows adapter items inside a DTLinearLayoutBase container,
 * which is created on the first setAdapter call.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class DTHorizonScrollView extends HorizontalScrollView {
    private DTLinearLayoutBase llContainer;

    public DTHorizonScrollView(Context context) {
        super(context);
    }

    public DTHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is only forwarded once the container exists, so call setAdapter first or the
     * listener is dropped.
     */
    public void setOnItemClickListener(DTLinearLayoutBase.OnItemClickListener listener) {
        if (llContainer != null) {
            llContainer.setOnItemClickListener(listener);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        FrameLayout.LayoutParams layoutParams;

        // The container is created once and added at index 0, full width and content height; later
        // calls only swap its adapter.
        if (null == llContainer) {
            llContainer = new DTLinearLayoutBase(getContext());
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(llContainer, 0, layoutParams);
        }

        llContainer.setAdapter(adapter);
    }

    /**
     * Returns null until setAdapter has been called.
     */
    public BaseAdapter getAdapter() {
        return llContainer != null ? llContainer.getAdapter() : null;
    }

}
