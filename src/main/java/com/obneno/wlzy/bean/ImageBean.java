/*
 * Holds one image address, read from JSON under image_url.
 */
package com.obneno.wlzy.bean;

public class ImageBean {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
