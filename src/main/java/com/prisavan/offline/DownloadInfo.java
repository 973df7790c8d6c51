/*
 * Holds one download record and its state. The same object is written into the managers' JSON list
 * and passed between screens by Parcel. A record goes from WAITING to LOADING, then to FINISHED or
 * FAILED. FAILED, or a LOADING left over from an earlier run, goes back to WAITING. Identity rests
 * on the numeric id alone, and the managers' contains and remove calls depend on that.
 */
package com.prisavan.offline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cached lesson video or handout: where it comes from (url), what it is (urlid = the
 * lesson's vid or handout's channel number, module, group = course/term title) and the file.
 * Parcelable so the cache screens can hand lists to each other.
 */
public abstract class DownloadInfo implements Parcelable {
    /**
     * These int codes are stored in the saved list, so existing records load correctly only if
     * these values stay the same.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_FAILED = 3;

    /**
     * The only field equals and hashCode look at.
     */
    private long id;
    private String url;
    private String fileName;
    private String fileSavePath;
    private String urlid;
    private String module;
    private String group;
    private long fileLength;
    /**
     * Percentage from 0 to 100. The manager sets it to 100 on success.
     */
    private int progress;
    private int state;

    protected DownloadInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field has to be added to
     * both methods at the same position.
     */
    protected DownloadInfo(Parcel in) {
        id = in.readLong();
        url = in.readString();
        fileName = in.readString();
        fileSavePath = in.readString();
        urlid = in.readString();
        module = in.readString();
        group = in.readString();
        fileLength = in.readLong();
        progress = in.readInt();
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(fileSavePath);
        dest.writeString(urlid);
        dest.writeString(module);
        dest.writeString(group);
        dest.writeLong(fileLength);
        dest.writeInt(progress);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Records are the same download when they have the same id.
     */
    @Override
    public boolean equals(Object o) {
        // Also requires the same concrete class, so a video and a handout with equal ids are not
        // equal.
        return o != null && o.getClass() == getClass() && ((DownloadInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, which keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getUrlid() {
        return urlid;
    }

    public void setUrlid(String urlid) {
        this.urlid = urlid;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
