/*
 * Keeps a persistent queue of file downloads for one kind and runs at most one download at a time.
 * The constructor loads the JSON list stored under the subclass's key, requeues stale records and
 * starts the first waiting one. addNewDownload appends a record or requeues a failed one.
 * startNext picks the first WAITING record, marks it LOADING and hands it to FileDownloadTask. The
 * task's callback reaches finished, which records the outcome, saves and chains to the next
 * waiting record. All list access is synchronized on the manager, and save always writes the whole
 * in-memory list back.
 */
package com.prisavan.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisavan.App;
import com.google.gson.Gson;

import org.xutils.ex.DbException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import download.DownloadCallback;
import download.FileDownloadTask;

/**
 * The download list of one kind (videos or handouts), kept in the app's private preferences,
 * downloaded one file at a time into files/ytks/<dir>/. Records survive restarts; an unfinished
 * one is queued again when the manager is first used.
 */
abstract class BaseDownloadManager<T extends DownloadInfo> {

    /**
     * Preference key for this kind's JSON list. dir and extension build the file path, and
     * listType lets Gson rebuild records as the subclass type.
     */
    private final String key;
    private final String dir;
    private final String extension;
    private final Type listType;
    private final List<T> records;
    /**
     * The record now downloading, or null when idle. startNext returns at once while this is set.
     */
    private T running;

    BaseDownloadManager(String key, String dir, String extension, Type listType) {
        this.key = key;
        this.dir = dir;
        this.extension = extension;
        this.listType = listType;
        // With nothing saved, the default "[]" gives an empty list. A null result is also replaced
        // by an empty list.
        List<T> saved = new Gson().fromJson(prefs().getString(key, "[]"), listType);
        records = saved != null ? saved : new ArrayList<T>();
        for (T info : records) {
            // A LOADING state left from an earlier process has no task behind it. So it, like
            // FAILED, goes back to WAITING to be retried; the change is written at the next save.
            if (info.getState() == DownloadInfo.STATE_LOADING || info.getState() == DownloadInfo.STATE_FAILED) {
                info.setState(DownloadInfo.STATE_WAITING);
            }
        }
        startNext();
    }

    protected abstract T newInfo();

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("offline_downloads", Context.MODE_PRIVATE);
    }

    private boolean save() {
        // commit writes synchronously and returns whether the write succeeded. deleteDownload
        // relies on that result.
        return prefs().edit().putString(key, new Gson().toJson(records, listType)).commit();
    }

    /**
     * Queues a file; an item already in the list (same urlid) is not added twice.
     */
    public synchronized void addNewDownload(String url, String name, String urlid, String module, String group) {
        // Matches on urlid. A FAILED duplicate is requeued; a duplicate in any other state leaves
        // the list unchanged.
        for (T info : records) {
            if (info.getUrlid() != null && info.getUrlid().equals(urlid)) {
                if (info.getState() == DownloadInfo.STATE_FAILED) {
                    info.setState(DownloadInfo.STATE_WAITING);
                    save();
                    startNext();
                }
                return;
            }
        }
        T info = newInfo();
        // At 5000 ms with 3 records the id is 500003. DownloadInfo.equals compares only this id.
        info.setId(System.currentTimeMillis() * 100 + records.size() % 100);
        info.setUrl(url);
        info.setFileName(name);
        info.setUrlid(urlid);
        info.setModule(module);
        info.setGroup(group);
        // dir "video", urlid "abc" and extension ".mp4" give <filesDir>/ytks/video/abc.mp4.
        info.setFileSavePath(new File(App.getInstance().getFilesDir(), "ytks/" + dir + "/" + urlid + extension).getPath());
        info.setState(DownloadInfo.STATE_WAITING);
        records.add(info);
        save();
        startNext();
    }

    private synchronized void startNext() {
        if (running != null) {
            return;
        }
        // Scans in insertion order, so waiting records run first-in first-out. The return after
        // starting one keeps a single task running.
        for (final T info : records) {
            if (info.getState() != DownloadInfo.STATE_WAITING) continue;
            running = info;
            info.setState(DownloadInfo.STATE_LOADING);
            File file = new File(info.getFileSavePath());
            // Creates the ytks/<dir> folder before the task writes into it.
            file.getParentFile().mkdirs();
            new FileDownloadTask(info.getUrl(), file, new DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    // Progress is held only in memory here. It is written to preferences at the
                    // next save.
                    info.setProgress(progress);
                }

                @Override
                public void onSuccess(File file) {
                    finished(info, file, true);
                }

                @Override
                public void onFailure(String error) {
                    finished(info, null, false);
                }
            }).start();
            return;
        }
    }

    private synchronized void finished(T info, File file, boolean ok) {
        // Cleared first so that startNext, called at the end, can start the next record whatever
        // the outcome.
        running = null;
        // contains compares by id through DownloadInfo.equals. If the record is gone, the file is
        // removed and nothing is saved.
        if (!records.contains(info)) {
            // Deleted while it was downloading.
            if (file != null) file.delete();
        } else {
            info.setState(ok ? DownloadInfo.STATE_FINISHED : DownloadInfo.STATE_FAILED);
            if (ok) {
                info.setProgress(100);
                // The length is read from the file on disk. The cache screen adds it to its
                // used-space total.
                info.setFileLength(file.length());
            }
            save();
        }
        startNext();
    }

    /**
     * Every record, finished or not.
     */
    public synchronized List<T> getCachedList() {
        // Returns a copy, so callers can iterate without holding the lock. The records in it are
        // shared and can still change state.
        return new ArrayList<>(records);
    }

    /**
     * Records not finished yet (waiting, loading or failed).
     */
    public synchronized List<T> getPendingList() {
        List<T> list = new ArrayList<>();
        for (T info : records) {
            if (info.getState() != DownloadInfo.STATE_FINISHED) list.add(info);
        }
        return list;
    }

    /**
     * Only FINISHED records.
     */
    public synchronized List<T> getDownloadedList() {
        List<T> list = new ArrayList<>();
        for (T info : records) {
            if (info.getState() == DownloadInfo.STATE_FINISHED) list.add(info);
        }
        return list;
    }

    /**
     * Downloads still to run or running.
     */
    public synchronized List<T> getDownloadingTasks() {
        List<T> list = new ArrayList<>();
        for (T info : records) {
            if (info.getState() == DownloadInfo.STATE_WAITING || info.getState() == DownloadInfo.STATE_LOADING) list.add(info);
        }
        return list;
    }

    /**
     * Removes the record (the caller deletes the file). Fails when the list cannot be written.
     */
    public synchronized void deleteDownload(T info) throws DbException {
        records.remove(info);
        if (!save()) {
            // If the write fails, the record is appended back at the end, so its position in the
            // list can change.
            records.add(info);
            throw new DbException("download list not saved");
        }
    }
}
