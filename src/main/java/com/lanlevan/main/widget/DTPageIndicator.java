/*
 * A horizontal RadioGroup of equally weighted tabs, built from XML attributes. The attribute
 * constructor reads the titles and several resource ids. initCacheIds then loads the id array for
 * the buttons, initStateListDrawable pairs the unchecked and checked background arrays into
 * StateListDrawables, and initViews inflates one RadioButton per title, or per background when
 * there are no titles. The order matters because initViews reads rbCacheIds and
 * stateListDrawables, which the first two steps fill.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlevan.main.R;
import com.lanlevan.main.WidgetStyleables;

import java.util.ArrayList;
import java.util.List;

public class DTPageIndicator extends RadioGroup {

    /**
     * Fixed view ids given to the buttons in order; its length caps how many tabs can be built.
     */
    private int rbCacheIds[];

    private CharSequence[] titles;

    private int radioButtonResourceId;

    private int radioButtonIdsResourceId;
    private int uncheckStateBackgroundsResourceId;
    private int checkStateBackgroundsResourceId;

    private List<StateListDrawable> stateListDrawables;

    public DTPageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public DTPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.DTPageIndicator);
        titles = a.getTextArray(0);
        radioButtonResourceId = a.getResourceId(1, 0);
        radioButtonIdsResourceId = a.getResourceId(2, 0);
        uncheckStateBackgroundsResourceId = a.getResourceId(3, 0);
        checkStateBackgroundsResourceId = a.getResourceId(4, 0);
        a.recycle();

        initCacheIds();
        initStateListDrawable();
        initViews();
    }

    /**
     * 读取 arrays.xml 中 radioButton 的缓存 id
     */
    private void initCacheIds() {
        TypedArray idsArray_cache;
        // Falls back to R.array.tabhost_rb_cache_ids when the attribute gives no id array.
        if (radioButtonIdsResourceId != 0) {
            idsArray_cache = getContext().getResources().obtainTypedArray(radioButtonIdsResourceId);
        } else {
            idsArray_cache = getContext().getResources().obtainTypedArray(R.array.tabhost_rb_cache_ids);
        }
        rbCacheIds = new int[idsArray_cache.length()];
        for (int i = 0; i < rbCacheIds.length; i++) {
            rbCacheIds[i] = idsArray_cache.getResourceId(i, 0);
        }
        idsArray_cache.recycle();
    }

    private void initStateListDrawable() {
        stateListDrawables = new ArrayList<>();
        // 初始化状态背景
        Drawable uncheckDrawables[] = getDrawablesFromArray(uncheckStateBackgroundsResourceId);
        Drawable checkDrawables[] = getDrawablesFromArray(checkStateBackgroundsResourceId);
        // Without unchecked backgrounds the list stays empty, and initViews then uses the default
        // selector for every button.
        if (uncheckDrawables == null) return;
        int size = uncheckDrawables.length;
        for (int i = 0; i < size; i++) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // Index i of the unchecked array is drawn while button i is unchecked, and index i of
            // the checked array once it is checked.
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckDrawables == null ? null : uncheckDrawables[i]);
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkDrawables == null ? null : checkDrawables[i]);
            stateListDrawables.add(stateListDrawable);
        }
    }

    private Drawable[] getDrawablesFromArray(int resourceId) {
        Drawable drawables[];
        // Returns null, not an empty array, for a missing attribute, so callers can tell that case
        // apart.
        if (resourceId == 0) {
            drawables = null;
        } else {
            TypedArray drawablesArray = getContext().getResources().obtainTypedArray(resourceId);
            drawables = new Drawable[drawablesArray.length()];
            for (int i = 0; i < drawables.length; i++) {
                drawables[i] = drawablesArray.getDrawable(i);
            }
            drawablesArray.recycle();
        }
        return drawables;
    }

    private void initViews() {
        removeAllViews();
        int size;
        // Titles set the count when present, otherwise the number of backgrounds does; with
        // neither, construction throws. Example: 3 titles and 4 cached ids build three buttons,
        // while 5 titles throw on the fifth pass.
        if (titles != null && titles.length > 0) {
            size = titles.length;
        } else if (stateListDrawables.size() > 0) {
            size = stateListDrawables.size();
        } else {
            throw new IllegalArgumentException("init error");
        }
        for (int i = 0; i < size; i++) {
            if (i >= rbCacheIds.length) {
                throw new IllegalArgumentException("temporary only support" + rbCacheIds.length + " radioButton!");
            }
            RadioButton radioButton = getRadioButton();
            // Width 0 with weight 1 splits the group's width equally among the buttons.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            radioButton.setText(titles == null || titles.length <= 0 ? null : titles[i]);
            radioButton.setBackgroundDrawable(stateListDrawables.isEmpty() ? getContext().getResources().getDrawable(R.drawable.selector_jifen_tabhost_radiobutton) : stateListDrawables.get(i));

            // Fixed ids let the RadioGroup track the checked button and let callers refer to a tab
            // by its id.
            radioButton.setId(rbCacheIds[i]);

            addView(radioButton, lp);
        }
    }

    /**
     * Protected so subclasses can build the button another way; by default it inflates the layout
     * named by the attribute.
     */
    protected RadioButton getRadioButton() {
        return (RadioButton) View.inflate(getContext(), radioButtonResourceId, null);
    }


}
