// Stand-in for the LightCycle capture library's StorageManager: session folders under the app's cache, panoramas in the destination folder.
package com.google.android.apps.lightcycle.storage;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageManager {
    private File sessionsDir;
    private File destination;
    private LocalSessionStorage session;

    public void init(Context context) {
        sessionsDir = new File(context.getCacheDir(), "panorama_sessions");
    }

    /** Panoramas of the sessions that follow are written into this folder. */
    public void setPanoramaDestination(String path) {
        destination = new File(path);
        session = null;
    }

    /** The current session, begun by the first call after the destination was set. */
    public LocalSessionStorage getLocalSessionStorage() {
        if (session == null) {
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String id = stamp;
            for (int n = 1; new File(sessionsDir, id).exists(); n++) {
                id = stamp + "_" + n;
            }
            File dir = new File(sessionsDir, id);
            dir.mkdirs();
            destination.mkdirs();
            session = new LocalSessionStorage(id, dir, new File(destination, "PANO_" + id + ".jpg"));
        }
        return session;
    }
}
