/*
 * Stand-in for the Boxing media picker (com.bilibili.boxing): where and how large a crop is. The
 * replacement does not crop (see BoxingConfig).
 */
package com.bilibili.boxing.model.config;

import android.net.Uri;

public class BoxingCropOption {

    public BoxingCropOption(Uri destination) {
    }

    public BoxingCropOption withMaxResultSize(int maxWidth, int maxHeight) {
        return this;
    }
}
