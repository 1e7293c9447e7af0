/*
 * Gives a CheckBox a button image that switches between a checked and an unchecked drawable. The
 * constructor reads both drawables from the DTCheckBox styleable attributes, and init combines
 * whichever are present into one StateListDrawable used as the button. Either setDrawables
 * overload replaces them later.
 */
package com.lanlevan.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.lanlevan.main.WidgetStyleables;

import java.util.ArrayList;
import java.util.List;

public class DTCheckBox extends CheckBox {
    private Context  context;
    private Drawable checkedRes, uncheckedRes;
    private int           checked;

    /**
     * Both setDrawables overloads clear this list before adding, and the button is always taken
     * from index 0.
     */
    private List<StateListDrawable> stateListDrawables;

    public DTCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        stateListDrawables = new ArrayList<>();
        checked = android.R.attr.state_checked;
        TypedArray attributes = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.DTCheckBox);
        // Index 0 is the checked image and index 1 the unchecked one, following the attribute
        // order in the styleable array; a missing attribute yields null and init skips it.
        checkedRes   = attributes.getDrawable(0);
        uncheckedRes = attributes.getDrawable(1);
        attributes.recycle();
        init();
    }

    public void init(){
        StateListDrawable stateListDrawable = new StateListDrawable();
        if(uncheckedRes != null) {
            // A negated state id matches when the view is not checked, so this entry covers the
            // unchecked case.
            stateListDrawable.addState(new int[]{-checked}, uncheckedRes);
        }
        if(checkedRes != null) {
            stateListDrawable.addState(new int[]{checked}, checkedRes);
        }
        stateListDrawables.add(stateListDrawable);
        setButtonDrawable(stateListDrawables.get(0));
    }

    /**
     * 设置CheckBox的图片
     */
    @SuppressLint("NewApi")
    public void setDrawables(int checkedRes, int uncheckedRes){
        stateListDrawables.clear();
        // The resource ids are resolved to drawables, stored in the fields and then combined by
        // init.
        this.uncheckedRes = context.getResources().getDrawable(uncheckedRes);
        this.checkedRes   = context.getResources().getDrawable(checkedRes);
        init();
    }
    
    public void setDrawables(Drawable checkedDrawable, Drawable uncheckeDrawable ) {
        stateListDrawables.clear();
        // Builds the state drawable straight from the arguments rather than through init, so the
        // checkedRes and uncheckedRes fields keep their old values.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-checked}, uncheckeDrawable);
        stateListDrawable.addState(new int[]{checked}, checkedDrawable);
        stateListDrawables.add(stateListDrawable);
        setButtonDrawable(stateListDrawables.get(0));
    }
}
