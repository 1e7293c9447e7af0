/*
 * A horizontal DTLinearLayoutBase whose children come from PageIndicatorMineAdapter, each showing
 * a title and a count taken from PageIndicatorMineData. Click handling and rebuilding on data
 * changes come from the base class. setColor recolors both texts of one child chosen by index, and
 * that index matches the adapter position because the base class adds children in adapter order.
 */
package com.lanlevan.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;

import java.util.List;

public class DTPageIndicatorMine extends DTLinearLayoutBase {

    public DTPageIndicatorMine(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public DTPageIndicatorMine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * i is a child index, equal to the adapter position; a data change recreates every child, so
     * colors set here are lost on the rebuild.
     */
    public void setColor(int color , int i){
        ((TextView)this.getChildAt(i).findViewById(R.id.tv_title)).setTextColor(color);
        ((TextView)this.getChildAt(i).findViewById(R.id.tv_count)).setTextColor(color);
    }

    public static class PageIndicatorMineAdapter extends ArrayAdapter<PageIndicatorMineData> {

        public PageIndicatorMineAdapter(Context context,List<PageIndicatorMineData> objects) {
            super(context, 0,objects);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and always inflates a new row; DTLinearLayoutBase passes null
            // for it anyway.
            View view = View.inflate(getContext(), R.layout.item_pageindicator_mine, null);
            TextView tvTitle = ViewUtil.findViewById(view, R.id.tv_title);
            TextView tvCount = ViewUtil.findViewById(view, R.id.tv_count);
            PageIndicatorMineData item = getItem(position);
            if (item != null) {
                tvTitle.setText(item.getTitle());
                // Concatenating the int into a string makes setText show the number instead of
                // treating it as a resource id.
                tvCount.setText(item.getCount() + "");
            }
            // Zero width with weight 1 gives every tab an equal share of the row.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(params);

            return view;
        }
    }
    
    public static class PageIndicatorMineData {
        String title ;
        int count;

        public PageIndicatorMineData(String title,int count){
            this.title=title;
            this.count=count;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
