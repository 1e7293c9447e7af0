package com.lanlevan.main.widget.GuideView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * First-run guide laid over the whole activity: the screen is dimmed except for a hole (a
 * rectangle, an ellipse, or none) over the target view, the custom guide view sits next to the
 * target, and the click view sits under the guide view. The overlay takes every touch; only the
 * click view reacts. Made by its Builder.
 */
public class GuideView extends RelativeLayout {

    private static final int MASK_COLOR = Color.argb(204, 0, 0, 0);

    /** Where the guide view sits next to the target. */
    public enum Direction {
        RIGHT, BOTTOM
    }

    /** The hole over the target. */
    public enum MyShape {
        RECTANGLES, ELLIPSE, NULL
    }

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();

    private View targetView;
    private View customGuideView;
    private View clickView;
    private int clickViewHeight;
    private int customGuideViewHeight;
    private boolean customGuideViewIsHorizontal;
    private int ellipseHorizontalRadius;
    private int offsetX;
    private int offsetY;
    private Direction direction = Direction.BOTTOM;
    private MyShape shape = MyShape.RECTANGLES;

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        // A cleared hole needs a layer of its own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Lays the guide over the activity's content, while the target shows on the screen; when it
     * doesn't (its page is not the one shown), the guide stays away.
     */
    public void show() {
        if (getParent() != null || !targetView.getGlobalVisibleRect(new Rect())) {
            return;
        }
        ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        int[] targetLocation = new int[2];
        content.getLocationOnScreen(contentLocation);
        targetView.getLocationOnScreen(targetLocation);
        float left = targetLocation[0] - contentLocation[0];
        float top = targetLocation[1] - contentLocation[1];
        hole.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
        if (shape == MyShape.ELLIPSE && ellipseHorizontalRadius > 0) {
            hole.left = hole.centerX() - ellipseHorizontalRadius;
            hole.right = hole.left + 2 * ellipseHorizontalRadius;
        }

        // The guide and click views of an earlier show are taken out before they are added again.
        removeAllViews();
        if (customGuideView != null) {
            if (customGuideView.getId() == NO_ID) {
                customGuideView.setId(generateViewId());
            }
            int width = customGuideViewIsHorizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
            int height = customGuideViewHeight > 0 ? customGuideViewHeight : LayoutParams.WRAP_CONTENT;
            LayoutParams guideParams = new LayoutParams(width, height);
            if (direction == Direction.RIGHT) {
                guideParams.leftMargin = (int) hole.right + offsetX;
                guideParams.topMargin = (int) top + offsetY;
            } else {
                guideParams.leftMargin = customGuideViewIsHorizontal ? 0 : (int) left + offsetX;
                guideParams.topMargin = (int) (top + targetView.getHeight()) + offsetY;
            }
            addView(customGuideView, guideParams);

            if (clickView != null) {
                LayoutParams clickParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                clickParams.addRule(BELOW, customGuideView.getId());
                if (customGuideViewIsHorizontal) {
                    clickParams.addRule(CENTER_HORIZONTAL);
                } else {
                    clickParams.addRule(ALIGN_LEFT, customGuideView.getId());
                }
                clickParams.topMargin = clickViewHeight;
                addView(clickView, clickParams);
            }
        }
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the guide off the screen.
     */
    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(MASK_COLOR);
        if (shape == MyShape.RECTANGLES) {
            canvas.drawRect(hole, clearPaint);
        } else if (shape == MyShape.ELLIPSE) {
            canvas.drawOval(hole, clearPaint);
        }
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        /**
         * @param context the activity to lay the guide over
         */
        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setClickView(View clickView) {
            guideView.clickView = clickView;
            return this;
        }

        /**
         * The gap in pixels between the guide view and the click view under it.
         */
        public Builder setClickViewheight(int clickViewHeight) {
            guideView.clickViewHeight = clickViewHeight;
            return this;
        }

        /**
         * The guide view's height in pixels; 0 or less keeps its own height.
         */
        public Builder setCustomGuideViewHeight(int customGuideViewHeight) {
            guideView.customGuideViewHeight = customGuideViewHeight;
            return this;
        }

        /**
         * Whether the guide view spans the whole width.
         */
        public Builder setCustomGuideViewIsHorizontal(boolean horizontal) {
            guideView.customGuideViewIsHorizontal = horizontal;
            return this;
        }

        /**
         * Half the width of the ellipse hole, in pixels, centred on the target; 0 takes the
         * target's own width.
         */
        public Builder setTargetView_width_for_ELLIPSE(int horizontalRadius) {
            guideView.ellipseHorizontalRadius = horizontalRadius;
            return this;
        }

        /**
         * Moves the guide view from its place next to the target.
         */
        public Builder setOffset(int offsetX, int offsetY) {
            guideView.offsetX = offsetX;
            guideView.offsetY = offsetY;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
