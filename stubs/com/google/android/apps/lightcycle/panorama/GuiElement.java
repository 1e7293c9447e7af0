// Stand-in for the LightCycle capture library's GUI element: a part of the capture screen's overlay.
package com.google.android.apps.lightcycle.panorama;

import android.graphics.Canvas;

public interface GuiElement {
    boolean isVisible();

    /** Whether the point, in pixels of the capture view, falls on this element. */
    boolean contains(float x, float y);

    /** A touch went down and up on this element. */
    void click();

    /** Draws the element on the capture view's canvas; pressed while a touch is down on it. */
    void draw(Canvas canvas, boolean pressed);
}
