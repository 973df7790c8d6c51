/*
 * Writes a bitmap as PNG to a file in the app's external files directory and returns its path.
 */
package com.prisavan.utils;

import android.graphics.Bitmap;

import com.prisavan.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps into the app's external files directory.
 */
public class ImageUtils {

    /**
     * Writes the bitmap as PNG to the app's files directory plus fileName ("/SignShare.png") and
     * returns the file path, or null when it can't be written.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File dir = App.getInstance().getExternalFilesDir(null);
        // The name is appended by plain concatenation, so fileName must begin with a separator or
        // it merges into the directory name.
        File file = new File(dir.getPath() + fileName);
        // try-with-resources closes the stream on success and on failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // FileOutputStream truncates the file, so an earlier file with the same name is
            // overwritten.
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
