/*
 * A share request read from JSON: three string codes (type, wx_type and source_type), plus the
 * title, text, image address and link to share.
 */
package com.obneno.wlzy.bean;

public class ShareBean {
    private String type;
    private String wx_type;
    private String source_type;
    private String title;
    private String content;
    private String image_url;
    private String url;

    public String getType() {
        return type;
    }

    public String getWx_type() {
        return wx_type;
    }

    public String getSource_type() {
        return source_type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only title and content have setters, so a caller can rewrite the text while the link and
     * image stay as received.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }
}
