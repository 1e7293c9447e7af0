package com.lanlevan.main.application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Asks the location client for the device's place and reports it once per fix, or that no place
 * could be found.
 */
public class LocationHelper2 {

    private LocationClient locationClient;

    public LocationHelper2() {
        locationClient = new LocationClient(App.getAppContext());
    }

    /**
     * A fix from satellites or the network goes to onLocationReceived; any other result (no
     * permission, no provider, no fix) to onLocationUnavailable. Runs until stop.
     */
    public void locate(final LocationCallback callback) {
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                    callback.onLocationReceived(location);
                } else {
                    callback.onLocationUnavailable();
                }
            }
        });
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);

        void onLocationUnavailable();
    }
}
