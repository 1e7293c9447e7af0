/*
 * Wraps the given adapter so every row view sits in a MenuLayout, which holds the adapter's view
 * and a strip of menu buttons laid out just past its right edge. Touches are tracked across
 * onInterceptTouchEvent and onTouchEvent. A down records where it started and which row it hit. A
 * mostly sideways move beyond the touch slop starts a swipe that slides the row left, and on
 * release the row snaps open if more than half its menu shows. openRow holds the single open row,
 * and getView closes recycled rows.
 */
package com.lanlevan.main.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows open a menu when swiped to the left. Each row gets its menu from the
 * SwipeMenuCreator. A tap on a menu item reports the row's position, its menu and the item's
 * index, then closes the menu. One row is open at a time; a touch anywhere else closes it.
 */
public class SwipeMenuListView extends ListView {

    /**
     * The smallest sideways move, in pixels, that counts as a swipe.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Where the current gesture went down, used for the slop test and the swipe distance.
     */
    private float downX;
    private float downY;
    /**
     * The row's offset when the swipe began, so a swipe on an open row continues from its open
     * position.
     */
    private int swipeStartOffset;
    /**
     * True from startSwipe until the finger lifts. While it is set, onTouchEvent moves the row
     * instead of the list.
     */
    private boolean swiping;
    /** Set when a touch only closed the open row; the rest of that gesture is dropped. */
    private boolean closingTouch;
    /**
     * The row under the gesture's down event, or null when the down missed every row or hit a
     * child that is not a MenuLayout.
     */
    private MenuLayout touchedRow;
    /**
     * The one open row, or null. closeRow and setAdapter clear it.
     */
    private MenuLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old row views go with the old adapter, so any reference to an open one is dropped.
        openRow = null;
        // The list sees only the wrapper, which gives the caller's adapter back through
        // getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is seen here before any child or onTouchEvent gets it, so the gesture
                // state is reset first.
                startTouch(event);
                if (closingTouch) {
                    // Taking the down keeps the row from seeing a tap that only closed the open
                    // row.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting a move that starts a swipe takes the gesture from the child, which
                // then gets a cancel.
                if (closingTouch || startSwipe(event)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (closingTouch) {
            // The flag lasts until up or cancel, so every event of the closing gesture is
            // consumed.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closingTouch = false;
            }
            return true;
        }
        // A swipe can also start here when no child took the down and the list gets the moves
        // directly.
        if (action == MotionEvent.ACTION_MOVE && !swiping && startSwipe(event)) {
            // The list stops its own handling of this gesture (scrolling, pressing a row).
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(event);
        }
        // Moving left makes downX minus getX positive and opens the row. An open row at 180
        // dragged 50 pixels right gives 130.
        int offset = swipeStartOffset + (int) (downX - event.getX());
        // Clamped to 0 through the menu width, so the row never moves right of its place or past
        // its menu.
        touchedRow.setOffset(Math.max(0, Math.min(offset, touchedRow.getMenuWidth())));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // The release snaps at half: with a 180-pixel menu, an offset of 91 opens fully and 90
            // closes.
            if (touchedRow.getOffset() > touchedRow.getMenuWidth() / 2) {
                touchedRow.setOffset(touchedRow.getMenuWidth());
                // No other row needs closing here, because startTouch already closed any other
                // open row and dropped that gesture.
                openRow = touchedRow;
            } else {
                // Also clears openRow when this row was the open one, as after swiping an open row
                // shut.
                closeRow(touchedRow);
            }
        }
        return true;
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        swiping = false;
        closingTouch = false;
        touchedRow = null;
        // pointToPosition counts from the start of the adapter, so subtracting the first visible
        // position gives the child index.
        int position = pointToPosition((int) downX, (int) downY);
        if (position != INVALID_POSITION) {
            View row = getChildAt(position - getFirstVisiblePosition());
            if (row instanceof MenuLayout) {
                touchedRow = (MenuLayout) row;
            }
        }
        // A touch on the open row's menu goes to the menu; any other touch closes the open row.
        if (openRow != null && !(openRow == touchedRow && downX >= openRow.getWidth() - openRow.getOffset())) {
            closeRow(openRow);
            // The rest of the gesture is dropped, so a touch elsewhere only closes the row and
            // neither presses nor scrolls.
            closingTouch = true;
        }
    }

    /**
     * Starts a swipe when the finger has moved sideways further than up or down, beyond the
     * touch slop, over a row that has a menu.
     */
    private boolean startSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // A row with no items has a menu width of 0 and never swipes.
        if (swiping || touchedRow == null || touchedRow.getMenuWidth() == 0
                || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        swiping = true;
        swipeStartOffset = touchedRow.getOffset();
        // Keeps ancestors from taking the sideways drag for the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void closeRow(MenuLayout row) {
        // Offset 0 puts the content back and the menu just past the right edge.
        row.setOffset(0);
        if (openRow == row) {
            openRow = null;
        }
    }

    private void onMenuItemClick(MenuLayout row, int index) {
        if (onMenuItemClickListener != null) {
            // row.position is the one set by the latest getView, so it stays right after
            // recycling.
            onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        // Closes after reporting, whether or not a listener is set.
        closeRow(row);
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter
         * @param menu     the row's menu
         * @param index    the index of the tapped item in the menu
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view, with the menu laid out to its right. Opening moves both to the
     * left by up to the menu's width.
     */
    private class MenuLayout extends ViewGroup {
        /**
         * Not final, because the adapter may return a different view for a recycled row.
         */
        private View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        /**
         * Adapter position, set by MenuAdapter.getView on every bind.
         */
        private int position;
        /**
         * Pixels both children are moved left: 0 is closed and getMenuWidth is fully open.
         */
        private int offset;

        MenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            setContentView(contentView);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // Each button gets its item's pixel width and the full row height.
                menuView.addView(createItemView(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.getTitle());
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            itemView.setTextColor(item.getTitleColor());
            itemView.setBackgroundDrawable(item.getBackground());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the item's place in the menu, fixed when the row is built.
                    onMenuItemClick(MenuLayout.this, index);
                }
            });
            return itemView;
        }

        void setContentView(View view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // Index 0 keeps the content ahead of the menu strip among the children.
            addView(view, 0);
        }

        int getMenuWidth() {
            // Summed from the items on each call, so it matches the widths the buttons were given.
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            this.offset = offset;
            // Translation moves drawing and touch handling without a new layout, so a drag costs
            // only a redraw.
            contentView.setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // A positive height in the content's params is used exactly. Otherwise the content
            // picks its own height, which is also the case for MATCH_PARENT and WRAP_CONTENT.
            int contentHeightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = contentView.getMeasuredHeight();
            // The strip gets exactly the menu width and the content's height, so the buttons are
            // as tall as the row.
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row is as tall as its content, and the menu adds no width.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
            // The strip sits just past the right edge, out of sight until the offset pulls it in.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /**
     * Puts each of the wrapped adapter's views into a MenuLayout; everything else is the wrapped
     * adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout row;
            // A recycled row keeps its menu, and the creator is not run again for it.
            if (convertView instanceof MenuLayout) {
                row = (MenuLayout) convertView;
                View content = adapter.getView(position, row.contentView, parent);
                // Swapped only when the adapter returned a new view instead of reusing the old
                // content.
                if (content != row.contentView) {
                    row.setContentView(content);
                }
                // A recycled row may still be shifted from its last use, so it is shown closed.
                // This also clears openRow if that row was open.
                closeRow(row);
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    // With no creator the menu is empty, and the row cannot swipe.
                    menuCreator.create(menu);
                }
                row = new MenuLayout(getContext(), adapter.getView(position, null, parent), menu);
            }
            // Set on every bind so a tap on a recycled row's menu reports the right position.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register with the wrapped adapter, so its data-change notices reach the
            // list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing view types through makes ListView recycle MenuLayouts only among rows of the
            // same type, so the content view handed back to the adapter matches that type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
