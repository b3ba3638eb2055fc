/*
 * The login user read back from stored JSON. Keys missing there stay null, such as c_nick after
 * SPUtils.saveUserInfo, and a missing c_id stays 0.
 */
package com.obneno.wlzy.bean;

public class MemberDTO {
    private int c_id;
    private String token;
    private String c_avatar;
    private String c_nick;

    public int getC_id() {
        return c_id;
    }

    public String getToken() {
        return token;
    }

    public String getC_avatar() {
        return c_avatar;
    }

    public String getC_nick() {
        return c_nick;
    }
}
