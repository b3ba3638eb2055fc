/*
 * Holds a userName and a path, filled from JSON by field name.
 */
package com.obneno.wlzy.bean;

public class MpPayBean {
    private String userName;
    private String path;

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }
}
