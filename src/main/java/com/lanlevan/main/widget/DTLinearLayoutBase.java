/*
 * Lays out one child view per item of a BaseAdapter inside a LinearLayout, without recycling or
 * scrolling. setAdapter registers an AdapterDataSetObserver, so each data-set change calls
 * initChild, which removes every child and rebuilds them all from the adapter. Each built child
 * carries its position as its tag, and the one shared click listener reads that tag back to report
 * the position to the OnItemClickListener.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class DTLinearLayoutBase extends LinearLayout {
    /**
     * @param position 选择的 position
     */
    public interface OnItemClickListener {
        public void onItemClick(DTLinearLayoutBase parent, View v, int position);
    }

    private OnItemClickListener itemClickListener;

    /**
     * Shared by every child; it relies on initChild having stored the child's index as its tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (itemClickListener != null)
                itemClickListener.onItemClick(DTLinearLayoutBase.this, v, position);
        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public DTLinearLayoutBase(Context context) {
        super(context);
    }

    public DTLinearLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AdapterDataSetObserver mDataSetObserver;

    public class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            initChild();
        }
    }

    private BaseAdapter adapter;

    public void setAdapter(BaseAdapter adapter) {
        // Detaches the observer from the old adapter first, so later changes to that adapter no
        // longer rebuild this layout.
        if (this.adapter != null && mDataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(mDataSetObserver);
            this.adapter = null;
            mDataSetObserver = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        // Rebuilds even when the new adapter is null, which leaves the layout empty.
        initChild();
    }

    private void initChild() {
        removeAllViews();
        if (adapter == null)
            return;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No convertView is passed, so the adapter creates a fresh view for every position on
            // each rebuild.
            View v = adapter.getView(i, null, DTLinearLayoutBase.this);
            v.setOnClickListener(clickListener);
            v.setTag(i);
            addView(v, i);
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

}
