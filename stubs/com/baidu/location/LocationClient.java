// Stand-in for the Baidu location SDK's LocationClient: fixes come from the platform's LocationManager, addresses from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final long UPDATE_INTERVAL_MS = 1000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Delivers the newest last known fix of the GPS or network provider, or a TypeCriteriaException
     * result when there is none, then every new fix until stop().
     */
    public void start() {
        started = true;
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no such provider: no fix can be had
        }
        if (last != null) {
            deliver(last);
        } else {
            post(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null, null, null));
        }
    }

    public void stop() {
        started = false;
        try {
            locationManager.removeUpdates(updates);
        } catch (SecurityException e) {
            // nothing was registered
        }
    }

    /** Looks the address up off the main thread, then hands the fix to the listeners. */
    private void deliver(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String province = null, city = null, district = null;
                // Address parts come from the platform Geocoder and stay null when it is absent or
                // fails, whereas the SDK fills them from its own service when the client option
                // asks for an address.
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            province = address.getAdminArea();
                            city = address.getLocality();
                            district = address.getSubLocality();
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // the fix is delivered without an address
                    }
                }
                // GPS alone gives type 61 and every other provider 161, while the SDK also reports
                // other types, such as offline and server-error results.
                int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                post(new BDLocation(type, location.getLatitude(), location.getLongitude(), province, city, district));
            }
        }, "LocationClient").start();
    }

    private void post(final BDLocation result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                        listener.onReceiveLocation(result);
                    }
                }
            }
        });
    }
}
