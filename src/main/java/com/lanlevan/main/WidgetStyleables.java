package com.lanlevan.main;

/**
 * The attribute sets the custom widgets read from their XML (res/values/attrs.xml); each array
 * lists its attributes in the index order the widget reads them.
 */
public class WidgetStyleables {

    public static class StyleableAttrs {
        public static final int[] DTCheckBox = R.styleable.DTCheckBox;
        public static final int[] DTMenuItem = R.styleable.DTMenuItem;
        public static final int[] DTPageIndicator = R.styleable.DTPageIndicator;
        public static final int[] DTTabHost = R.styleable.DTTabHost;
        public static final int[] DTViewPager = R.styleable.DTViewPager;
        public static final int[] SetMenuView = R.styleable.SetMenuView;
        public static final int[] RecyclerViewHeadAndFootMore = R.styleable.RecyclerViewHeadAndFootMore;
        public static final int[] TagGroup = R.styleable.TagGroup;
    }
}
