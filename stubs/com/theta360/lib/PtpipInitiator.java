// Stand-in for the Theta SDK's PtpipInitiator, and for the camera itself: the camera answers while the system property theta.objects.dir is set (unset: no camera is connected); its stored pictures are the JPEG files (jpg, jpeg) of that folder, in name order. Resized images are scaled and re-encoded with OpenCV; the camera takes no capture command.
package com.theta360.lib;

import com.theta360.lib.ptpip.entity.ObjectHandles;
import com.theta360.lib.ptpip.entity.ObjectInfo;
import com.theta360.lib.ptpip.entity.PtpObject;
import com.theta360.lib.ptpip.eventlistener.DataReceivedListener;
import com.theta360.lib.ptpip.eventlistener.PtpipEventListener;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PtpipInitiator {
    public static final String OBJECTS_PROPERTY = "theta.objects.dir";
    /** PTP object format code of an EXIF/JPEG picture. */
    private static final int FORMAT_EXIF_JPEG = 0x3801;
    /** A picture keeps its handle for the life of the process, as handles stay fixed on the camera. */
    private static final Map<String, Integer> handlesByName = new HashMap<String, Integer>();

    /** Opens a session with the camera, which answers while its pictures folder is set; else IOException. */
    public PtpipInitiator(String address) throws IOException {
        if (System.getProperty(OBJECTS_PROPERTY) == null) {
            throw new IOException("no camera answers at " + address);
        }
    }

    /** Ends the session; the camera keeps nothing open between calls. */
    public static void close() throws IOException {
    }

    public void getDeviceInfo() throws IOException, ThetaException {
    }

    /** One handle per stored picture, in name order; storage, format and parent are not filtered. */
    public ObjectHandles getObjectHandles(int storageId, int objectFormatCode, int parentObject)
            throws IOException, ThetaException {
        List<File> pictures = pictures();
        int[] handles = new int[pictures.size()];
        synchronized (handlesByName) {
            for (int i = 0; i < handles.length; i++) {
                String name = pictures.get(i).getName();
                if (!handlesByName.containsKey(name)) {
                    handlesByName.put(name, handlesByName.size() + 1);
                }
                handles[i] = handlesByName.get(name);
            }
        }
        return new ObjectHandles(handles);
    }

    public ObjectInfo getObjectInfo(int objectHandle) throws IOException, ThetaException {
        File picture = picture(objectHandle);
        String captureDate = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT).format(new Date(picture.lastModified()));
        return new ObjectInfo(picture.getName(), captureDate, FORMAT_EXIF_JPEG);
    }

    /** The picture's own bytes. */
    public PtpObject getThumb(int objectHandle) throws IOException, ThetaException {
        return new PtpObject(Files.readAllBytes(picture(objectHandle).toPath()));
    }

    public PtpObject getResizedImageObject(int objectHandle, int width, int height) throws IOException, ThetaException {
        return new PtpObject(resized(picture(objectHandle), width, height));
    }

    public PtpObject getResizedImageObject(int objectHandle, int width, int height, DataReceivedListener listener)
            throws IOException, ThetaException {
        byte[] data = resized(picture(objectHandle), width, height);
        listener.onDataPacketReceived(100);
        return new PtpObject(data);
    }

    public void deleteObject(int objectHandle, int objectFormatCode) throws IOException, ThetaException {
        if (!picture(objectHandle).delete()) {
            throw new ThetaException("the camera could not delete object " + objectHandle);
        }
    }

    public void initiateCapture(PtpipEventListener listener) throws IOException, ThetaException {
        throw new ThetaException("the camera takes no capture command from this client");
    }

    /** The JPEG files of the camera's folder, in name order. */
    private static List<File> pictures() {
        List<File> pictures = new ArrayList<File>();
        String folder = System.getProperty(OBJECTS_PROPERTY);
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                    pictures.add(file);
                }
            }
        }
        return pictures;
    }

    private static File picture(int objectHandle) throws ThetaException {
        for (File picture : pictures()) {
            synchronized (handlesByName) {
                Integer handle = handlesByName.get(picture.getName());
                if (handle != null && handle == objectHandle) {
                    return picture;
                }
            }
        }
        throw new ThetaException("no object " + objectHandle + " on the camera");
    }

    /** The picture decoded, scaled to width x height and encoded again as JPEG. */
    private static byte[] resized(File picture, int width, int height) throws IOException, ThetaException {
        if (!OpenCVLoader.initDebug()) {
            throw new IOException("the camera cannot resize pictures on this machine");
        }
        Mat image = Imgcodecs.imread(picture.getPath(), Imgcodecs.IMREAD_COLOR);
        if (image.empty()) {
            throw new ThetaException(picture.getName() + " is no picture the camera can read");
        }
        Mat scaled = new Mat();
        Imgproc.resize(image, scaled, new Size(width, height), 0, 0, Imgproc.INTER_AREA);
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", scaled, jpeg);
        return jpeg.toArray();
    }
}
