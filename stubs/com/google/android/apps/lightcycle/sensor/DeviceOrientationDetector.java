// Stand-in for the LightCycle capture library's DeviceOrientationDetector: the GUI elements hold it to turn with the device; the stand-in draws no turned elements, so it detects nothing.
package com.google.android.apps.lightcycle.sensor;

public class DeviceOrientationDetector {
}
