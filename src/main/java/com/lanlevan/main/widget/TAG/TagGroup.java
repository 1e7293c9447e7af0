/*
 * Keeps each tag as a TextView child in display order, with the input EditText, when there is one,
 * as the last child. getTags reads the tags back from the children, so the views are the only
 * store of tags and the duplicate check scans them. A checked tag is a selected view with swapped
 * colours and background; every check of a tag follows uncheckAll, so at most one tag is checked.
 * onMeasure and onLayout walk the children with the same wrapping rule: a child that would pass
 * the right edge starts a new row unless its row is still empty.
 */
package com.lanlevan.main.widget.TAG;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.main.WidgetStyleables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tags laid out in wrapping rows. A tag that is already in the group is not added again.
 *
 * In append mode (attribute isAppendMode) an input tag ends the group: Enter or submitTag turns
 * its text into a new tag. There a tap on a tag checks it and a second tap removes it; Delete in
 * the empty input checks the last tag and a second Delete removes it. Out of append mode a tap on
 * a tag is reported to the OnTagClickListener.
 */
public class TagGroup extends ViewGroup {

    /**
     * Colour of tag text and border, and the fill of a checked tag.
     */
    private static final int COLOR_TAG = Color.rgb(60, 185, 160);

    /**
     * Read from index 0 of the styleable and fixed for the view's life.
     */
    private final boolean appendMode;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int horizontalPadding;
    private final int verticalPadding;

