/*
 * Envelope of the page's bridge message: nativefunction names the action and datas carries its
 * argument.
 */
package com.obneno.wlzy.bean;

public class BaseWebMessage<T> {
    private String nativefunction;
    private T datas;

    public String getNativefunction() {
        return nativefunction;
    }

    public T getDatas() {
        return datas;
    }
}
