/*
 * Exercises the offline features against a BackendServer held in VideosTest.backend, because the
 * VideosTest helpers used here (classTab, tapIn, user, toast) read it from there. The first test
 * downloads a lesson and its handout, clears the cache from settings, then reopens the handout and
 * deletes the video from the cache screen. The second checks the mobile-data warnings, the
 * agreement and purchase gates and the 100-video limit. The download manager is a process-wide
 * singleton, so its list is emptied before each test.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.offline.activity.PDFLookActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.BackendServer;

/** Offline: lessons and handouts downloaded from the class tab, the cache listed and deleted, handouts read, the cache cleared. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Stored in VideosTest so its helpers reach this same server.
        VideosTest.backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        VideosTest.backend.stop();
    }

    @Before
    public void emptyDownloads() throws Exception {
        for (DownloadVideoInfo info : VideoDownloadManager.getInstance().getCachedList()) {
            VideoDownloadManager.getInstance().deleteDownload(info);  // the download list outlives a test
        }
    }

    /** The class tab's download screen, on Wi-Fi. */
    static Activity downloadScreen(MainActivity main) throws Exception {
        main.findViewById(R.id.download_iv).performClick();
        Activity screen = Screens.next(1000);
        Screens.settle(500);
        return screen;
    }

    /** Moves the phone onto mobile data. */
    static void mobileData() {
        // A connected mobile network becomes the active one, so the app's Wi-Fi checks see no
        // Wi-Fi and show their data prompts.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(mobile);
    }

    static File file(String path) {
        // Paths are relative to the app's files directory, where downloads land under ytks/video
        // and ytks/pdf.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    @Test
    public void lessonAndHandoutDownloadIntoTheCacheWhichIsReadClearedAndDeleted() throws Exception {
        MainActivity main = VideosTest.classTab();
        Activity screen = downloadScreen(main);
        // A fresh download screen shows nothing downloaded yet.
        assertTrue(Screens.texts(screen).containsAll(List.of("已下载0.00K", "会计的概念与目标", "货币资金")));
        assertFalse(Screens.texts(screen).contains("应收及预付款项"));  // not free: only bought or free items
        ViewGroup pages = screen.findViewById(R.id.download_viewPager);
        // Page 0 lists videos; on Wi-Fi a tap queues the lesson without a prompt.
        VideosTest.tapIn(pages.getChildAt(0), "会计的概念与目标");
        Screens.settle(800);
        // Switches to the handouts, which are page 1 of the pager.
        screen.findViewById(R.id.jiangyi_ll).performClick();
        VideosTest.tapIn(pages.getChildAt(1), "会计的概念与目标");
        Screens.settle(2000);
        // The finished video file holds 40 bytes, and the handout exists as a file.
        assertEquals(40, file("ytks/video/v1011.mp4").length());
        assertTrue(file("ytks/pdf/v1011.pdf").isFile());
        screen.finish();

        main.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(500);
        main.findViewById(R.id.set_up_rl).performClick();
        Activity settings = Screens.next(1000);
        settings.findViewById(R.id.rl_clearcache).performClick();
        // Confirms the clearing; the shown size drops to 0.00K and the handout directory is gone.
        Screens.tapText(settings, "清除");
        assertTrue(Screens.texts(settings).contains("0.00K"));
        assertFalse(file("ytks/pdf").exists());
        settings.finish();

        main.findViewById(R.id.my_cache_tv).performClick();
        Activity cache = Screens.next(1000);
        // The cache screen still counts one video and one handout, so clearing removes the
        // handout's file but not its entry.
        assertTrue(Screens.texts(cache).containsAll(List.of("初级会计实务精讲班", "视频1个  讲义1个")));
        Screens.tapText(cache, "初级会计实务精讲班");
        Activity course = Screens.next(1000);
        course.findViewById(R.id.handout_ll).performClick();
        VideosTest.tapIn(((ViewGroup) course.findViewById(R.id.viewpager)).getChildAt(1), "会计的概念与目标");
        PDFLookActivity handout = (PDFLookActivity) Screens.next(1000);
        Screens.settle(1500);  // the cleared file is fetched again
        // The fetched PDF renders with 2 pages.
        assertEquals(2, ((PDFView) handout.findViewById(R.id.id_pdfs)).getPageCount());

        // Back on the video page: edit mode, select all, delete and confirm remove both the file
        // and the manager's entry.
        course.findViewById(R.id.voide_ll).performClick();
        course.findViewById(R.id.edit_tv).performClick();
        course.findViewById(R.id.all_selecte_tv).performClick();
        course.findViewById(R.id.delete_ll).performClick();
        Screens.tapText(course, "确认");
        Screens.settle(300);
        assertFalse(file("ytks/video/v1011.mp4").exists());
        assertTrue(VideoDownloadManager.getInstance().getCachedList().isEmpty());
    }

    @Test
    public void downloadsKeepToTheGatesAndTheHundredItemLimit() throws Exception {
        MainActivity main = VideosTest.classTab();
        // From here on the phone is on mobile data.
        mobileData();
        main.findViewById(R.id.download_iv).performClick();
        Screens.settle(300);
        Screens.tapText(main, "确定");  // the mobile-data warning, once
        // The download screen opened after the warning is closed; opening it again below brings no
        // second warning.
        Screens.next(1000).finish();
        main.findViewById(R.id.download_iv).performClick();
        Activity screen = Screens.next(1000);
        Screens.settle(500);
        VideosTest.tapIn(((ViewGroup) screen.findViewById(R.id.download_viewPager)).getChildAt(0), "会计的概念与目标");
        // Off Wi-Fi, tapping a free lesson shows the confirmation from
        // VideoDownloadLauncher.confirmThen; cancelling queues nothing.
        Screens.settleUntil(screen, "当前为非WiFi网络，下载将消耗流量，是否继续？");
        assertTrue(Screens.texts(screen).contains("当前为非WiFi网络，下载将消耗流量，是否继续？"));
        Screens.tapText(screen, "取消");
        VideosTest.tapIn(((ViewGroup) screen.findViewById(R.id.download_viewPager)).getChildAt(0), "会计核算的基本前提");
        Screens.tapText(screen, "立即签署"); // bought, its agreement unsigned
        assertTrue(Screens.next(1000) instanceof AgreementDetailsActivity);

        // The purchases are removed on the backend while the screen still shows the old list, so
        // the tap is checked against the server; finally restores them for the rest of this test
        // and for later tests.
        JsonArray bought = VideosTest.user().getAsJsonArray("bought");
        VideosTest.user().add("bought", new JsonArray());  // ended since the class tab was loaded
        try {
            VideosTest.tapIn(((ViewGroup) screen.findViewById(R.id.download_viewPager)).getChildAt(0), "货币资金");
            // The expired item offers the upgrade button, which leads to the services screen.
            Screens.tapText(screen, "升级题库");
            assertTrue(Screens.next(1000) instanceof SelectServicesActivity);
        } finally {
            VideosTest.user().add("bought", bought);
        }

        // Fills the manager directly up to its limit of 100 items, so the next tap on the screen
        // is refused with a toast.
        for (int i = 0; i < 100; i++) {
            VideoDownloadManager.getInstance().addNewDownload(VideosTest.backend.baseUrl() + "/files/videos/lesson.mp4",
                    "第" + i + "讲", "x" + i, "video", "初级会计实务精讲班");
        }
        VideosTest.tapIn(((ViewGroup) screen.findViewById(R.id.download_viewPager)).getChildAt(0), "会计的概念与目标");
        assertTrue(VideosTest.toast().startsWith("您最多只能缓存100个视频"));

        // with more than 100 cached, caching all gives the same limit
        VideoDownloadManager.getInstance().addNewDownload(VideosTest.backend.baseUrl() + "/files/videos/lesson.mp4",
                "第100讲", "x100", "video", "初级会计实务精讲班");
        screen.finish();
        screen = downloadScreen(main);
        // Clears earlier toasts so the check below sees only the one caused by caching all.
        ShadowToast.reset();
        Screens.tapText(screen, "全部缓存");
        assertTrue(VideosTest.toast().startsWith("您最多只能缓存100个视频"));
    }
}
