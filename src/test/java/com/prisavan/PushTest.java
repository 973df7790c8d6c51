/*
 * Sends JPush broadcasts by hand to the app's receiver and checks what follows: a report stored by
 * the shared BackendServer and, for an opened notification, the screen chosen from the JSON
 * extras. Before each test the preferences hold a logged-in account for uid 1, the backend's
 * pushReports list is emptied, and the user's session is reset. The app is put in the background
 * through the process list of the ActivityManager shadow, and notifications are switched on or off
 * through the NotificationManager shadow. The last tests check that tag and alias results reach
 * the event handler's log, and that the app's start has set up Bugly and JPush.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.DailyPracticeActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NoticeDetailActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.loginandregister.AdvertisementOneActivity;
import com.prisavan.loginandregister.LaunchActivity;
import com.tencent.bugly.beta.Beta;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** JPush messages as JPush delivers them to jpush.MyReceiver: reports to the backend, then the screen the extras name. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void loggedIn() {
        // An account with uid 1 and the seeded session id, saved with the current time, is what
        // the app reads as the current log-in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("app_account", "{\"uid\":\"1\",\"sessionid\":\"s-seed-1\"}")
                .putLong("app_account_time", System.currentTimeMillis()).commit();
        // Replacing the array empties it, so report() and the size check see only this test's
        // reports.
        backend.store.add("pushReports", new JsonArray());
        // the seeded session, as a log-in in another run of this class leaves it logged in elsewhere
        backend.find("users", "uid", "1").addProperty("sessionid", "s-seed-1");
        backend.find("users", "uid", "1").remove("oldSessions");
    }

    /** Sends the broadcast JPush sends for the action, with the message id and the extras. */
    static void deliver(String action, String msgId, String extra) {
        // The action and category follow JPush's intent naming for this package, and the
        // notification id is always 7.
        Intent intent = new Intent("cn.jpush.android.intent." + action).addCategory("com.prisavan")
                .putExtra("cn.jpush.android.MSG_ID", msgId).putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        if (extra != null) {
            intent.putExtra("cn.jpush.android.EXTRA", extra);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper runs the receiver before deliver returns. Backend reports may
        // arrive later, and report() waits for them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static JsonObject report(String kind) throws InterruptedException {
        // Polls up to 100 times with 50 ms settles, about five seconds, for the first report of
        // the given kind. It returns null if none came in that time.
        for (int i = 0; i < 100; i++) {
            for (JsonElement r : backend.list("pushReports")) {
                if (r.getAsJsonObject().get("kind").getAsString().equals(kind)) {
                    return r.getAsJsonObject();
                }
            }
            Screens.settle(50);
        }
        return null;
    }

    @Test
    public void openedNotificationIsReportedThenOpensItsPage() throws Exception {
        // With isUrl 1 the jumpUrl opens in the web screen, and a link given without a scheme gets
        // https in front of it.
        deliver("NOTIFICATION_OPENED", "m-3", "{\"isUrl\":\"1\",\"jumpUrl\":\"example.org/news\"}");
        JsonObject opened = report("opened");
        assertEquals("m-3", opened.get("msg_id").getAsString());
        assertEquals("1", opened.get("userid").getAsString());
        assertEquals(App.pushRegistrationId, opened.get("RegistrationID").getAsString());
        Activity web = Screens.next(2000);
        assertTrue(web instanceof AdvertisementActivity);
        assertEquals("https://example.org/news", web.getIntent().getStringExtra("link"));

        // course pages need a current course: without one the launcher opens, with one the page
        deliver("NOTIFICATION_OPENED", "m-4", "{\"isUrl\":\"2\",\"SpecifiedPageId\":\"3\"}");
        assertTrue(Screens.next(2000) instanceof LaunchActivity);
        assertTrue(Screens.next(8000) instanceof AdvertisementOneActivity); // the launcher goes on once its ad has come
        // Saving a category whose course list holds course 101 gives the app a current course, so
        // the same page id now opens the page itself.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("App_category", "{\"categoryId\":1189,\"courseList\":[{\"id\":\"101\",\"title\":\"初级会计实务\"}]}")
                .commit();
        deliver("NOTIFICATION_OPENED", "m-5", "{\"isUrl\":\"2\",\"SpecifiedPageId\":\"3\"}");
        Activity daily = Screens.next(2000);
        // Page id 3 opens daily practice for the current course's id.
        assertTrue(daily instanceof DailyPracticeActivity);
        assertEquals("101", daily.getIntent().getStringExtra("courseId"));
        // A page can be named by title instead of by id; this title opens past papers with type
        // 11.
        deliver("NOTIFICATION_OPENED", "m-6", "{\"isUrl\":\"2\",\"SpecifiedPageTitle\":\"历年真题\"}");
        Activity past = Screens.next(2000);
        assertTrue(past instanceof TopicOfThePastYearsActivity);
        assertEquals(11, past.getIntent().getIntExtra("type", 0));
        // Page id 11 opens the product page for the commodityId given in the extras.
        deliver("NOTIFICATION_OPENED", "m-11", "{\"isUrl\":\"2\",\"SpecifiedPageId\":\"11\",\"commodityId\":\"3001\"}");
        Activity product = Screens.next(2000);
        assertTrue(product instanceof CommodityDetailsActivity);
        assertEquals("3001", product.getIntent().getStringExtra("id"));
    }

    @Test
    public void customMessageIsPassedOnWhileHomeShowsAndNotificationsOpenANoticeOrATab() throws Exception {
        App.firstLaunch = true;
        assertTrue(Screens.login(backend, "13800000001") instanceof MainActivity);
        Screens.settle(500);
        // Logging in must register this install's JPush id for uid 1 on the backend.
        assertEquals(App.pushRegistrationId, backend.find("pushRegistrations", "userid", "1").get("registrationId").getAsString());
        List<Intent> passed = new java.util.ArrayList<>();
        // A local receiver collects whatever the app passes on for custom messages, so the test
        // can compare it with what was sent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passed.add(intent);
            }
        }, new IntentFilter("com.prisavan.MESSAGE_RECEIVED_ACTION"));
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.prisavan")
                .putExtra("cn.jpush.android.MSG_ID", "m-9").putExtra("cn.jpush.android.MESSAGE", "新题上线")
                .putExtra("cn.jpush.android.EXTRA", "{\"courseId\":\"101\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        // A custom message is reported with type 1 under the kind "inside", and is passed on
        // locally with its text and extras unchanged.
        JsonObject inside = report("inside");
        assertEquals("1", inside.get("type").getAsString());
        assertEquals("1", inside.get("userid").getAsString());
        assertEquals("新题上线", passed.get(0).getStringExtra("message"));
        assertEquals("{\"courseId\":\"101\"}", passed.get(0).getStringExtra("extras"));

        // Page id 12 opens the notice named by noticeId.
        deliver("NOTIFICATION_OPENED", "m-10", "{\"isUrl\":\"2\",\"SpecifiedPageId\":\"12\",\"noticeId\":\"602\"}");
        Activity notice = Screens.next(2000);
        assertTrue(notice instanceof NoticeDetailActivity);
        Screens.settle(1000);
        assertTrue(Screens.texts(notice).contains("题库更新公告"));

        // a main tab, from the background: the launcher, then home on that tab
        inTheBackground();
        // With the process marked as cached, a tab page first goes through the launcher. Tapping
        // the jump view on the next screen leads home, with the fragment shown for page 10.
        deliver("NOTIFICATION_OPENED", "m-12", "{\"isUrl\":\"2\",\"SpecifiedPageId\":\"10\"}");
        assertTrue(Screens.next(2000) instanceof LaunchActivity);
        Screens.next(8000).findViewById(R.id.id_jump).performClick();
        Activity home = Screens.next(2000);
        assertTrue(home instanceof MainActivity);
        Screens.settle(500);
        assertTrue(((MainActivity) home).getSupportFragmentManager().findFragmentById(R.id.main_content_fl)
                instanceof FeaturedCourseFragment);
    }

    @Test
    public void openedNotificationWithoutPageBringsTheAppToTheFrontOnlyFromTheBackground() throws Exception {
        // isUrl 0 names no page, so while the app is in front nothing starts within half a second.
        deliver("NOTIFICATION_OPENED", "m-7", "{\"isUrl\":\"0\"}");
        assertNull(Screens.next(500));
        inTheBackground();
        deliver("NOTIFICATION_OPENED", "m-8", "{\"isUrl\":\"0\"}");
        assertTrue(Screens.next(2000) instanceof LaunchActivity);
    }

    static void inTheBackground() {
        // A single cached process under the app's name makes the app look as if it is in the
        // background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = "com.prisavan";
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
    }

    @Test
    public void receivedNotificationIsReportedOnlyWhileNotificationsAreOn() throws Exception {
        // With notifications switched off, a received notification produces no report; once they
        // are on again, it is reported as received with its message id.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        deliver("NOTIFICATION_RECEIVED", "m-1", null);
        Screens.settle(500);
        assertEquals(0, backend.list("pushReports").size());
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(true);
        deliver("NOTIFICATION_RECEIVED", "m-2", null);
        assertEquals("m-2", report("received").get("msg_id").getAsString());
    }

    @Test
    public void tagAndAliasResultsReachTheEventHandler() {
        // Alias and tag results arrive as RECEIVE_MESSAGE broadcasts with a sequence number; here
        // code 6002 is passed as the error code.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .addCategory("com.prisavan").putExtra("operation", "alias").putExtra("sequence", 4).putExtra("alias", "u1"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .addCategory("com.prisavan").putExtra("operation", "tag").putExtra("sequence", 5).putExtra("code", 6002));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The handler writes one log line per result in the order they were delivered, so index 0
        // belongs to sequence 4.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPushEventHandler");
        assertEquals("sequence 4: alias u1 ok", logs.get(0).msg);
        assertEquals("sequence 5: tags null failed, errorCode 6002", logs.get(1).msg);
    }

    @Test
    public void theStartSetsUpTheBackgroundServices() {
        // Bugly's upgrade dialog only over the home screen, in the app's layout; JPush registered this install
        assertEquals(Collections.singleton(MainActivity.class), new java.util.HashSet<>(Beta.canShowUpgradeActs));
        assertEquals(R.layout.dialog_tencent_bugly_update_app, Beta.upgradeDialogLayoutId);
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), App.pushRegistrationId);
        // The registration id that App keeps must equal JPush's own and be 19 characters long.
        assertEquals(19, App.pushRegistrationId.length());
    }
}
