/*
 * Stand-in for the Boxing media picker (com.bilibili.boxing): its folder on external storage.
 */
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

public class BoxingFileHelper {

    /**
     * @return the folder, or "" when no external storage is there
     */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return "";
        }
        File boxing = new File(dir, "boxing");
        boxing.mkdirs();
        return boxing.getAbsolutePath();
    }
}
