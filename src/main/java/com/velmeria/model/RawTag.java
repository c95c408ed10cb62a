/*
 * Carries a tag's raw name and its cover image reference between Android components by writing
 * both strings to a Parcel and rebuilding the object from one through CREATOR. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them, name first and
 * then cover, so adding a field means changing both in step.
 */
package com.velmeria.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RawTag implements Parcelable {

    public RawTag() {
    }

    private String rawTagName;

    public String getRawTagName() {
        return rawTagName;
    }

    public void setRawTagName(String rawTagName) {
        this.rawTagName = rawTagName;
    }

    public String getImageCover() {
        return imageCover;
    }

    public void setImageCover(String imageCover) {
        this.imageCover = imageCover;
    }

    private String imageCover;

    protected RawTag(Parcel in) {
        rawTagName = in.readString();
        imageCover = in.readString();
    }

    public static final Creator<RawTag> CREATOR = new Creator<RawTag>() {
        @Override
        public RawTag createFromParcel(Parcel in) {
            return new RawTag(in);
        }

        @Override
        public RawTag[] newArray(int size) {
            return new RawTag[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawTagName);
        dest.writeString(imageCover);
    }
}
