// Stand-in for the LightCycle capture library's LocalSessionStorage: the files of one capture session.
package com.google.android.apps.lightcycle.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalSessionStorage {
    private static final String FRAME_PREFIX = "frame_";

    public final String sessionId;
    /** Holds the session's photos and thumbnails; its parent holds only sessions. */
    public final String sessionDir;
    /** The quick preview of the panorama, joined from the thumbnails. */
    public final String mosaicFilePath;
    /** Where the stitched panorama goes. */
    public final String panoramaFilePath;

    LocalSessionStorage(String sessionId, File sessionDir, File panoramaFile) {
        this.sessionId = sessionId;
        this.sessionDir = sessionDir.getPath();
        this.mosaicFilePath = new File(sessionDir, "mosaic.jpg").getPath();
        this.panoramaFilePath = panoramaFile.getPath();
    }

    /** The file for the session's photo number index, e.g. frame_003.jpg. */
    public File getFrameFile(int index, String extension) {
        return new File(sessionDir, String.format("%s%03d.%s", FRAME_PREFIX, index, extension));
    }

    /** The session's photos in the order they were taken. */
    public List<File> getFrames() {
        List<File> frames = new ArrayList<File>();
        File[] files = new File(sessionDir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().startsWith(FRAME_PREFIX)) {
                    frames.add(file);
                }
            }
        }
        return frames;
    }
}
