/*
 * Lists the player's view modes, each with an integer code; the deprecated VIEWMODE_VR shares code
 * 3 with VIEWMODE_VR_HORIZONTAL, so a code does not identify a single mode.
 */
package com.player.panorama;

public enum ViewMode {
    @Deprecated
    VIEWMODE_VR(3),
    VIEWMODE_DEF(1),
    VIEWMODE_FISHEYE(2),
    VIEWMODE_VR_HORIZONTAL(3),
    VIEWMODE_VR_VERTICAL(4),
    VIEWMODE_PLANE(5),
    VIEWMODE_LITTLEPLANET(6),
    VIEWMODEL_SPHERE(7),
    VIEWMODEL_LINEFLAT(8),
    VIEWMODEL_WIDE_ANGLE(9),
    VIEWMODE_FRONTBACK(10);
    
    int value;

    ViewMode(int value) {
        this.value = value;
    }
}
