package com.lanlevan.main.ui.imagemosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lanlevan.main.R;

/**
 * One row of square photo cells that scrolls sideways. Cell 0 is the caller's own cell (added with
 * addView); each photo cell after it shows a picture and a delete mark. A long press on a photo
 * cell picks it up; dropping it on another photo cell swaps the two. Adding, updating, deleting
 * and swapping are reported to the DragGridViewPicCallBack with photo indexes, which are cell
 * positions less one.
 */
public class DraggableGridView_h extends ViewGroup {

	/** Cells that fit in the grid's width. */
	private static final int CELLS_PER_WIDTH = 5;

	private final int touchSlop;
	private final int longPressTimeout;
	private int gridWidth;
	private int scrollOffset;
	private DragGridViewPicCallBack callBack;
	private AdapterView.OnItemClickListener onItemClickListener;

	private float downX;
	private float lastX;
	private int downCell = -1;
	private boolean scrolling;
	private int draggedCell = -1;
	private float dragDeltaX;
	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			if (downCell > 0 && !scrolling) {
				draggedCell = downCell;
				getChildAt(draggedCell).setAlpha(0.6f);
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	};

	public DraggableGridView_h(Context context) {
		this(context, null);
	}

	public DraggableGridView_h(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		gridWidth = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The width, in pixels, that CELLS_PER_WIDTH cells share.
	 */
	public void setWidth(int width) {
		gridWidth = width;
		requestLayout();
	}

	public void setOnDelCallBack(DragGridViewPicCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * The parent passed to the listener is null; position is the cell's position.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Adds a cell showing the image file at path after the last cell.
	 */
	public void addPhoto(String path) {
		final View cell = LayoutInflater.from(getContext()).inflate(R.layout.drg_gridview_iteam_test, this, false);
		showPicture(cell, path);
		View delete = cell.findViewById(R.id.iv_del);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = indexOfChild(cell);
				removeView(cell);
				if (callBack != null) callBack.delPic(position - 1);
			}
		});
		addView(cell);
		if (callBack != null) callBack.addPic(path);
	}

	/**
	 * Shows the image file at path in the cell at position.
	 */
	public void updatePhoto(int position, String path) {
		showPicture(getChildAt(position), path);
		if (callBack != null) callBack.updatePic(position - 1, path);
	}

	private void showPicture(View cell, String path) {
		ImageView picture = (ImageView) cell.findViewById(R.id.iv_pic);
		int size = getCellSize();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		picture.setImageBitmap(bitmap);
	}

	private int getCellSize() {
		return gridWidth / CELLS_PER_WIDTH;
	}

	private int getMaxScroll() {
		return Math.max(0, getChildCount() * getCellSize() - getWidth());
	}

	/**
	 * The cell under x, counting the scroll, or -1.
	 */
	private int cellAt(float x) {
		int cell = (int) ((x + scrollOffset) / getCellSize());
		return x >= 0 && cell < getChildCount() ? cell : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getCellSize();
		int cellSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		setMeasuredDimension(resolveSize(gridWidth, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = getCellSize();
		scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScroll()));
		int top = Math.max(0, (b - t - size) / 2);
		for (int i = 0; i < getChildCount(); i++) {
			int left = i * size - scrollOffset;
			getChildAt(i).layout(left, top, left + size, top + size);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				return false;
			case MotionEvent.ACTION_MOVE:
				return draggedCell > 0 || Math.abs(event.getX() - downX) > touchSlop;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(startDrag);
				break;
		}
		return false;
	}

	private void startTouch(MotionEvent event) {
		downX = lastX = event.getX();
		downCell = cellAt(downX);
		scrolling = false;
		draggedCell = -1;
		dragDeltaX = 0;
		postDelayed(startDrag, longPressTimeout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				float x = event.getX();
				if (draggedCell > 0) {
					dragDeltaX += x - lastX;
					getChildAt(draggedCell).setTranslationX(dragDeltaX);
				} else if (scrolling || Math.abs(x - downX) > touchSlop) {
					scrolling = true;
					removeCallbacks(startDrag);
					scrollOffset = Math.max(0, Math.min(scrollOffset - (int) (x - lastX), getMaxScroll()));
					requestLayout();
				}
				lastX = x;
				return true;
			case MotionEvent.ACTION_UP:
				removeCallbacks(startDrag);
				if (draggedCell > 0) {
					drop(cellAt(event.getX()));
				} else if (!scrolling && downCell >= 0 && downCell == cellAt(event.getX()) && onItemClickListener != null) {
					onItemClickListener.onItemClick(null, getChildAt(downCell), downCell, downCell);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(startDrag);
				if (draggedCell > 0) {
					drop(-1);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Puts the picked-up cell back, swapped with target when target is another photo cell.
	 */
	private void drop(int target) {
		int from = draggedCell;
		View dragged = getChildAt(from);
		dragged.setTranslationX(0);
		dragged.setAlpha(1f);
		draggedCell = -1;
		if (target > 0 && target != from) {
			int first = Math.min(from, target);
			int second = Math.max(from, target);
			View firstView = getChildAt(first);
			View secondView = getChildAt(second);
			removeViewAt(second);
			removeViewAt(first);
			addView(secondView, first);
			addView(firstView, second);
			if (callBack != null) callBack.movePic(from - 1, target - 1);
		}
		requestLayout();
	}

	/**
	 * Told of every change to the photos, by photo index (cell position less one).
	 */
	public interface DragGridViewPicCallBack {
		void delPic(int poisition);

		void movePic(int oldPoisition, int newPoisition);

		void addPic(String path);

		void updatePic(int poisition, String path);
	}
}
