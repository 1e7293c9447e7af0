// Stand-in for the LightCycle capture library's Android camera proxy: the camera's frames are the images (jpg, jpeg, png) of the folder named by the system property lightcycle.frames.dir, in name order.
package com.google.android.apps.lightcycle.camera;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CameraApiProxyAndroidImpl extends CameraApiProxy {
    public static final String FRAMES_PROPERTY = "lightcycle.frames.dir";

    @Override
    public List<File> listFrames() {
        List<File> frames = new ArrayList<File>();
        String folder = System.getProperty(FRAMES_PROPERTY);
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    frames.add(file);
                }
            }
        }
        return Collections.unmodifiableList(frames);
    }
}
