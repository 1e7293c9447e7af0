// Stand-in for the LightCycle capture library's LightCycleCaptureEventListener: capture events for a host screen.
package com.google.android.apps.lightcycle.util;

public interface LightCycleCaptureEventListener {
    void onPhotoTaken();

    void onUndoButtonVisibilityChanged(boolean visible);

    void onUndoButtonStatusChanged(boolean enabled);

    void onDoneButtonVisibilityChanged(boolean visible);
}
