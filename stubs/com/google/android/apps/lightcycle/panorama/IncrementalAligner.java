// Stand-in for the LightCycle capture library's IncrementalAligner: works through the photos as they are taken, off the main thread; the stand-in makes each photo's thumbnail for the preview stitch and aligns nothing.
package com.google.android.apps.lightcycle.panorama;

import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.lightcycle.util.Callback;
import com.google.android.apps.lightcycle.util.Size;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class IncrementalAligner {
    private final boolean realtimeAlignment;
    private ExecutorService worker;
    private volatile boolean interrupted;

    public IncrementalAligner(boolean realtimeAlignment) {
        this.realtimeAlignment = realtimeAlignment;
    }

    /** Starts taking photos of the given size. */
    public void start(Size photoSize) {
        interrupted = false;
        worker = Executors.newSingleThreadExecutor();
    }

    public boolean isRealtimeAlignmentEnabled() {
        return realtimeAlignment;
    }

    /** Thumbnails are always made, so the preview stitch has them. */
    public boolean isExtractFeaturesAndThumbnailEnabled() {
        return true;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /** Drops the work not yet done. */
    public void interrupt() {
        interrupted = true;
        if (worker != null) {
            worker.shutdownNow();
        }
    }

    /** Lets the work already given finish, then calls back on the main thread. */
    public void shutdown(final Callback<Void> callback) {
        final ExecutorService finishing = worker;
        finishing.shutdown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    finishing.awaitTermination(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(null);
                    }
                });
            }
        }, "IncrementalAligner").start();
    }

    void addPhoto(final File photo) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                LightCycleNative.writeThumbnail(photo, thumbnailOf(photo));
            }
        });
    }

    void removePhoto(final File photo) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                thumbnailOf(photo).delete();
            }
        });
    }

    private static File thumbnailOf(File photo) {
        String name = photo.getName();
        String number = name.substring(name.indexOf('_') + 1, name.lastIndexOf('.'));
        return new File(photo.getParentFile(), LightCycleNative.THUMBNAIL_PREFIX + number + ".jpg");
    }
}
