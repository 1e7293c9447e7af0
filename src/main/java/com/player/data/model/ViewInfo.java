package com.player.data.model;

/**
 * The &lt;view&gt; element of a scene: initial direction and field of view in degrees, their
 * limits, the view mode and the gyro switch. yawMin 180 and yawMax -180 mean an unlimited yaw
 * range (see GLRenderer.clampViewAngles).
 */
public class ViewInfo {
    public float yaw;
    public float pitch;
    public float fov = 90.0f;
    public float minFov = 1.0f;
    public float maxFov = 179.0f;
    /**
     * Upper fov limit in the default view mode.
     */
    public float deFovMax = 179.0f;
    public float yawMin = 180.0f;
    public float yawMax = -180.0f;
    public float pitchMin = -90.0f;
    public float pitchMax = 90.0f;
    public float vrFov = 90.0f;
    public float eyeSeparation = 0.2f;
    public String viewMode;
    public boolean gyroEnabled;
    /**
     * "flat" marks a plane video that needs no lens calibration.
     */
    public String model;
    public float sourceD;
    public float sourceE;
}
