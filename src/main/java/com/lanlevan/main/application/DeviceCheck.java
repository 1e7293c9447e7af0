/*
 * Static checks of device state through App's context: network availability, which also shows a
 * toast when it fails, and whether a gyroscope is present.
 */
package com.lanlevan.main.application;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 设备检测
 */
public class DeviceCheck {
    /**
     * 检测网络
     */
    public static boolean isNetworkAvailable() {
        boolean isAvailable = true;
        // Check that a network connection is active.
        ConnectivityManager cm =
                (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network, or one reported as unavailable, gives false and shows a short toast
        // on every failing call.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            Toast.makeText(App.getAppContext(), "请检查您的网络是否可用!", Toast.LENGTH_SHORT).show();
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * 检测陀螺仪
     */
    public static boolean hasGyroscope() {
        SensorManager mSensorManager = (SensorManager) App.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        return mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }
}
