/*
 * Carries a search keyword between screens as a Parcelable intent extra.
 */
package com.obneno.wlzy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The search that a native screen hands to the search page ("?#/searchPage?isNextPage=1").
 */
public class ArtSearchBean implements Parcelable {
    /**
     * The field name is the JSON key the page receives, as in {"keyword":"k"}.
     */
    private String keyword;

    public ArtSearchBean(String keyword) {
        this.keyword = keyword;
    }

    protected ArtSearchBean(Parcel in) {
        // Reads back the single string that writeToParcel wrote; any added field must be written
        // and read in the same order.
        keyword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR by name to rebuild the bean from an intent; without it the extra
     * cannot be unparcelled.
     */
    public static final Creator<ArtSearchBean> CREATOR = new Creator<ArtSearchBean>() {
        @Override
        public ArtSearchBean createFromParcel(Parcel in) {
            return new ArtSearchBean(in);
        }

        @Override
        public ArtSearchBean[] newArray(int size) {
            return new ArtSearchBean[size];
        }
    };
}
