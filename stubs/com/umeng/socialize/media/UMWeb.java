/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize): a web page to share.
 */
package com.umeng.socialize.media;

public class UMWeb extends UMImage {
    private UMImage thumb;

    public UMWeb(String url) {
        super(null, url);
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
