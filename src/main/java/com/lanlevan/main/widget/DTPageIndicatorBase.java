/*
 * A horizontal LinearLayout that adds the views returned by getChildren in equal-width slots while
 * it is being constructed. Subclasses override getChildren; it runs before their own field
 * initializers, and the base version returns null, so nothing is added.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class DTPageIndicatorBase extends LinearLayout {

    public DTPageIndicatorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addViews();
    }

    public void addViews() {
        List<View> children = getChildren();
        if (children == null) return;
        for (View view : children) {
            if (view != null) {
                // Null entries are skipped; width 0 with weight 1 divides the row evenly.
                LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                addView(view, lp);
            }
        }
    }

    protected List<View> getChildren() {
        return null;
    }
}
