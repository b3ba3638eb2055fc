/*
 * Decodes base64 image text into a Bitmap.
 */
package com.obneno.wlzy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64Util {

    /**
     * @param base64 the image data, with or without a "data:image/...;base64," prefix
     * @return the decoded image, or null when the data is no image
     */
    public static Bitmap base64ToImage(String base64) {
        // For data:image/png;base64,AAAA the comma is at index 21, so decoding starts at AAAA.
        // With no comma, indexOf gives -1 and the whole string is decoded.
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
