/*
 * Gives a readable local path for a picked file. It tries the URI's own path first, then the
 * provider's file column, then a private copy.
 */
package com.obneno.wlzy.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Turns a file: or content: URI into a file path. Content that has no file of its own is
     * copied into the cache folder.
     *
     * @return the path, or null when the content cannot be read
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the provider for its file column. Providers without that column throw or return
        // nothing, and in either case the copy below is made.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // moveToFirst is false for an empty result, and a null value also falls through to the
            // copy.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
            // No _data column: the content is copied below.
        }
        // The copy is named by time alone, with no extension, and nothing here deletes it, so each
        // call can add a file to the cache folder.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