    private EditText inputTag;
    private OnTagClickListener onTagClickListener;
    private OnTagTouchListener onTagTouchListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.TagGroup);
        appendMode = a.getBoolean(0, false);
        a.recycle();
        // Spacing and padding are turned from dp into pixels once, here.
        horizontalSpacing = dip(8);
        verticalSpacing = dip(8);
        horizontalPadding = dip(12);
        verticalPadding = dip(3);
        if (appendMode) {
            appendInputTag();
        }
    }

    /**
     * Converts the list to an array and goes through the varargs version.
     */
    public void setTags(List<String> tags) {
        setTags(tags.toArray(new String[tags.size()]));
    }

    /**
     * Replaces all tags; in append mode the input tag comes back empty after them.
     */
    public void setTags(String... tags) {
        // removeAllViews also drops the old input; clearing the field makes appendTag add each tag
        // at the end, and a fresh, empty input is created afterwards.
        removeAllViews();
        inputTag = null;
        // appendTag drops repeats, so setTags("a", "b", "a") leaves two tags.
        for (String tag : tags) {
            appendTag(tag);
        }
        if (appendMode) {
            appendInputTag();
        }
    }

    /**
     * The tags in their order, without the input tag.
     */
    public String[] getTags() {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child other than the input is taken to be a TextView.
            if (child != inputTag) {
                tags.add(((TextView) child).getText().toString());
            }
        }
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * The input tag; null out of append mode.
     */
    public EditText getInputTagView() {
        return inputTag;
    }

    /**
     * The text typed into the input tag; null out of append mode.
     */
    public String getInputTagText() {
        return inputTag == null ? null : inputTag.getText().toString();
    }

    /**
     * Turns the input tag's text into a tag before it and empties the input. Blank text and a tag
     * the group already has are not added.
     */
    public void submitTag() {
        if (inputTag == null) {
            return;
        }
        // The text is trimmed, so " x " becomes "x" and text of spaces alone becomes empty and is
        // not added.
        String tag = inputTag.getText().toString().trim();
        if (!TextUtils.isEmpty(tag)) {
            appendTag(tag);
        }
        // The input is emptied even when its text was not added, whether blank or a duplicate.
        inputTag.setText("");
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagTouchListener(OnTagTouchListener onTagTouchListener) {
        this.onTagTouchListener = onTagTouchListener;
    }

    private boolean contains(String tag) {
        // Compares with equals against a fresh list of all tags, so the match is exact and
        // case-sensitive.
        return Arrays.asList(getTags()).contains(tag);
    }

    /**
     * Adds tag before the input tag, unless the group already has it.
     */
    private void appendTag(String tag) {
        if (contains(tag)) {
            return;
        }
        final TextView tagView = new TextView(getContext());
        tagView.setText(tag);
        tagView.setTextColor(COLOR_TAG);
        tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        tagView.setBackgroundDrawable(tagBackground(false));
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode decides, at tap time, whether a tap checks or removes the tag or goes
                // to the listener.
                if (appendMode) {
                    if (tagView.isSelected()) {
                        removeView(tagView);
                    } else {
                        uncheckAll();
                        check(tagView, true);
                    }
                } else if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tagView.getText().toString());
                }
            }
        });
        // Inserting at the input's index keeps the input last; without one the tag goes at the
        // end.
        int index = inputTag == null ? getChildCount() : indexOfChild(inputTag);
        addView(tagView, index);
    }

    private void appendInputTag() {
        inputTag = new EditText(getContext());
        inputTag.setSingleLine(true);
        inputTag.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputTag.setMinWidth(dip(60));
        inputTag.setTextColor(COLOR_TAG);
        inputTag.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        inputTag.setBackgroundDrawable(tagBackground(false));
        inputTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action submits and is consumed, not only Done.
                submitTag();
                return true;
            }
        });
        inputTag.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so each press acts once; other actions fall through to
                // the EditText.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitTag();
                    return true;
                }
                // Delete in a non-empty input falls through, so it deletes text as usual.
                if (keyCode == KeyEvent.KEYCODE_DEL && inputTag.getText().length() == 0) {
                    removeLastTagOnSecondDelete();
                    return true;
                }
                // Any other key unchecks a checked tag, so typing after a first Delete cancels the
                // pending removal; returning false lets the EditText handle the key.
                uncheckAll();
                return false;
            }
        });
        addView(inputTag);
    }

    private void removeLastTagOnSecondDelete() {
        // The last tag is the child just before the input; with no tags the input is at index 0,
        // last is -1 and nothing happens.
        int last = indexOfChild(inputTag) - 1;
        if (last < 0) {
            return;
        }
        View lastTag = getChildAt(last);
        if (lastTag.isSelected()) {
            removeView(lastTag);
        } else {
            uncheckAll();
            check(lastTag, true);
        }
    }

    private void uncheckAll() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The input is skipped because it is not a tag.
            if (child != inputTag && child.isSelected()) {
                check(child, false);
            }
        }
    }

    private void check(View tagView, boolean checked) {
        tagView.setSelected(checked);
        ((TextView) tagView).setTextColor(checked ? Color.WHITE : COLOR_TAG);
        tagView.setBackgroundDrawable(tagBackground(checked));
        // Padding is set again after the background, since setting a background can change a
        // view's padding.
        tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    private GradientDrawable tagBackground(boolean checked) {
        // A new drawable per call gives each tag its own background.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dip(12));
        background.setStroke(dip(1), COLOR_TAG);
        background.setColor(checked ? COLOR_TAG : Color.TRANSPARENT);
        return background;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Fires on the first finger down anywhere in the group, before the children see it;
        // returning false means nothing is intercepted and the children still get every event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && onTagTouchListener != null) {
            onTagTouchListener.onTagTouch();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Under UNSPECIFIED the row has no limit, so all children stay on one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // With a row limit of 200, spacing 8 and widths 90, 90 and 50: the rows grow 90, then
            // 188, and 188 + 8 + 50 = 246 starts a new row. An empty row always takes the child,
            // so one wider than the limit gets a row to itself.
            if (rowWidth > 0 && rowWidth + horizontalSpacing + childWidth > maxRowWidth) {
                height += rowHeight + verticalSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            width = Math.max(width, rowWidth);
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // An exact width is taken as given; otherwise the widest row plus padding goes through
        // resolveSize.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in the group's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The same wrap test as onMeasure, written with positions instead of row widths, so
            // the rows match the measured height.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // x already includes the spacing before the next child.
            x += childWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    /**
     * dp to pixels, truncated toward zero.
     */
    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public interface OnTagTouchListener {
        /**
         * The user has put a finger on the group.
         */
        void onTagTouch();
    }
}
