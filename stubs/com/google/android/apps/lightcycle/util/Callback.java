// Stand-in for the LightCycle capture library's Callback.
package com.google.android.apps.lightcycle.util;

public interface Callback<T> {
    void onCallback(T data);
}
