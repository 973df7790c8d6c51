/*
 * deleteFile removes a path recursively: delete empties a directory depth-first before deleting
 * the directory itself, and failures are ignored.
 */
package util;

import java.io.File;

/**
 * Deletes cached download files.
 */
public class FileSizeFormatter {

    // Deletes the file, or the directory with everything in it.
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion; children
        // go first because only an empty directory can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
