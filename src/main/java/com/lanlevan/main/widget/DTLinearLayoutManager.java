/*
 * Makes a RecyclerView wrap its content by measuring every adapter item during onMeasure, not only
 * the items on screen. For each position, measureScrapChild gets a view from the Recycler and
 * measures it against the padding and its layout params. It stores width and height, margins
 * included, in the shared mMeasuredDimension array and then hands the view back. onMeasure sums
 * the sizes along the orientation axis and takes the cross size from the first item, and EXACTLY
 * specs override both results.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class DTLinearLayoutManager extends LinearLayoutManager {
    private static String TAG = DTLinearLayoutManager.class.getSimpleName();

    /**
     * Set only by the constructors; generateDefaultLayoutParams reads it to choose which axis
     * stretches.
     */
    private boolean isVertical;

    public DTLinearLayoutManager(Context context) {
        super(context);
        isVertical = true;
    }

    public DTLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        isVertical = orientation == VERTICAL;
    }

    /**
     * Scratch buffer reused for every item: index 0 holds the width and index 1 the height, each
     * with margins added.
     */
    private int[] mMeasuredDimension = new int[2];

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
            // Example: a horizontal list of three items measuring 40x30, 50x20 and 60x25 gives a
            // width of 150 and a height of 30, taken from item 0 only.
            if (getOrientation() == 0) {//水平方向
                width += mMeasuredDimension[0];
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {//垂直方向
                height += mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        // Only EXACTLY replaces the computed value; with AT_MOST or UNSPECIFIED the summed size is
        // kept as it is, even when it is larger than widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // Returns the view to the Recycler so the following layout pass can reuse it.
            recycler.recycleView(view);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children stretch across the list and wrap their size along the scroll axis.
        if (isVertical) {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
