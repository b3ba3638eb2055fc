/*
 * A picture request read from JSON. tag must hold a whole number or Gson fails on the whole
 * object; the other three fields are kept as strings.
 */
package com.obneno.wlzy.bean;

public class PhotoBean {
    private String source_type;
    private int tag;
    private String ismultiselect;
    private String max_number;

    public String getSource_type() {
        return source_type;
    }

    public int getTag() {
        return tag;
    }

    public String getIsmultiselect() {
        return ismultiselect;
    }

    public String getMax_number() {
        return max_number;
    }
}
