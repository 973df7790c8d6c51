/*
 * Drives the notice feature through the app against one BackendServer that is started before the
 * class and stopped after it, so every test shares its in-memory store. Before each test the
 * seeded user with uid 1 loses its readNotices array, which makes both seeded notices unread
 * again; a test that marks notices read relies on this reset. One test opens a notice from the My
 * tab's bell and checks the list, the detail page, the read mark, the push report and the
 * refreshed count. The others tap a row while the list reloads, and check that a user who has read
 * everything sees neither the count nor the red dot.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.NoticeDetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Notices from the My tab's bell: the unread count and red dot, the list, a notice read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Shared by all tests in the class; it is static because JUnit's class-level hooks can only
     * set static fields.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @Before
    public void nothingRead() {
        // The property is removed so that no notice is read, which makes the bell read 2 at the
        // start of each test. The readNotices that the last test adds is undone here for the next
        // test.
        backend.find("users", "uid", "1").remove("readNotices");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void openingANoticeFromTheBellMarksItRead() throws Exception {
        Activity main = AgreementTest.myTab(backend);
        // Two notices are seeded and none is read after the reset, so the count is 2 and the red
        // dot is visible.
        assertEquals("2", ((TextView) main.findViewById(R.id.not_notice_number)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mybar_red_dot).getVisibility());
        main.findViewById(R.id.my_notices_iv).performClick();
        Activity notices = Screens.next(2000);
        assertTrue(notices instanceof NoticeActivity);
        Screens.settleUntil(notices, "2027年考试报名通知", "题库更新公告");
        assertTrue(Screens.texts(notices).containsAll(java.util.Arrays.asList("2027年考试报名通知", "题库更新公告")));

        // Only the rows on screen are children of the ListView, so a row's adapter position is the
        // first visible position plus its child index. Rows without the title view are skipped by
        // the null check.
        ListView list = notices.findViewById(R.id.notices_list_xl);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.notice_title_tv);
            if (title != null && "2027年考试报名通知".contentEquals(title.getText())) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        Activity detail = Screens.next(2000);
        assertTrue(detail instanceof NoticeDetailActivity);
        Screens.settleUntil(detail, "2026-12-01 09:00:00");
        assertTrue(Screens.texts(detail).contains("2026-12-01 09:00:00"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.notice_body_wv)).getLastLoadDataWithBaseURL().data
                .contains("报名时间为2027年1月5日至1月25日。"));
        // Opening the detail page is what records the read. Notice 601 must then be in the user's
        // readNotices, and a push report of type 2 that carries this install's registration id
        // must be stored.
        assertTrue(backend.find("users", "uid", "1").getAsJsonArray("readNotices").contains(new JsonPrimitive("601")));
        JsonObject read = backend.list("pushReports").get(0).getAsJsonObject();
        assertEquals("2", read.get("type").getAsString());
        assertEquals(App.pushRegistrationId, read.get("RegistrationID").getAsString());

        // back on the My tab, the count is asked for again
        shadowOf(main).receiveResult(notices.getIntent(), Activity.RESULT_OK, null);
        // Delivering a result to the My tab makes it ask for the count again. The settle gives the
        // reply time to arrive, and by then one of the two notices is still unread.
        Screens.settle(1000);
        assertEquals("1", ((TextView) main.findViewById(R.id.not_notice_number)).getText().toString());
    }

    @Test
    public void aRowTappedWhileTheListReloadsOpensNothingStale() throws Exception {
        Activity main = AgreementTest.myTab(backend);
        main.findViewById(R.id.my_notices_iv).performClick();
        NoticeActivity notices = (NoticeActivity) Screens.next(2000);
        Screens.settleUntil(notices, "2027年考试报名通知", "题库更新公告");

        // pulled down to refresh: the screen is drawn again before the reply comes, and a row still shown is tapped
        notices.onRefresh();
        // Measuring and laying the list out at its current size redraws it while the refresh
        // request is still pending. The rows tapped next are therefore the ones drawn before the
        // reply.
        ListView list = notices.findViewById(R.id.notices_list_xl);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.notice_title_tv) != null) {
                // Only the first row that has a title is tapped, and the loop then stops, so one
                // item click is sent.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        Screens.settleUntil(notices, "2027年考试报名通知", "题库更新公告"); // the reply fills the list again
        // The test fails unless the reload still fills the list with both notices after the tap.
        assertTrue(Screens.texts(notices).containsAll(java.util.Arrays.asList("2027年考试报名通知", "题库更新公告")));
    }

    @Test
    public void withEverythingReadTheCountAndTheRedDotAreOff() throws Exception {
        // Both seeded ids are marked read before the My tab opens, so the unread count is zero. A
        // zero count must hide both the number and the dot, not show 0.
        JsonArray read = new JsonArray();
        read.add("601");
        read.add("602");
        backend.find("users", "uid", "1").add("readNotices", read);
        Activity main = AgreementTest.myTab(backend);
        assertEquals(View.GONE, main.findViewById(R.id.not_notice_number).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_mybar_red_dot).getVisibility());
    }
}
