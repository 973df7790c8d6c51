/*
 * Measures and clears three cache locations: the internal cache directory, the external cache
 * directory while external storage is MEDIA_MOUNTED, and ytks/pdf under the files directory when
 * it exists. getCacheSize sums their trees with getFileSize and formats the total; clearCache
 * removes them with deleteRecursive.
 */
package com.prisavan.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 描述：计算缓存以及清理
 */
public class CacheUtil {
    /**
     * 获取缓存大小
     */
    public static String getCacheSize(Context context) throws Exception {
        long cacheSize = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }
        File file = new File(context.getFilesDir() + "/ytks/pdf/");
        if (file.exists()) {
            cacheSize += getFileSize(file);
        }
        return formatSize(cacheSize);
    }

    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        deleteRecursive(context.getCacheDir());
        File file = new File(context.getFilesDir() + "/ytks/pdf/");
        if (file.exists()) {
            deleteRecursive(file);
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteRecursive(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth-first because File.delete only removes empty directories. The first child that
     * fails stops the walk and returns false, leaving the rest in place. clearCache ignores the
     * result.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a non-directory or unreadable path. That exception, like
            // one from a null argument, is printed and the sum so far is returned, so a failing
            // subtree adds 0.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String formatSize(double size) {
        // Picks the largest unit whose value is at least 1. For example, 1536 bytes gives "1.50K"
        // and 5242880 gives "5.00M". Anything under 1 MB, even 0, stays in K.
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            // Mode 4 is BigDecimal.ROUND_HALF_UP, so 1.005 taken from its decimal string rounds to
            // 1.01.
            return result1.setScale(2, 4).toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, 4).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, 4).toPlainString() + "G";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, 4).toPlainString() + "T";
    }
}
