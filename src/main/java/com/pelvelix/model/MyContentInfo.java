/*
 * Holds an id, a content type and a content string, and carries them between Android components as
 * a Parcelable.
 */
package com.pelvelix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyContentInfo implements Parcelable {

    private long myid;
    private String contentType;
    private String content;

    public long getMyid() {
        return myid;
    }

    public void setMyid(long myid) {
        this.myid = myid;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override

    public int describeContents() {

        // None of the fields is a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The fields are written as id, type, content, and createFromParcel must read them in this
        // same order, or the fields come back swapped or misread.
        dest.writeLong(this.myid);
        dest.writeString(this.contentType);
        dest.writeString(this.content);

    }
    /**
     * Parcelable requires this creator, which rebuilds each object through the no-argument
     * constructor and the setters.
     */
    public static final Creator<MyContentInfo> CREATOR = new Creator<MyContentInfo>() {
        @Override

        public MyContentInfo createFromParcel(Parcel source) {
            MyContentInfo contentInfo = new MyContentInfo();
            contentInfo.setMyid(source.readLong());
            contentInfo.setContentType(source.readString());
            contentInfo.setContent(source.readString());
            return contentInfo;
        }

        @Override
        public MyContentInfo[] newArray(int size) {
            return new MyContentInfo[size];
        }
    };
}
