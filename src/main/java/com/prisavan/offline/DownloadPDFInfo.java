/*
 * Adds no fields to DownloadInfo. The separate type lets Gson and Parcel rebuild handout records
 * as handouts, and keeps them unequal to video records that share an id.
 */
package com.prisavan.offline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cached PDF handout.
 */
public class DownloadPDFInfo extends DownloadInfo {

    public DownloadPDFInfo() {
    }

    protected DownloadPDFInfo(Parcel in) {
        super(in);
    }

    /**
     * Lets handout lists put into intent extras be read back as DownloadPDFInfo objects.
     */
    public static final Parcelable.Creator<DownloadPDFInfo> CREATOR = new Parcelable.Creator<DownloadPDFInfo>() {
        @Override
        public DownloadPDFInfo createFromParcel(Parcel in) {
            return new DownloadPDFInfo(in);
        }

        @Override
        public DownloadPDFInfo[] newArray(int size) {
            return new DownloadPDFInfo[size];
        }
    };
}
