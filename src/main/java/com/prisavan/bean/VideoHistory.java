/*
 * Describes one locally played video (title, url, playback position and watch time) and gives
 * access to the SharedPreferences store where such records are kept. toJson turns a record into
 * Gson JSON text for that store. The store is returned only when record is true, so callers must
 * handle a null store.
 */
package com.prisavan.bean;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;

import java.util.Date;

/** 本地视频播放记录，按视频地址存在 SharedPreferences 中 */
public class VideoHistory {
    private String title;
    private String url;
    private long progress;//播放位置（毫秒），-1 表示已看完
    private Date watchTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public Date getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(Date watchTime) {
        this.watchTime = watchTime;
    }


    /** 记录历史时返回播放记录的存储，否则返回 null */
    public static SharedPreferences getSharedPreferences(Context context, boolean record) {
        // A null result means history is off, so callers must skip reading and writing rather than
        // dereference it. MODE_PRIVATE keeps the file readable only by this app.
        return record ? context.getSharedPreferences("video_history", Context.MODE_PRIVATE) : null;
    }

    public String toJson() {
        // Serializes every non-transient field, including the Date in Gson's default date format,
        // so reading a record back needs a Gson set up the same way.
        return new Gson().toJson(this);
    }
}
