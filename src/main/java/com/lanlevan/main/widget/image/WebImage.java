/*
 * Fetches an image over HTTP once and keeps it as a file in the app cache directory. The file is
 * named by the MD5 hex of the URL, so every WebImage with the same URL uses the same file.
 * getBitmap checks for the file, downloads it when it is absent and then decodes it. getPath stays
 * null until a getBitmap call has found or written the file.
 */
package com.lanlevan.main.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An image at a URL. The first getBitmap downloads it into the app's cache folder; later calls read
 * the cached file. Must not run on the main thread when the file is not cached yet.
 */
public class WebImage implements SmartImage {

    private static final String CACHE_FOLDER = "web_image_cache";
    private static final int TIMEOUT = 10000;

    private final String url;
    /**
     * Set only by getBitmap, so a new instance reports no path.
     */
    private String path;

    public WebImage(String url) {
        this.url = url;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        if (url == null) {
            return null;
        }
        File file = new File(new File(context.getCacheDir(), CACHE_FOLDER), fileName(url));
        // A file already in the cache is used without contacting the server again.
        if (!file.exists() && !download(file)) {
            return null;
        }
        // Recorded even if decoding then yields null, because the file exists.
        path = file.getAbsolutePath();
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public String getPath() {
        return path;
    }

    private boolean download(File file) {
        // The download is written to a .part file and renamed at the end. getBitmap checks only
        // the final name, so an unfinished download is never taken as cached.
        File temp = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 counts as a failure, and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename's result is returned, so a failed rename reports that there is no file.
            return temp.renameTo(file);
        } catch (IOException e) {
            // Removes a partly written temp file after a network or write error.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String fileName(String url) {
        try {
            // The 16 digest bytes become 32 lowercase hex characters, a name with no characters
            // that need escaping.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Reached only if MD5 is unavailable. The hash can be negative, which gives a name
            // with a leading minus sign.
            return String.valueOf(url.hashCode());
        }
    }
}
