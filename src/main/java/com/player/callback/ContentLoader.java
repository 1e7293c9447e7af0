/*
 * Loads text content either from a local file, synchronously on the caller's thread, or over HTTP
 * on a new background thread through ContentFetchTask, and delivers the result through
 * ContentCallback. ContentCallback is a class with an empty default onContentLoaded, so callers
 * override only the method they need. Failures are reported as a null content rather than as an
 * exception. File loads call back before loadContent returns, while network loads call back later
 * on the worker thread, so callers must not assume either thread.
 */
package com.player.callback;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具包
 */
public class ContentLoader {

    public static class ContentCallback {
        public void onContentLoaded(String content) {
        }
    }

    public static void loadContent(String url, final ContentCallback callback) {

        if (url.startsWith("file:/")) {
            String path = url.replace("file:/", "");
            File file = new File(path);
            if (file.exists()) {
                String line = "";
                String tmp = "";

                try {
                    BufferedReader input = new BufferedReader(new FileReader(file));
                    while ((tmp = input.readLine()) != null) {
                        // Lines are joined without separators, so the line breaks of the file are
                        // dropped from the delivered text.
                        line += tmp;
                    }
                    if (input != null) {
                        input.close();
                    }

                    callback.onContentLoaded(line);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("PanoPlayer", "FileNotFoundException");
                    callback.onContentLoaded(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onContentLoaded(null);
                }
            } else {
                callback.onContentLoaded(null);
            }
        } else {
            // Each network load starts its own thread; the callback runs there, not on the
            // caller's thread.
            new Thread(new ContentFetchTask(url, callback)).start();
        }
    }

    /**
     * Blocking GET with a 10 second connect timeout; the whole body is buffered in memory and
     * decoded with the platform default charset by ByteArrayOutputStream.toString(). Any
     * exception, including a failure of getInputStream, is logged and returns null, and the
     * finally block closes both streams.
     */
    public static String fetchContent(String url) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            in = urlConnection.getInputStream();
            out = new ByteArrayOutputStream();

            byte[] buff = new byte[1024];
            int len = 0;

            // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
            // bytes.
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }

            String content = out.toString();
            return content;
        } catch (Exception e) {
            Log.e("PanoPlayer", "requests  " + url + " failed");
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
