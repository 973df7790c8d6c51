/*
 * Queues videos in VideoDownloadManager behind confirmThen, which LectureDownloadLauncher also
 * uses. On Wi-Fi the job runs at once on the caller's thread; otherwise a dialog asks about mobile
 * data, and only its positive button runs the job.
 */
package download;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MessageDialogBuilder;

import java.util.ArrayList;

/**
 * Queues lesson videos in the video download manager. Off Wi-Fi the user confirms first.
 */
public class VideoDownloadLauncher {

    /**
     * urls, names and ids are parallel lists; module and group (course or term title) are stored
     * with every item. showToast confirms the queuing with a toast.
     */
    public static void start(Activity activity, boolean isWifi, ArrayList<String> urls, ArrayList<String> names,
                             ArrayList<String> ids, String module, String group, boolean showToast) {
        confirmThen(activity, isWifi, () -> {
            // urls sets the count; names and ids must be at least as long.
            for (int i = 0; i < urls.size(); i++) {
                VideoDownloadManager.getInstance().addNewDownload(urls.get(i), names.get(i), ids.get(i), module, group);
            }
            if (showToast) {
                CustomToast.makeText(activity, "已加入下载队列", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Runs the job at once on Wi-Fi, otherwise after the user accepts using mobile data.
    static void confirmThen(Activity activity, boolean isWifi, Runnable job) {
        if (isWifi) {
            job.run();
            return;
        }
        // The negative button has no listener, so cancelling queues nothing and shows no toast;
        // each tap on the positive button runs the job once.
        MessageDialogBuilder.create(activity)
                .setMessage("提示", "当前为非WiFi网络，下载将消耗流量，是否继续？", Gravity.CENTER)
                .setPositiveButton("继续下载", (which, view) -> job.run())
                .setNegativeButton("取消", null)
                .show();
    }
}
