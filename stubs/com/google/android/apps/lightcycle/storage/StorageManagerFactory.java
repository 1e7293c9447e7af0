// Stand-in for the LightCycle capture library's StorageManagerFactory.
package com.google.android.apps.lightcycle.storage;

public class StorageManagerFactory {
    private static StorageManager storageManager;

    public static synchronized StorageManager getStorageManager() {
        if (storageManager == null) {
            storageManager = new StorageManager();
        }
        return storageManager;
    }
}
