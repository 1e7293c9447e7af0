// Stand-in for the LightCycle capture library's native stitcher: joins a session's photos side by side into one JPEG with Google's GPano XMP tags.
package com.google.android.apps.lightcycle.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.apps.lightcycle.util.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LightCycleNative {
    private static final String TAG = "LightCycleNative";
    static final String THUMBNAIL_PREFIX = "thumb_";
    static final int THUMBNAIL_HEIGHT = 256;
    /** Widest panorama made, to bound the memory a stitch needs. */
    private static final int MAX_WIDTH = 16384;
    private static volatile boolean allowFastMotion;

    /** Whether photos taken during fast motion are kept; every photo is kept by the stand-in. */
    public static void AllowFastMotion(boolean allow) {
        allowFastMotion = allow;
    }

    /** The stand-in keeps no state between stitches. */
    public static void CleanUp() {
    }

    /** Joins the thumbnails of the session that holds mosaicFilePath into that file. */
    public static void PreviewStitch(String mosaicFilePath) {
        File mosaic = new File(mosaicFilePath);
        List<File> thumbnails = new ArrayList<File>();
        File[] files = mosaic.getParentFile().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().startsWith(THUMBNAIL_PREFIX)) {
                    thumbnails.add(file);
                }
            }
        }
        stitch(thumbnails, mosaic, THUMBNAIL_HEIGHT, null);
    }

    /** Writes a copy of the photo THUMBNAIL_HEIGHT pixels high. */
    static void writeThumbnail(File photo, File thumbnail) {
        stitch(Arrays.asList(photo), thumbnail, THUMBNAIL_HEIGHT, null);
    }

    /**
     * Scales the images to one height (the lowest of them, at most maxHeight), joins them left to
     * right and writes the result as a JPEG; progress gets 0-100. False when nothing was written.
     */
    static boolean stitch(List<File> images, File out, int maxHeight, Callback<Integer> progress) {
        if (images.isEmpty()) {
            Log.e(TAG, "no photos to stitch into " + out);
            return false;
        }
        int height = maxHeight;
        long width = 0;
        int[][] sizes = new int[images.size()][];
        for (int i = 0; i < images.size(); i++) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(images.get(i).getPath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                Log.e(TAG, "not an image: " + images.get(i));
                return false;
            }
            sizes[i] = new int[]{bounds.outWidth, bounds.outHeight};
            height = Math.min(height, bounds.outHeight);
        }
        for (int[] size : sizes) {
            width += Math.max(1, (long) size[0] * height / size[1]);
        }
        if (width > MAX_WIDTH) {
            height = (int) Math.max(1, (long) height * MAX_WIDTH / width);
            width = 0;
            for (int[] size : sizes) {
                width += Math.max(1, (long) size[0] * height / size[1]);
            }
        }
        Bitmap panorama = Bitmap.createBitmap((int) width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(panorama);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int left = 0;
        for (int i = 0; i < images.size(); i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (sizes[i][1] / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            Bitmap image = BitmapFactory.decodeFile(images.get(i).getPath(), options);
            int right = left + (int) Math.max(1, (long) sizes[i][0] * height / sizes[i][1]);
            if (image != null) {
                canvas.drawBitmap(image, null, new Rect(left, 0, right, height), paint);
                image.recycle();
            }
            left = right;
            if (progress != null) {
                progress.onCallback((i + 1) * 90 / images.size());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        panorama.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        panorama.recycle();
        out.getParentFile().mkdirs();
        try (OutputStream file = new FileOutputStream(out)) {
            writeWithPanoramaXmp(jpeg.toByteArray(), (int) width, height, file);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + out, e);
            return false;
        }
        if (progress != null) {
            progress.onCallback(100);
        }
        return true;
    }

    /**
     * Writes the JPEG with an XMP segment after its start marker, telling viewers the image is
     * an equirectangular panorama: the joined photos span the full width of a 2:1 panorama,
     * centred in its height (or the panorama is as wide as twice their height, if that is more).
     */
    private static void writeWithPanoramaXmp(byte[] jpeg, int width, int height, OutputStream out) throws IOException {
        int fullWidth = Math.max(width, 2 * height);
        int fullHeight = fullWidth / 2;
        String xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\""
                + " GPano:UsePanoramaViewer=\"True\""
                + " GPano:ProjectionType=\"equirectangular\""
                + " GPano:CroppedAreaImageWidthPixels=\"" + width + "\""
                + " GPano:CroppedAreaImageHeightPixels=\"" + height + "\""
                + " GPano:FullPanoWidthPixels=\"" + fullWidth + "\""
                + " GPano:FullPanoHeightPixels=\"" + fullHeight + "\""
                + " GPano:CroppedAreaLeftPixels=\"" + (fullWidth - width) / 2 + "\""
                + " GPano:CroppedAreaTopPixels=\"" + (fullHeight - height) / 2 + "\"/>"
                + "</rdf:RDF></x:xmpmeta>";
        byte[] namespace = "http://ns.adobe.com/xap/1.0/\0".getBytes(Charset.forName("US-ASCII"));
        byte[] packet = xmp.getBytes(Charset.forName("UTF-8"));
        int length = 2 + namespace.length + packet.length;
        out.write(jpeg, 0, 2);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
        out.write(namespace);
        out.write(packet);
        out.write(jpeg, 2, jpeg.length - 2);
    }
}
