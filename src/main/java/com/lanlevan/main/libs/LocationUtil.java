package com.lanlevan.main.libs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Location helpers: fields of a reverse-geocoding answer and EXIF GPS values.
 */
public class LocationUtil {

    /**
     * The text of the first field named key found anywhere in the JSON answer, e.g. "city" inside
     * result.addressComponent; "" when there is none or the text is no JSON.
     */
    public static String getString(String json, String key) {
        try {
            String value = find(new JSONObject(json), key);
            return value != null ? value : "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String find(Object node, String key) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.has(key) && !(object.get(key) instanceof JSONObject) && !(object.get(key) instanceof JSONArray)) {
                return object.getString(key);
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String found = find(object.get(keys.next()), key);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                String found = find(array.get(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A coordinate in degrees as the EXIF rational "degrees/1,minutes/1,seconds/1000" of its
     * absolute value (the sign goes into the _REF tag): 31.5 gives "31/1,30/1,0/1000".
     */
    public static String decimalToDMS(double coordinate) {
        double value = Math.abs(coordinate);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        int secondsMillis = (int) Math.round((value - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + secondsMillis + "/1000";
    }
}
