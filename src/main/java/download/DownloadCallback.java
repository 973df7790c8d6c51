/*
 * Receives a download's percent progress, its finished file or its error message; FileDownloadTask
 * delivers these through a main-looper Handler.
 */
package download;

import java.io.File;

/**
 * Progress and outcome of a file download, reported on the main thread.
 */
public interface DownloadCallback {
    void onProgress(int progress);

    void onSuccess(File file);

    void onFailure(String error);
}
