/*
 * Builds a vertical, centred, clickable layout that holds an ImageView and a TextView, filled from
 * the element's android:src and android:text, with a small gap between them.
 */
package com.lanlevan.main.widget.minebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the mine page: an icon (android:src) above a title (android:text), clickable as a
 * whole.
 */
public class MineButton extends LinearLayout {

    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    public MineButton(Context context) {
        this(context, null);
    }

    public MineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        // With attrs null, as from the one-argument constructor, both lookups find nothing and the
        // icon and title stay empty.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        ImageView icon = new ImageView(context);
        // Indices follow the order of ATTRS: 0 is src and 1 is text.
        icon.setImageDrawable(a.getDrawable(0));
        TextView title = new TextView(context);
        title.setText(a.getText(1));
        title.setGravity(Gravity.CENTER);
        // Recycled once both values are read, so no reads may follow it.
        a.recycle();

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 5 dp gap between icon and title, truncated to whole pixels.
        titleParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title, titleParams);
    }
}
