/*
 * Maps the angle from OrientationEventListener to a Surface rotation constant and stores it in the
 * SensorReader2's screenRotation field, which getScreenRotation returns. Angles that fall between
 * the recognised windows keep the previous value.
 */
package com.player.sensor;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

class OrientationHandler extends OrientationEventListener{
    final SensorReader2 reader;
    OrientationHandler(SensorReader2 reader, Context context){
        super(context);
        this.reader = reader;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // An unknown orientation leaves the stored rotation unchanged.
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        Log.i("onOrientationChanged ", "onOrientationChanged:" + orientation);
        // Inside 10..350 only the open windows around 90, 180 and 270 (e.g. 81..99) change the
        // value, so 45 or 120 keeps the previous rotation. Angles below 10 or above 350 give
        // ROTATION_0.
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                reader.screenRotation = Surface.ROTATION_90;
                Log.i("OrientationDetector ", "onOrientationChanged: ROTATION_90");
            } else if (orientation > 170 && orientation < 190) {

                reader.screenRotation = Surface.ROTATION_180;
                Log.i("OrientationDetector ", "onOrientationChanged: ROTATION_180");
            } else if (orientation > 260 && orientation < 280) {

                reader.screenRotation = Surface.ROTATION_270;
                Log.i("OrientationDetector ", "onOrientationChanged: ROTATION_270");
            }
        } else {
            reader.screenRotation = Surface.ROTATION_0;
            Log.i("OrientationDetector ", "onOrientationChanged: ROTATION_0");
        }
    }
}
