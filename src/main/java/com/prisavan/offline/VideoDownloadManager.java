/*
 * Single, lazily created manager for lesson videos. It stores its list under the preference key
 * "video" and saves each file as ytks/video/<urlid>.mp4.
 */
package com.prisavan.offline;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The cached lesson videos (files/ytks/video/<vid>.mp4).
 */
public class VideoDownloadManager extends BaseDownloadManager<DownloadVideoInfo> {

    private static VideoDownloadManager instance;

    private VideoDownloadManager() {
        // The TypeToken keeps the element type, so Gson builds DownloadVideoInfo objects rather
        // than the abstract base type.
        super("video", "video", ".mp4", new TypeToken<ArrayList<DownloadVideoInfo>>() {
        }.getType());
    }

    /**
     * Synchronized, so two threads cannot create two managers that would each load the list and
     * start downloads.
     */
    public static synchronized VideoDownloadManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    @Override
    protected DownloadVideoInfo newInfo() {
        return new DownloadVideoInfo();
    }
}
