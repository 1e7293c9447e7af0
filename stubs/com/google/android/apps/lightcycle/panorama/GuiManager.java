// Stand-in for the LightCycle capture library's GuiManager: draws the overlay's elements on the capture view and routes its touches to them.
package com.google.android.apps.lightcycle.panorama;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class GuiManager {
    private final List<GuiElement> elements = new ArrayList<GuiElement>();
    private GuiElement pressed;

    public void addElement(GuiElement element) {
        elements.add(element);
    }

    /** The capture view's canvas, set by the renderer for the time of its draw. */
    static Canvas canvas;

    /** Draws the visible elements in the order added; the stand-in draws on a canvas, so the matrix goes unused. */
    public void draw(float[] mvp) {
        if (canvas != null) {
            for (GuiElement element : elements) {
                if (element.isVisible()) {
                    element.draw(canvas, element == pressed);
                }
            }
        }
    }

    /** True when the touch went to an element: the last visible one added that holds the point. */
    public boolean handleEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = null;
                for (int i = elements.size() - 1; i >= 0 && pressed == null; i--) {
                    GuiElement element = elements.get(i);
                    if (element.isVisible() && element.contains(event.getX(), event.getY())) {
                        pressed = element;
                    }
                }
                return pressed != null;
            case MotionEvent.ACTION_UP:
                GuiElement released = pressed;
                pressed = null;
                if (released != null && released.contains(event.getX(), event.getY())) {
                    released.click();
                }
                return released != null;
            case MotionEvent.ACTION_CANCEL:
                released = pressed;
                pressed = null;
                return released != null;
            default:
                return pressed != null;
        }
    }
}
