/*
 * Reports the free bytes on the volume holding the app's files, and turns byte counts into short
 * strings with 1024-based units.
 */
package com.prisavan.offline;

import android.os.StatFs;

import com.prisavan.App;

import java.util.Locale;

/**
 * Free space where the cache is kept, for the download screen's "剩余" line.
 */
public class StorageUtils {

    public static long getAvailableSize() {
        StatFs stat = new StatFs(App.getInstance().getFilesDir().getPath());
        // Bytes on that file system that are available to the app.
        return stat.getAvailableBytes();
    }

    /**
     * Bytes as "1.5G", "320.0M", "12.0K" or "512B"; withSpace puts a space before the unit.
     */
    public static String formatSize(long size, boolean withSpace) {
        String space = withSpace ? " " : "";
        // Each check uses a power of 1024 and one decimal. So 1572864 bytes gives "1.5M", and 1023
        // bytes stays "1023B".
        if (size >= 1L << 30) return String.format(Locale.US, "%.1f%sG", size / (float) (1L << 30), space);
        if (size >= 1L << 20) return String.format(Locale.US, "%.1f%sM", size / (float) (1L << 20), space);
        if (size >= 1L << 10) return String.format(Locale.US, "%.1f%sK", size / (float) (1L << 10), space);
        return size + space + "B";
    }
}
