/*
 * The login answer, with c_id and token, which SPUtils.saveUserInfo stores.
 */
package com.obneno.wlzy.bean;

public class UserInfoBean {
    private int c_id;
    private String token;

    public int getC_id() {
        return c_id;
    }

    public String getToken() {
        return token;
    }
}
