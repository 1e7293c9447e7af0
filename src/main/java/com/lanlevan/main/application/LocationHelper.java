package com.lanlevan.main.application;

import android.app.Activity;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Starts the location client for a screen; the listener gets each result as the client reports
 * it, until stop.
 */
public class LocationHelper {

    private LocationClient locationClient;

    public LocationHelper(Activity activity) {
        locationClient = new LocationClient(activity.getApplicationContext());
    }

    public void startLocation(BDLocationListener listener) {
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }
}
