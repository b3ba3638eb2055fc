/*
 * Holds the url field of an update answer read from JSON.
 */
package com.obneno.wlzy.bean;

public class UpdateBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
