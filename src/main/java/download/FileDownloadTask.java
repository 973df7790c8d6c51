/*
 * Each start() spawns a thread that runs download(). It opens an HTTP connection, rejects any
 * status other than 200, then streams the body into the file in 8 KB chunks. Progress, success and
 * failure are posted to a main-looper Handler, so the callback always runs on the main thread
 * while the copying stays on the worker. Any IOException, including a non-200 status, deletes the
 * file and reports a message.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a worker thread and reports progress (percent), success or
 * failure on the main thread. A failed download leaves no partial file behind.
 */
public class FileDownloadTask {
    private final String url;
    private final File file;
    private final DownloadCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileDownloadTask(String url, File file, DownloadCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public void start() {
        new Thread(this::download).start();
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("下载失败(" + connection.getResponseCode() + ")");
            }
            // getContentLength is -1 when no length is sent, and progress then stays at 0 until
            // success.
            long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Percent by integer division: 8192 of 20000 bytes gives 819200 / 20000 = 40.
                    // Posting only on change caps the calls at 101, one for each value from 0 to
                    // 100.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        // progress is a new effectively-final local on each pass, so the posted
                        // lambda keeps this pass's value.
                        handler.post(() -> callback.onProgress(progress));
                    }
                }
            }
            // Posted after try-with-resources has closed the streams, so the file is complete when
            // onSuccess runs.
            handler.post(() -> callback.onSuccess(file));
        } catch (IOException e) {
            // Removes a partial or empty file so no failed download leaves one behind; the delete
            // result is not checked.
            file.delete();
            String message = e.getMessage() == null ? "下载失败" : e.getMessage();
            handler.post(() -> callback.onFailure(message));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
