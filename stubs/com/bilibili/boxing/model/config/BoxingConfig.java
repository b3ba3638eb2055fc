/*
 * Stand-in for the Boxing media picker (com.bilibili.boxing): what to pick. The system picker
 * that the replacement hands on to has its own camera button and shows GIFs, and the replacement
 * does not crop, so needCamera, needGif and withCropOption change nothing.
 */
package com.bilibili.boxing.model.config;

public class BoxingConfig {
    public enum Mode {SINGLE_IMG, MULTI_IMG, VIDEO}

    private final Mode mode;
    private int maxCount = 9;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public BoxingConfig withMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public BoxingConfig needCamera(int cameraRes) {
        return this;
    }

    public BoxingConfig needGif() {
        return this;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        return this;
    }
}
