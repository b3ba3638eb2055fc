/*
 * A payment order read from JSON: a type and three payloads, which are aliDatas as a plain string,
 * datas parsed into WeixinPayBean, and tn.
 */
package com.obneno.wlzy.bean;

public class OrderInfoBean {
    private String type;
    private String aliDatas;
    private WeixinPayBean datas;
    private String tn;

    public String getType() {
        return type;
    }

    public String getAliDatas() {
        return aliDatas;
    }

    public void setAliDatas(String aliDatas) {
        this.aliDatas = aliDatas;
    }

    public WeixinPayBean getDatas() {
        return datas;
    }

    public String getTn() {
        return tn;
    }
}
