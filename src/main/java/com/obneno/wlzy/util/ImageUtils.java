/*
 * Saves a Bitmap to a file path and reports whether it succeeded.
 */
package com.obneno.wlzy.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Writes the bitmap to filePath, creating its folder.
     *
     * @param recycle whether to recycle the bitmap afterwards
     * @return whether the file was written
     */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format, boolean recycle) {
        if (src == null) {
            return false;
        }
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest setting for lossy formats; PNG ignores it.
            return src.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // finally runs after compress returns. With recycle set, the bitmap is freed on
            // success and on failure alike, and must not be drawn again.
            if (recycle) src.recycle();
        }
    }
}
