/*
 * Static wrapper over the lightcycle storage and stitching services. Storage is prepared and given
 * an output path, then startStitching queues the local session for stitching. The storage manager
 * is fetched once at class load and shared by every call.
 */
package com.lanlevan.main.application;

import com.google.android.apps.lightcycle.panorama.LightCycleNative;
import com.google.android.apps.lightcycle.panorama.StitchingServiceManager;
import com.google.android.apps.lightcycle.storage.LocalSessionStorage;
import com.google.android.apps.lightcycle.storage.StorageManager;
import com.google.android.apps.lightcycle.storage.StorageManagerFactory;

public class PanoramaStitcher
{
    static StorageManager storageManager = StorageManagerFactory.getStorageManager();
    static StitchingServiceManager stitchingManager;

    public static void initStorage() {
        storageManager.init(App.getAppContext());
    }

    public static void setDestination(String path){
        initStorage();
        storageManager.setPanoramaDestination(path);
    }

    public static LocalSessionStorage getLocalSessionStorage(){
        return storageManager.getLocalSessionStorage();
    }
    
    /**
     * Has no effect until startStitching has set stitchingManager, so progress callbacks must be
     * registered after starting.
     */
    public static void setProgressCallback(StitchingServiceManager.ProgressUpdateCallback callback) {
        if (stitchingManager != null)
        {
            stitchingManager.setStitchingProgressCallback(callback);
        }
    }

    public static void startStitching(){
        // Native stitching state is cleaned up before each new task is queued.
        LightCycleNative.CleanUp();
        stitchingManager = StitchingServiceManager.getStitchingServiceManager(App.getAppContext());
        stitchingManager.newTask(getLocalSessionStorage());
    }

}
