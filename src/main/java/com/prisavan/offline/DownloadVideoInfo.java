/*
 * Adds no fields to DownloadInfo. The separate type lets Gson and Parcel rebuild video records as
 * videos, and keeps them unequal to handout records that share an id.
 */
package com.prisavan.offline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cached lesson video.
 */
public class DownloadVideoInfo extends DownloadInfo {

    public DownloadVideoInfo() {
    }

    protected DownloadVideoInfo(Parcel in) {
        super(in);
    }

    /**
     * Lets video lists put into intent extras be read back as DownloadVideoInfo objects.
     */
    public static final Parcelable.Creator<DownloadVideoInfo> CREATOR = new Parcelable.Creator<DownloadVideoInfo>() {
        @Override
        public DownloadVideoInfo createFromParcel(Parcel in) {
            return new DownloadVideoInfo(in);
        }

        @Override
        public DownloadVideoInfo[] newArray(int size) {
            return new DownloadVideoInfo[size];
        }
    };
}
