/*
 * Holds the app-wide keys that App passes to the WeChat and Umeng SDKs.
 */
package com.obneno.wlzy;

public class Constants {
    //微信 AppID，支付订单会带上自己的 appid
    public static String WEIXIN_APP_ID = "";
    //友盟 AppKey，由发布者填写
    public static final String UMENG_APP_KEY = "";
}
