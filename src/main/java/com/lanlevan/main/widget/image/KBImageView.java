/*
 * Draws the view's drawable centre-cropped into a rectangle or a circle, with an optional blurred
 * shadow behind it. onDraw takes the bounds from the padding minus the shadow inset and squares
 * them for a circle. It draws the shape once with the shadow paint carrying a shadow layer, then
 * fills the same shape with a bitmap shader scaled to cover it. Each setter stores its value and
 * invalidates, and the bitmap comes from CircleImageView.toBitmap.
 */
package com.lanlevan.main.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn in a shape (a rectangle or a circle) with an optional shadow around it. The
 * shadow takes shadowRadius pixels on each side out of the image.
 */
public class KBImageView extends ImageView {

    public enum ImageViewShape {
        RECTANGLE, CIRCLE
    }

    private ImageViewShape shape = ImageViewShape.RECTANGLE;
    private int shadowRadius;
    private int shadowColor = Color.GRAY;
    /**
     * Off by default, so shadowRadius has no effect until setShadowVisible(true).
     */
    private boolean shadowVisible;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * White, so the shape drawn under the image is filled white. Only its shadow shows past the
     * image, or the white shape itself when there is no drawable.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Reused on every draw and overwritten each time, so no rectangle is allocated while drawing.
     */
    private final RectF bounds = new RectF();

    public KBImageView(Context context) {
        super(context);
        init();
    }

    public KBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KBImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A shadow layer is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setColor(Color.WHITE);
    }

    public void setImageViewShape(ImageViewShape shape) {
        this.shape = shape;
        invalidate();
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset leaves room for the blur: with no padding, a 100 x 80 view and shadowRadius 6,
        // the bounds are 6,6 to 94,74.
        int inset = shadowVisible ? shadowRadius : 0;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        if (shape == ImageViewShape.CIRCLE) {
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            // Continuing that example, the 88 x 68 bounds give radius 34 around the centre 50,40,
            // so the bounds become 16,6 to 84,74.
            bounds.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        }
        // Drawing the shadow shape first puts the shadow under the image.
        if (shadowVisible && shadowRadius > 0) {
            shadowPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            drawShape(canvas, shadowPaint);
        }
        Bitmap bitmap = CircleImageView.toBitmap(getDrawable());
        if (bitmap == null) {
            return;
        }
        // Taking the larger ratio makes the bitmap cover the whole shape and crops the overflow. A
        // 200 x 100 bitmap in 88 x 68 bounds scales by 0.68 to 136 x 68.
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // Centres the scaled bitmap on the bounds, so equal amounts are cropped on both sides.
        shaderMatrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2f,
                bounds.centerY() - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        drawShape(canvas, bitmapPaint);
    }

    private void drawShape(Canvas canvas, Paint paint) {
        if (shape == ImageViewShape.CIRCLE) {
            // For a circle the bounds are square, so the oval is a circle.
            canvas.drawOval(bounds, paint);
        } else {
            canvas.drawRect(bounds, paint);
        }
    }
}
