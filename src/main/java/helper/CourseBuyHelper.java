/*
 * Turns one video's address, title and id into one-element lists and passes them to
 * VideoDownloadLauncher.start, which handles the Wi-Fi confirmation, the queuing and the optional
 * toast.
 */
package helper;

import android.app.Activity;

import download.VideoDownloadLauncher;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Download button of the players: queues the playing video for offline viewing.
 */
public class CourseBuyHelper {

    /**
     * group names the cache section ("选课" or "章节课"); off Wi-Fi the user confirms first.
     */
    public static void handleDownload(Activity activity, boolean isWifi, String url, String title, String id,
                                      String module, String group, boolean showToast) {
        // Wrapped in new ArrayList because start takes ArrayList, and a singletonList is neither
        // an ArrayList nor modifiable.
        VideoDownloadLauncher.start(activity, isWifi, new ArrayList<>(Collections.singletonList(url)),
                new ArrayList<>(Collections.singletonList(title)), new ArrayList<>(Collections.singletonList(id)),
                module, group, showToast);
    }
}
