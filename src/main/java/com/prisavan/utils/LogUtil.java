/*
 * Logging wrapper gated by one static flag. debug, info, warn and error forward to
 * android.util.Log. log appends timestamped lines to one file per day under a fixed directory,
 * then prunes the oldest files.
 */
package com.prisavan.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class LogUtil {
    /**
     * Defaults to false, so every method is a no-op until a caller sets it to true.
     */
    public static boolean enabled;
    private static int maxFileCount = 5;
    private static String fileSuffix = ".txt";
    private static String logDirectory = "/sdcard/BKWlog/";

    @SuppressLint({"SdCardPath", "SimpleDateFormat"})
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public static void debug(String tag, String msg) {
        if (enabled) {
            // A null or empty message is replaced by a placeholder text.
            Log.d(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    /**
     * Appends the line to today's file in logDirectory (yyyyMMdd.txt) and keeps only the newest
     * maxFileCount files.
     */
    public static void log(String tag, String msg) {
        if (!enabled) {
            return;
        }
        File dir = new File(logDirectory);
        dir.mkdirs();
        Date now = new Date();
        // The true argument opens the file in append mode, so calls on the same day add lines to
        // the same yyyyMMdd.txt. Try-with-resources closes the file even when the write fails.
        try (FileWriter writer = new FileWriter(new File(dir, dateFormat.format(now) + fileSuffix), true)) {
            writer.write(timeFormat.format(now) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(tag, "log file not written", e);
        }
        String[] names = dir.list();
        if (names != null && names.length > maxFileCount) {
            // yyyyMMdd names sort chronologically as strings, so the oldest come first. With 7
            // entries and maxFileCount 5, the loop deletes names[0] and names[1]. Every entry in
            // the directory is counted, not only .txt files.
            Arrays.sort(names);
            for (int i = 0; i < names.length - maxFileCount; i++) {
                new File(dir, names[i]).delete();
            }
        }
    }
}
