// Stand-in for the LightCycle capture library's GuiManager: routes the capture view's touches to the overlay's elements.
package com.google.android.apps.lightcycle.panorama;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class GuiManager {
    private final List<GuiElement> elements = new ArrayList<GuiElement>();
    private GuiElement pressed;

    public void addElement(GuiElement element) {
        elements.add(element);
    }

    /** The overlay is drawn with GL by the library; the stand-in draws no overlay. */
    public void draw(float[] mvp) {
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
