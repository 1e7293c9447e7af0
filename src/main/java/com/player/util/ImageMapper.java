package com.player.util;

import android.graphics.PointF;

import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;

/**
 * Maps a point of the ideal (undistorted) circle of lens 0 to the pixel of the image that shows
 * it, through the lens's radial distortion. Without a lens the point is returned unchanged.
 */
public class ImageMapper {
    private final ImageInfo imageInfo;
    private final LensCorrector corrector;

    public ImageMapper(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        this.corrector = new LensCorrector(imageInfo);
    }

    public PointF map(float x, float y) {
        if (imageInfo.lenses.isEmpty() || imageInfo.lenses.get(0).radius == 0) {
            return new PointF(x, y);
        }
        LensInfo lens = imageInfo.lenses.get(0);
        float dx = x - lens.centerX;
        float dy = y - lens.centerY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance == 0) {
            return new PointF(x, y);
        }
        float corrected = corrector.correctRadius(distance / lens.radius, lens) * lens.radius;
        return new PointF(lens.centerX + dx / distance * corrected, lens.centerY + dy / distance * corrected);
    }
}
