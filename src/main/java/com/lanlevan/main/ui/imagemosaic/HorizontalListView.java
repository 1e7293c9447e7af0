/*
 * Lays every adapter item out in one row from the left, moved left by a scroll offset that
 * gestures change. The GestureDetector turns drags into scrollTo calls, flings into a Scroller run
 * that computeScroll follows frame by frame, and taps into performItemClick on the child under the
 * finger. A change of offset only requests a new layout; onLayout clamps the offset and places the
 * children side by side at their measured widths.
 */
package com.lanlevan.main.ui.imagemosaic;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out from left to right that scrolls and flings sideways. It holds a view for every
 * item of its adapter (it is meant for short lists) and rebuilds them when the adapter's data
 * change. A tap on an item is reported to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels the content is moved left; kept between 0 and getMaxScroll.
	 */
	private int scrollOffset;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new touch holds the list in place; returning true
				// lets the detector report the rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last position minus the new one, so a finger moving left gives
				// a positive value and raises the offset, and the content follows the finger.
				scrollTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a fling to the left must raise the offset; e.g.
				// velocityX -2000 starts a run at +2000, bounded to 0 to getMaxScroll.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, getMaxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// The child index is also the adapter position, since fillViews adds
						// exactly one child per item, in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts at the left edge.
		scrollOffset = 0;
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Shows the item at position at the left edge, as far as the list can scroll.
	 */
	@Override
	public void setSelection(int position) {
		// Positions past the built children are ignored. Adding the offset turns the child's
		// on-screen left into a content offset: at offset 100, a child at left 250 gives 350.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(getChildAt(position).getLeft() + scrollOffset);
		}
	}

	private void fillViews() {
		// All old children are dropped and each item gets a new view with no convertView, so no
		// item view is ever reused.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without params take their own width and the list's full height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Adding with layout requests held back avoids one pass per child; the single
				// requestLayout after the loop covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	private void scrollTo(int offset) {
		scrollOffset = Math.max(0, Math.min(offset, getMaxScroll()));
		requestLayout();
	}

	/**
	 * Total measured width less the visible width, or 0 when the items fit: five 200-pixel items
	 * in a 720-pixel view give 280. It is only right after a measure pass.
	 */
	private int getMaxScroll() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		return Math.max(0, width - getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width in the params is enforced; otherwise the child measures its own width
			// without limit.
			int childWidthSpec = params.width > 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Width always fills the spec; height is the exact spec size, or else the tallest child.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightMode == MeasureSpec.EXACTLY ? heightSize : height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Clamped again because new data or a new size may have lowered the maximum since the
		// offset was set.
		scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScroll()));
		int x = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the Scroller's current x and asks for another
		// frame; once it ends, nothing more is posted.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The list takes the touch from its items; they get no clicks of their own.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
