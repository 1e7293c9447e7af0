/*
 * A RelativeLayout that inflates layout_dtmenuitem into itself and exposes its icon and its label.
 * The attribute constructor reads image, text and text-size values from the DTMenuItem styleable
 * before initViews runs, so initViews can apply them once the child views exist. The setters then
 * forward straight to those children.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.WidgetStyleables;
import com.lanlevan.main.libs.ViewUtil;

public class DTMenuItem extends RelativeLayout {

    private ImageView iv;
    private TextView tv;

    private Context mContext;

    private int mImageRes;

    private int mTextRes;

    /**
     * Holds a pixel size, not a resource id; 0 keeps the text size from the layout.
     */
    private int mTextSizeRes;

    public DTMenuItem(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public DTMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // Index 0 is read as a dimension and indices 1 and 2 as resource ids; an attribute that is
        // missing yields 0, which initViews skips.
        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.DTMenuItem);
        mImageRes = a.getResourceId(1, 0);
        mTextRes = a.getResourceId(2, 0);
        mTextSizeRes = a.getDimensionPixelSize(0, 0);
        a.recycle();

        initViews();
    }

    private void initViews() {
        // Attaches the inflated layout to this view, so tv and iv are looked up among this view's
        // own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dtmenuitem, this, true);
        tv = ViewUtil.findViewById(view, R.id.tv);
        iv = ViewUtil.findViewById(view, R.id.iv);

        if (iv != null && mImageRes != 0) iv.setImageResource(mImageRes);
        if (tv != null && mTextRes != 0) tv.setText(mTextRes);
        // COMPLEX_UNIT_PX stops the pixel value from the attribute being scaled a second time as
        // sp.
        if (tv != null && mTextSizeRes != 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeRes);
    }

    public void setText(String menuText) {
        tv.setText(menuText);
    }

    public void setText(int id) {
        setText(mContext.getString(id));
    }

    public void setImageResource(int resId) {
        iv.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        iv.setImageDrawable(drawable);
    }

    public void setTextColor(int color) {
        tv.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        tv.setTextSize(unit, size);
    }

}
