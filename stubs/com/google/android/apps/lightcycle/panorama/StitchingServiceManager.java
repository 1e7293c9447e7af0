// Stand-in for the LightCycle capture library's StitchingServiceManager: stitches a session's photos into its panorama file off the main thread, reporting progress and the result on the main thread.
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.lightcycle.storage.LocalSessionStorage;
import com.google.android.apps.lightcycle.util.Callback;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StitchingServiceManager {
    /** Highest panorama made, to bound the memory a stitch needs. */
    private static final int MAX_HEIGHT = 2048;
    private static StitchingServiceManager instance;

    public static abstract class ProgressUpdateCallback {
        /** progress runs from 0 to 100; path and uri name the panorama being made. */
        public abstract void onProgress(String path, Uri uri, int progress);

        public void onResult(String path, Uri uri) {
        }
    }

    public interface StitchingResultCallback {
        void onResult(String path, Uri uri);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ProgressUpdateCallback progressCallback;
    private volatile StitchingResultCallback resultCallback;

    public static synchronized StitchingServiceManager getStitchingServiceManager(Context context) {
        if (instance == null) {
            instance = new StitchingServiceManager();
        }
        return instance;
    }

    public void setStitchingProgressCallback(ProgressUpdateCallback callback) {
        progressCallback = callback;
    }

    public void setStitchingResultCallback(StitchingResultCallback callback) {
        resultCallback = callback;
    }

    /** Queues the stitch of the session's photos; no result is reported when it fails. */
    public void newTask(final LocalSessionStorage session) {
        final File panorama = new File(session.panoramaFilePath);
        final Uri uri = Uri.fromFile(panorama);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean done = LightCycleNative.stitch(session.getFrames(), panorama, MAX_HEIGHT, new Callback<Integer>() {
                    @Override
                    public void onCallback(final Integer progress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressCallback != null) {
                                    progressCallback.onProgress(panorama.getPath(), uri, progress);
                                }
                            }
                        });
                    }
                });
                if (done) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressCallback != null) {
                                progressCallback.onResult(panorama.getPath(), uri);
                            }
                            if (resultCallback != null) {
                                resultCallback.onResult(panorama.getPath(), uri);
                            }
                        }
                    });
                }
            }
        });
    }
}
