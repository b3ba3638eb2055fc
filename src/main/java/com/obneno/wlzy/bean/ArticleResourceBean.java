/*
 * One gallery entry, an image address and its text, passed between screens in a Parcelable list.
 * The page sees img as snap_url and description as deepzoom.
 */
package com.obneno.wlzy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleResourceBean implements Parcelable {
    private String img;
    private String description;

    public ArticleResourceBean(String img, String description) {
        this.img = img;
        this.description = description;
    }

    protected ArticleResourceBean(Parcel in) {
        // Reads img first and description second, the order writeToParcel uses; swapping either
        // side would exchange the two values.
        img = in.readString();
        description = in.readString();
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this to rebuild the list from an intent extra.
     */
    public static final Creator<ArticleResourceBean> CREATOR = new Creator<ArticleResourceBean>() {
        @Override
        public ArticleResourceBean createFromParcel(Parcel in) {
            return new ArticleResourceBean(in);
        }

        @Override
        public ArticleResourceBean[] newArray(int size) {
            return new ArticleResourceBean[size];
        }
    };
}
