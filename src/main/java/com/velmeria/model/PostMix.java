/*
 * Carries one tag's row data between screens as a Parcelable. Activities can then pass a list of
 * them in an intent extra, which the tests read back as postMixList. Setters fill it field by
 * field. The Parcel constructor and writeToParcel must keep the same order and types of the seven
 * fields, or values land in the wrong fields.
 */
package com.velmeria.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag as the lists show it: its names, its cover and the post that gave the cover.
 */
public class PostMix implements Parcelable {

    public PostMix() {
    }

    /**
     * tagName is the tag's id, such as chat-tips, and rawTagName is the name shown in rows.
     */
    private String tagName;
    private String rawTagName;
    private String imageCover;
    private String key;
    private String title;
    private String intro;
    private long timestampid;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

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

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setTimestampid(long timestampid) {
        this.timestampid = timestampid;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected PostMix(Parcel in) {
        tagName = in.readString();
        rawTagName = in.readString();
        imageCover = in.readString();
        key = in.readString();
        title = in.readString();
        intro = in.readString();
        // The long is read last because writeToParcel writes it last; moving either side alone
        // shifts every later value.
        timestampid = in.readLong();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild objects, for example for
     * getParcelableArrayListExtra.
     */
    public static final Creator<PostMix> CREATOR = new Creator<PostMix>() {
        @Override
        public PostMix createFromParcel(Parcel in) {
            return new PostMix(in);
        }

        @Override
        public PostMix[] newArray(int size) {
            return new PostMix[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so unset strings survive the
        // round trip.
        dest.writeString(tagName);
        dest.writeString(rawTagName);
        dest.writeString(imageCover);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeLong(timestampid);
    }
}
