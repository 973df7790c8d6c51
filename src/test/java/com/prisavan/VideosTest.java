/*
 * Drives video lessons for the seeded user 1 against one BackendServer shared by the class. It
 * covers the class tab's chapters and the gates on each lesson, and the player with its handout,
 * teacher page and reported progress. It also covers rating a lesson, the VIP catalogue with
 * collecting, and the free audition. Helpers log in, wait for a text, tap inside a single view
 * tree, read the latest toast, and find fragments or store records for user 1. Tests that edit the
 * user's bought, uuid or signed fields restore them in finally, since later tests read the same
 * records.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayChaptersAndLessonsActivityNew;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.TeacherDetailsActivity;
import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.HandOutFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Video lessons: the class tab's chapter lessons and their gates, rating a lesson, the VIP catalogue, free auditions. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Lets time pass until the screen shows the text (at most the time given). */
    static void waitFor(Activity activity, String text, long millis) throws InterruptedException {
        // The deadline is wall-clock time, not settled time, and the method returns quietly when
        // it passes. Callers must assert the text themselves.
        for (long end = System.currentTimeMillis() + millis; !Screens.texts(activity).contains(text) && System.currentTimeMillis() < end; ) {
            Screens.settle(100);
        }
    }

    /** Home for the seeded user (courses 101 and 102, course 101's videos bought, its agreement unsigned). */
    static MainActivity home() throws Exception {
        // The cast assumes the log-in ends on MainActivity. Any other screen fails here with a
        // ClassCastException.
        MainActivity main = (MainActivity) Screens.login(backend, "13800000001");
        Screens.settle(1000);
        return main;
    }

    /** The class tab of the seeded user, its first chapter opened. */
    static MainActivity classTab() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_classbar_ll).performClick();
        // The chapter list comes from the backend, so the test waits for the first chapter's title
        // before tapping it open.
        waitFor(main, "第一章 会计概述", 5000);
        Screens.tapText(main, "第一章 会计概述");
        Screens.settle(200);
        return main;
    }

    /** Taps the text inside the view (one page of a pager), as Screens.tapText does on a screen. */
    static void tapIn(View root, String text) {
        // A TextView matches only when its whole text equals the one given. The search then climbs
        // to the row whose parent is an AdapterView and clicks that row with performItemClick, so
        // the list's item listener runs. A match outside any list does nothing.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        }
        // The search goes on through every child even after a click, so every matching row in the
        // tree is clicked.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tapIn(((ViewGroup) root).getChildAt(i), text);
        }
    }

    static String toast() {
        StringBuilder text = new StringBuilder();
        // Walks the latest toast's view depth first and joins the text of every TextView in it, so
        // a toast built from a custom layout is read as well.
        collect(ShadowToast.getLatestToast().getView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the fragments this activity's support manager holds are searched, not their child
        // fragments. The first of the type wins, and no match fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static JsonObject user() {
        return backend.find("users", "uid", "1");
    }

    static JsonObject item(String key, String field, String value) {
        for (JsonElement e : backend.list(key)) {
            // Each entry under the key must have the field and a uid, or get() returns null and
            // this throws. The result is the first entry matching both, or null when none does.
            if (e.getAsJsonObject().get(field).getAsString().equals(value) && e.getAsJsonObject().get("uid").getAsString().equals("1")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void chapterLessonPlaysWithItsHandoutAndTeacherAndReportsProgress() throws Exception {
        MainActivity main = classTab();
        List<String> shown = Screens.texts(main);
        // Adds up the lastposition seconds of every course-101 record, whatever it holds after
        // earlier tests.
        int watched = 0;  // the seconds the store holds of course 101's lessons
        for (JsonElement at : backend.list("playPositions")) {
            watched += at.getAsJsonObject().get("courseId").getAsString().equals("101") ? at.getAsJsonObject().get("lastposition").getAsInt() : 0;
        }
        // The total is shown in whole minutes: 1530 seconds gives 1530 / 60 = 25, so "0时25分". The
        // hour is fixed at 0 in the expected text, so this holds only while the total stays under
        // an hour.
        assertTrue(shown.contains("0时" + watched / 60 + "分"));
        assertTrue(shown.contains("0时51分"));
        assertTrue(shown.contains("会计核算的基本前提"));

        Screens.tapText(main, "会计的概念与目标");
        PlayChaptersAndLessonsActivityNew player = (PlayChaptersAndLessonsActivityNew) Screens.next(3000);
        Screens.settleUntil(player, "王老师");
        assertTrue(Screens.texts(player).contains("王老师"));
        // The lesson's video URL must end with its vid and the ld definition.
        assertTrue(player.getVideoPlayer().getDownloadUrl(), player.getVideoPlayer().getDownloadUrl().endsWith("vid=v1011&definition=ld"));
        PDFView handout = fragment(player, HandOutFragment.class).getView().findViewById(R.id.id_pdf);
        Screens.settleUntil(() -> handout.getPageCount() == 2); // the handout is fetched after the lesson shows
        assertEquals(2, handout.getPageCount());

        // After 10.5 s of settled time, the store must hold a positive position for v1011 and a
        // watchvod study-log entry.
        Screens.settle(10500);
        assertTrue(item("playPositions", "vid", "v1011").get("lastposition").getAsInt() > 0);
        assertTrue(backend.list("studyLog").toString().contains("\"action\":\"watchvod\""));

        Screens.tapText(player, "老师");
        Screens.tapText(player, "王老师");
        TeacherDetailsActivity teacher = (TeacherDetailsActivity) Screens.next(2000);
        Screens.settleUntil(teacher, "讲得很清楚", "例题不错");
        // Counts the stored ratings for t1 by splitting the store's JSON text on the teacherid
        // pair: n matches give n + 1 pieces, for example 3 matches give 4 pieces and a count of 3.
        // The text always ends with a closing bracket, so split drops no trailing piece. The count
        // covers ratings added by other tests too.
        int ratings = backend.list("videoEvaluations").toString().split("\"teacherid\":\"t1\"").length - 1;
        assertTrue(Screens.texts(teacher).containsAll(List.of("讲得很清楚", "例题不错", "共" + ratings + "个评价")));
    }

    @Test
    public void lessonsOpenOnlyAsTheirPurchaseAgreementAndTrialAllow() throws Exception {
        MainActivity main = classTab();
        Screens.tapText(main, "会计核算的基本前提");  // bought, agreement 501 unsigned
        Activity player = Screens.next(3000);
        // Tapping a bought lesson whose agreement is unsigned shows a prompt. Its 确定 opens a
        // screen given courseid 101.
        Screens.tapText(player, "确定");
        assertEquals("101", Screens.next(1000).getIntent().getStringExtra("courseid"));

        // Emptying bought and adding a uuid makes user 1 look like a trial user without purchases.
        // The original array is kept so finally can restore it and drop the uuid.
        JsonArray bought = user().getAsJsonArray("bought");
        user().add("bought", new JsonArray());
        user().addProperty("uuid", "device-1");  // as a trial log-in
        try {
            fragment(main, ClassFragment.class).onRefresh();  // pulled down to refresh
            // After the refresh, the chapters are re-read with the changed user.
            Screens.settle(3000);
            Screens.tapText(main, "第一章 会计概述");
            Screens.settle(200);
            assertTrue(Screens.texts(main).toString(), Screens.texts(main).containsAll(List.of("免费试听", "购买")));
            Screens.tapText(main, "第二章 资产");
            Screens.settle(200);
            assertTrue(Screens.texts(main).containsAll(List.of("刷题解锁", "购买")));
            Screens.tapText(main, "货币资金");
            Screens.tapText(main, "去刷题解锁");  // the 温馨提示 dialog: unlocked by practising
            Screens.tapText(main, "应收及预付款项");
            Activity buy = Screens.next(1000);
            assertTrue(buy instanceof SelectServicesActivity);
            // The purchase screen opened from the locked lesson carries fromid 4.
            assertEquals(4, buy.getIntent().getIntExtra("fromid", 0));
            waitFor(buy, "第二章 章节课", 3000); // the lesson's chapter package
            assertTrue(Screens.texts(buy).containsAll(List.of("第二章 章节课", "￥30.00")));
            Screens.tapText(main, "第一章 会计概述");
            Screens.settle(200);
            Screens.tapText(main, "会计的概念与目标");  // free, but not for a trial user
            Screens.settleUntil(main, "去登录");
            Screens.tapText(main, "去登录");
            assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", Screens.next(1000).getClass().getName());
        } finally {
            user().add("bought", bought);
            user().remove("uuid");
        }
    }

    @Test
    public void ratingALessonOnLeavingIt() throws Exception {
        MainActivity main = classTab();
        // The no-network view must be hidden, which means the class tab loaded its data.
        assertFalse(main.findViewById(R.id.no_network_refresh).isShown());
        Screens.tapText(main, "会计的概念与目标");
        Activity player = Screens.next(3000);
        Screens.settle(1500);
        // Leaving the player asks for a rating. 去评价 opens VideoEvaluationActivity and finishes the
        // player.
        player.onBackPressed();
        Screens.tapText(player, "去评价");
        VideoEvaluationActivity rating = (VideoEvaluationActivity) Screens.next(1000);
        assertTrue(player.isFinishing());
        RatingBar stars = rating.findViewById(R.id.star1);
        assertEquals(5, stars.getRating(), 0);  // the score sent if the stars are left alone
        EditText comment = rating.findViewById(R.id.act_grade_edit);
        comment.setText("讲得很好");
        stars.setRating(3);
        // Setting 3 and then 0 leaves zero stars, and sending is then refused with a toast.
        stars.setRating(0);
        rating.findViewById(R.id.tv_send).performClick();
        assertEquals("请给一下小星星哦~", toast());
        stars.setRating(4);
        // A comment containing angle brackets is refused with an on-screen message. Its 确定 is
        // tapped before the acceptable text is sent.
        comment.setText("讲得很好<script>");
        rating.findViewById(R.id.tv_send).performClick();
        Screens.settleUntil(rating, "评价语不能包含特殊字符~");
        assertTrue(Screens.texts(rating).contains("评价语不能包含特殊字符~"));
        Screens.tapText(rating, "确定");
        comment.setText("讲得很好，谢谢老师");
        rating.findViewById(R.id.tv_send).performClick();
        Screens.settleUntil(rating, "发布成功，感谢评价~");
        assertEquals("发布成功，感谢评价~", toast());
        assertTrue(rating.isFinishing());
        JsonObject stored = item("videoEvaluations", "vid", "v1011");
        // The stored rating keeps the 4 stars set last, not the default 5, and it is tied to the
        // lesson's teacher t1.
        assertEquals(4, stored.get("xing").getAsInt());
        assertEquals("t1", stored.get("teacherid").getAsString());
    }

    @Test
    public void vipCourseIsCollectedListedAndUncollected() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(500);
        main.findViewById(R.id.VIPCourse).performClick();
        Activity vip = Screens.next(1000);
        waitFor(vip, "经济法基础VIP精讲班", 3000);
        assertTrue(Screens.texts(vip).containsAll(List.of("初级会计职称", "中级会计职称", "初级会计实务VIP精讲班")));
        Screens.tapText(vip, "经济法基础VIP精讲班");
        Activity course = Screens.next(1000);
        Screens.settleUntil(course, "经济法基础VIP精讲班", "880.00", "1180.00");
        assertTrue(Screens.texts(course).containsAll(List.of("经济法基础VIP精讲班", "880.00", "1180.00")));
        assertEquals(View.VISIBLE, course.findViewById(R.id.id_to_buy).getVisibility());  // not bought
        course.findViewById(R.id.id_down).performClick();
        // Downloading an unbought course shows a message on the course screen.
        assertTrue(Screens.texts(course).contains("该课程报名后才可下载~~"));

        course.findViewById(R.id.collection_cb).performClick();
        Screens.settleUntil(course, "收藏成功");
        assertEquals("收藏成功", toast());
        // Collecting creates a commodityCollects entry for user 1 with commodityId 302.
        assertEquals("302", item("commodityCollects", "commodityId", "302").get("commodityId").getAsString());
        // The collected-courses list is opened from the home screen's 我的 tab, which is still alive
        // behind the course screen. It lists the course under a hyphenated title.
        main.findViewById(R.id.collection_course_rl).performClick();
        Activity collected = Screens.next(1000);
        Screens.settleUntil(collected, "经济法基础-VIP精讲班");
        assertTrue(Screens.texts(collected).contains("经济法基础-VIP精讲班"));

        // Tapping the checkbox again removes the entry, so item() returns null.
        course.findViewById(R.id.collection_cb).performClick();
        Screens.settleUntil(course, "取消成功");
        assertEquals("取消成功", toast());
        assertEquals(null, item("commodityCollects", "commodityId", "302"));
    }

    @Test
    public void boughtVipCourseContinuesTheLastLessonOnceItsAgreementIsSigned() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(500);
        main.findViewById(R.id.VIPCourse).performClick();
        Activity vip = Screens.next(1000);
        waitFor(vip, "初级会计实务VIP精讲班", 3000);
        Screens.tapText(vip, "初级会计实务VIP精讲班");
        Activity course = Screens.next(1000);
        // The bought VIP course shows the last lesson studied and hides id_to_buy.
        Screens.settleUntil(course, "上次学到“会计核算的基本前提”");
        assertTrue(Screens.texts(course).contains("上次学到“会计核算的基本前提”"));
        assertEquals(View.GONE, course.findViewById(R.id.id_to_buy).getVisibility());

        course.findViewById(R.id.play_contiune_tv).performClick();
        Activity player = Screens.next(1000);
        // With agreement 501 unsigned, continuing opens the player with a 去签署 prompt that leads to
        // AgreementDetailsActivity.
        Screens.tapText(player, "去签署");
        assertTrue(Screens.next(1000) instanceof AgreementDetailsActivity);

        // Adding 501 lets the same continue button play v1012. remove(0) in finally assumes signed
        // was empty before this test, so 501 is its first element.
        user().getAsJsonArray("signed").add("501");
        try {
            course.findViewById(R.id.play_contiune_tv).performClick();
            player = Screens.next(1000);
            Screens.settleUntil(player, "会计核算的基本前提");
            assertTrue(Screens.texts(player).toString(), Screens.texts(player).contains("会计核算的基本前提"));
            assertTrue(((com.prisavan.exoplayer.BaseExoPlayActivity) player).getVideoPlayer().getDownloadUrl().contains("vid=v1012"));
        } finally {
            user().getAsJsonArray("signed").remove(0);
        }
        Screens.tapText(course, "老师");
        Screens.settle(300);
        // The course screen's 老师 tab lists 李老师, whose page shows that teacher's stored comment.
        Screens.tapText(course, "李老师");
        Activity teacher = Screens.next(1000);
        Screens.settleUntil(teacher, "李老师", "语速有点快");
        assertTrue(Screens.texts(teacher).containsAll(List.of("李老师", "语速有点快")));
    }

    @Test
    public void freeAuditionPlaysItsTermsVideos() throws Exception {
        MainActivity main = home();
        waitFor(main, "初级会计实务精讲（试听）", 3000);
        Screens.tapText(main, "初级会计实务精讲（试听）");
        Activity player = Screens.next(1000);
        // The free audition opens a player listing its videos 会计要素 and 会计等式.
        Screens.settleUntil(player, "会计要素", "会计等式");
        assertTrue(Screens.texts(player).containsAll(List.of("会计要素", "会计等式")));
        // the catalogue shows before the first video's code arrives
        Screens.settleUntil(() -> ((com.prisavan.exoplayer.BaseExoPlayActivity) player).getVideoPlayer().getDownloadUrl().contains("vid=fv1"));
        assertTrue(((com.prisavan.exoplayer.BaseExoPlayActivity) player).getVideoPlayer().getDownloadUrl().contains("vid=fv1"));
    }

    @Test
    public void trialUserIsAskedToLogInForAFreeAudition() throws Exception {
        Screens.launch();  // 直接试用 on the log-in choice, after its consent
        Screens.next(8000).findViewById(R.id.id_jump).performClick();
        Activity choice = Screens.next(2000);
        Screens.settle(300);
        Screens.tapText(choice, "同意并使用");
        // have_try is the trial log-in, and it ends on MainActivity.
        choice.findViewById(R.id.have_try).performClick();
        MainActivity main = (MainActivity) Screens.last(8000);
        waitFor(main, "初级会计实务精讲（试听）", 3000);
        Screens.tapText(main, "初级会计实务精讲（试听）");
        // For a trial user, tapping the audition starts no screen. Only the log-in dialog appears.
        assertEquals(null, Screens.next(500));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate));  // TryLoginDialog
    }
}
