/*
 * Holds a state string and an errorDetail string, both read from JSON.
 */
package com.obneno.wlzy.bean;

public class TNPayBean {
    private String state;
    private String errorDetail;

    public String getState() {
        return state;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
