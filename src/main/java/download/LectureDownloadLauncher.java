/*
 * Gets the go-ahead from VideoDownloadLauncher.confirmThen (Wi-Fi, or the user's consent to mobile
 * data), then queues each PDF in PdfDownloadManager and optionally shows a toast.
 */
package download;

import android.app.Activity;
import android.widget.Toast;

import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.view.CustomToast;

import java.util.ArrayList;

/**
 * Queues lecture PDFs in the PDF download manager. Off Wi-Fi the user confirms first.
 */
public class LectureDownloadLauncher {

    /**
     * urls, names and ids (channel numbers) are parallel lists; module and group (term title) are
     * stored with every item. showToast confirms the queuing with a toast.
     */
    public static void start(Activity activity, boolean isWifi, ArrayList<String> urls, ArrayList<String> names,
                             ArrayList<String> ids, String module, String group, boolean showToast) {
        VideoDownloadLauncher.confirmThen(activity, isWifi, () -> {
            // Iterates by urls, so names and ids must be at least as long or get throws.
            for (int i = 0; i < urls.size(); i++) {
                PdfDownloadManager.getInstance().addNewDownload(urls.get(i), names.get(i), ids.get(i), module, group);
            }
            if (showToast) {
                // The toast comes only after queuing, so declining the mobile-data prompt shows
                // nothing.
                CustomToast.makeText(activity, "已加入下载队列", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
