/*
 * Chooses a camera field-of-view angle in degrees. At class load, a static table keyed by
 * manufacturer plus device name sets configAngle once. getCamAngle prefers a positive table value
 * over the caller's value, then replaces any result outside 30 to 100 with 55.
 */
package com.lanlevan.camera.config;

import android.os.Build;

import java.util.HashMap;

public class DeviceConfig {
	private final static float DEFAULT_HORANGLE = 55f;
	/**
	 * Stays -1 unless the device key is in the table; only positive values take effect, so the
	 * "Default" entry of 0 also leaves the caller's value in use.
	 */
	private static float configAngle = -1;
	private static final HashMap<String, Float> DEVICE_CONFIG = new HashMap<String, Float>();
	static{
		DEVICE_CONFIG.put("HTCm7", 56.7f);
	    DEVICE_CONFIG.put("HTCm7cdtu", 56.7f);
	    DEVICE_CONFIG.put("HTCm7cdug", 56.7f);
	    DEVICE_CONFIG.put("HTCm7cdwg", 56.7f);
	    DEVICE_CONFIG.put("HTCm7wls", 56.7f);
	    DEVICE_CONFIG.put("HTCm7wlv", 56.7f);
	    DEVICE_CONFIG.put("motorolaghost", 53f);
	    DEVICE_CONFIG.put("Galaxy Nexus", 51.75f);
	    DEVICE_CONFIG.put("Wingman", 70f);
	    DEVICE_CONFIG.put("GalaxySZ", 49.6f);
	    DEVICE_CONFIG.put("SAMSUNG-SGH-I747", 59.6f);
	    DEVICE_CONFIG.put("SGH-I747", 59.6f);
	    DEVICE_CONFIG.put("SAMSUNG-SCH-I535", 59.6f);
	    DEVICE_CONFIG.put("SCH-I535", 59.6f);
	    DEVICE_CONFIG.put("SAMSUNG-SGH-T999", 59.6f);
	    DEVICE_CONFIG.put("SGH-T999", 59.6f);
	    DEVICE_CONFIG.put("SAMSUNG-SPH-L710", 59.6f);
	    DEVICE_CONFIG.put("SPH-L710", 59.6f);
	    DEVICE_CONFIG.put("SAMSUNG-SCH-R530", 59.6f);
	    DEVICE_CONFIG.put("SCH-R530", 59.6f);
	    DEVICE_CONFIG.put("GT-I9300", 59.6f);
	    DEVICE_CONFIG.put("occam", 57.5f);
	    DEVICE_CONFIG.put("Nexus 4", 57.5f);
	    DEVICE_CONFIG.put("manta", 54f);
	    DEVICE_CONFIG.put("Nexus 10", 54f);
	    DEVICE_CONFIG.put("Default", 0f);
	    // The key joins manufacturer and device name with no separator.
	    String s = Build.MANUFACTURER + Build.DEVICE;
	    if(DEVICE_CONFIG.get(s)!=null){
	    	configAngle = DEVICE_CONFIG.get(s);
	    }
	}
	
	public static float getCamAngle(float defaultY){
		float fov = defaultY;
		if(configAngle>0){
			fov = configAngle;
		}
		// Example: with no table match, a caller value of 120 becomes 55, while 45 is returned
		// unchanged.
		if(fov>100 || fov<30){
			fov = DEFAULT_HORANGLE;
		}
		return fov;
	}
}
