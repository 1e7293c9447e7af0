package com.player.data.model;

/**
 * One fisheye lens of a calibrated image: circle centre and radius in image pixels, the lens
 * orientation in degrees, its field of view and the radial distortion polynomial a..e.
 */
public class LensInfo {
    public int centerX;
    public int centerY;
    public int radius;
    public float yaw;
    public float pitch;
    public float roll;
    public float fov;
    public float offsetX;
    public float offsetY;
    public float distortionA;
    public float distortionB;
    public float distortionC;
    public float distortionD;
    public float distortionE;
    public float calibrationA;
    public float calibrationB;
    public float calibrationC;
    public float calibrationD;
    public float hd;
    public float ve;
    public float sg;
    public float st;

    @Override
    public String toString() {
        return "LensInfo{centerX=" + centerX + ", centerY=" + centerY + ", radius=" + radius
                + ", yaw=" + yaw + ", pitch=" + pitch + ", roll=" + roll + ", fov=" + fov
                + ", a=" + distortionA + ", b=" + distortionB + ", c=" + distortionC
                + ", d=" + distortionD + ", e=" + distortionE + "}";
    }
}
