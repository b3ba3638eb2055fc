/*
 * Each call starts its own thread. The listener hears only of success, so a caller waiting for a
 * path gets no callback when the download fails.
 */
package com.obneno.wlzy.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a picture or video into the "lb" folder on a worker thread and hands its path back
 * on the main thread.
 */
public class DownPicUtil {

    public interface DownFinishListener {
        void getDownPath(String savePath);
    }

    public static void downPic(String url, DownFinishListener listener) {
        new Thread(() -> {
            // For an address ending in /p/a.jpg?x=1 the name is a.jpg: the text after the last
            // slash, cut at the first question mark.
            String name = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0];
            // The millisecond prefix keeps two downloads of the same name from overwriting each
            // other, giving names such as 123_a.jpg.
            File file = new File(Environment.getExternalStorageDirectory(), "lb" + File.separator + System.currentTimeMillis() + "_" + name);
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Log.e("DownPicUtil", "download failed: " + url, e);
                // Removes the partial file, so a failed download leaves nothing behind.
                file.delete();
                return;
            }
            // The path is handed on only after both streams have closed, so the file is complete
            // when the listener reads it.
            new Handler(Looper.getMainLooper()).post(() -> listener.getDownPath(file.getAbsolutePath()));
        }).start();
    }
}
