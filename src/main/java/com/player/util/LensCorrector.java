package com.player.util;

import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;

/**
 * Radial distortion of a fisheye lens: maps the ideal radius (1 at the edge of the lens field) to
 * the radius on the sensor with r' = a r^4 + b r^3 + c r^2 + (1 - a - b - c) r.
 */
public class LensCorrector {
    private final ImageInfo imageInfo;

    public LensCorrector(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public float correctRadius(float radius, LensInfo lens) {
        float a = lens.distortionA;
        float b = lens.distortionB;
        float c = lens.distortionC;
        return a * radius * radius * radius * radius
                + b * radius * radius * radius
                + c * radius * radius
                + (1.0f - a - b - c) * radius;
    }
}
