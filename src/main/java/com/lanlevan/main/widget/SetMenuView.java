/*
 * Builds one settings menu row from XML attributes. Each constructor obtains the styled attributes
 * into ta. initView copies them into fields with defaults, then calls initSMView, which inflates
 * view_setmenu and applies visibility, text, size, colour and icon. Only after that is ta
 * recycled, because initSMView still calls ta.hasValue. After construction, setters update the
 * right text and the badge, and getCIV returns the circular image view.
 */
package com.lanlevan.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.WidgetStyleables;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.widget.image.BadgeView;
import com.lanlevan.main.widget.image.CircleImageView;

/**
 * @descirbe 设置菜单项
 */
public class SetMenuView extends SetMenuBase {

    /**
     * These hold the values read from attributes in initView; they are applied once, when
     * initSMView runs from the constructor.
     */
    private int image_tvimageview,size_textLeft, size_textRight, color_textRight, color_driver;
    private String text_tvLeft;
    private boolean visibility_topLine, visibility_bottomLine, visibility_tvRight, visibility_iv_menuGo, visibility_tv_imageview,visibility_civ;

    /** 默认参数 */
    private static final int DEF_IMAGE_TVIMAGEVIEW = R.mipmap.ic_launcher, DEF_COLOR_DRIVER = R.color.color_55575f, DEF_COLOR_TEXT = R.color.color_cccccc, DEF_SIZE_TEXT = 16;
    /**
     * Defaults when an attribute is absent: both divider lines, the right text and the arrow are
     * shown, the image and circle views are hidden, and text sizes are 16.
     */
    private static final boolean DEF_VISIBILITY_TOPLINE = true, DEF_VISIBILITY_BOTTOMLINE = true, DEF_VISIBILITY_TVRIGHT = true, DEF_VISIBILITY_MENUGO = true, DEF_VISIBILITY_IMAGE = false,DEF_VISIBILITY_CIV =false;

    private BadgeView badgeView = null;
    private TypedArray ta;

    public SetMenuView(final Context context) {
        super(context);
        // Without an AttributeSet the values come from the context's theme, so the defaults apply
        // unless the theme sets them.
        ta = context.obtainStyledAttributes(WidgetStyleables.StyleableAttrs.SetMenuView);
        initView();
    }

    public SetMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ta = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.SetMenuView);
        initView();
    }

    public SetMenuView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        ta = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.SetMenuView, 0, defStyle);
        initView();
    }

    /**
     * Stores the value only; the shown code reads size_textLeft in initSMView, which has already
     * run during construction.
     */
    public void setSize_textLeft(int size_textLeft) {
        this.size_textLeft = size_textLeft;
    }

    private void initView() {
        // The attribute indexes read here match the ones initSMView checks with hasValue: 7 for
        // the right text colour and 5 for the divider colour.
        visibility_bottomLine = ta.getBoolean(11, DEF_VISIBILITY_BOTTOMLINE);
        visibility_topLine = ta.getBoolean(10, DEF_VISIBILITY_TOPLINE);
        visibility_tvRight = ta.getBoolean(8, DEF_VISIBILITY_TVRIGHT);
        visibility_iv_menuGo = ta.getBoolean(12, DEF_VISIBILITY_MENUGO);
        visibility_tv_imageview = ta.getBoolean(13, DEF_VISIBILITY_IMAGE);
        visibility_civ = ta.getBoolean(14, DEF_VISIBILITY_CIV);
        text_tvLeft = ta.getString(1);
        size_textLeft = ta.getInt(3, DEF_SIZE_TEXT);
        size_textRight = ta.getInt(6, DEF_SIZE_TEXT);
        color_textRight = ta.getColor(7, getResources().getColor(R.color.color_cccccc));
        color_driver = ta.getColor(5, getResources().getColor(R.color.color_55575f));
        image_tvimageview = ta.getResourceId(0, DEF_IMAGE_TVIMAGEVIEW);
        initSMView();
        ta.recycle();
    }

    @SuppressLint("InflateParams")
    private SetMenuView initSMView() {
        // Clears any existing children so that the inflated row is the only child.
        removeAllViews();
        LayoutInflater inflate = LayoutInflater.from(getContext());
        View v = inflate.inflate(R.layout.view_setmenu, null);
        addView(v);

        findViewById(R.id.line_top).setVisibility(visibility_topLine ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_menuGo).setVisibility(visibility_iv_menuGo ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_bottom).setVisibility(visibility_bottomLine ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_right).setVisibility(visibility_tvRight ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_imageview).setVisibility(visibility_tv_imageview ? View.VISIBLE : View.GONE);
        findViewById(R.id.civ).setVisibility(visibility_civ ? View.VISIBLE : View.GONE);
        TextView tvLeft = (TextView) ViewUtil.findViewById(this, R.id.tv_left);
        tvLeft.setText(text_tvLeft);
        // The one-argument setTextSize takes scaled pixels, so the default 16 means 16sp.
        tvLeft.setTextSize(size_textLeft);

        TextView tvRight = (TextView) ViewUtil.findViewById(this, R.id.tv_right);
        tvRight.setTextSize(size_textRight);
        // The colours apply only when set in XML; otherwise the layout's own colours stay.
        if (ta.hasValue(7)) tvRight.setTextColor(color_textRight);
        if (ta.hasValue(5)) {
            findViewById(R.id.line_top).setBackgroundColor(color_driver);
            findViewById(R.id.line_bottom).setBackgroundColor(color_driver);
        }

        ((ImageView) ViewUtil.findViewById(this, R.id.tv_imageview)).setBackgroundResource(image_tvimageview);
        // The badge is attached to tv_menuBadge; refushBadgeViewInfo and setBadgeViewVisible both
        // work through this instance.
        badgeView = new BadgeView(getContext(), (TextView) ViewUtil.findViewById(this, R.id.tv_menuBadge));
        return this;
    }

    /**
     * 刷新menu的badgeview上的文本，文本为空时隐藏
     * 
     * @param text
     * @return
     */
    public SetMenuView refushBadgeViewInfo(String text) {
        // Colour and position are set on every call. A null or empty text hides the badge, and any
        // other text is shown; the row is returned either way for chaining.
        badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.color_f33530));
        badgeView.setBadgePosition(5);
        if (text != null && text.length() > 0) {
            badgeView.setText(text);
            badgeView.show();
            return this;
        } else {
            badgeView.hide();
            return this;
        }
    }

    /**
     * Only shows or hides the current badge; the text stays as it was.
     */
    public void setBadgeViewVisible(boolean visible) {
        if (badgeView != null) {
            if (visible) {
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }



    /**
     * 刷新tv_right内容
     * 
     * @param text
     * @return
     */
    public SetMenuView setRightTvInfo(String text) {
        // Looks tv_right up on each call; if the attribute hid tv_right, the text is set but not
        // visible.
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText(text);
        return this;
    }
    /**
     * 获取CircleImageView实例
     * 
     * @return
     */
    public CircleImageView getCIV() {
        // Found by id on each call; it is shown only when the civ visibility attribute was true
        // and is hidden otherwise.
        CircleImageView civ=(CircleImageView)findViewById(R.id.civ);
        return civ;
    }
}
