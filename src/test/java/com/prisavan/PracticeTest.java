/*
 * Runs the practice modules end to end through the UI, against one BackendServer started once for
 * the class; each test logs the same user in through home(). Helpers open a module from its home
 * icon, tick an option on one QuestionAct page, and read the backend's stored papers, users and
 * record counts. This lets a test check both what the screens show and what was saved. Edits to a
 * bought entry's end time, a unit's title or free flag, or a pre-exam setting are undone in
 * finally blocks.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Practising questions: the lists of each practice type, a paper answered, handed in and graded, the report. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Logs the same user in for every test and waits a second, so the home page's requests have
     * answered before any tap.
     */
    static BaseActivity home() throws Exception {
        BaseActivity home = (BaseActivity) Screens.login(backend, "13800000001");
        Screens.settle(1000);
        return home;
    }

    /** Taps the practice module's icon on the home page. */
    static Activity open(BaseActivity home, String module) throws Exception {
        // The new screen is taken with Screens.next and given 800 ms for its first replies; if
        // nothing opened, null is returned as is.
        Screens.tapText(home, module);
        Activity screen = Screens.next(3000);
        Screens.settle(800);
        return screen;
    }

    /**
     * option 0 to 3 picks id_check_a to id_check_d, and any other value throws
     * ArrayIndexOutOfBoundsException. The fragment at page must already have a view, which is why
     * the tests move the pager to page 2 before choosing there. Each choice is given 600 ms to
     * take effect.
     */
    static void choose(QuestionAct paper, int page, int option) throws Exception {
        View page1 = paper.fragments.get(page).getView();
        page1.findViewById(new int[]{R.id.id_check_a, R.id.id_check_b, R.id.id_check_c, R.id.id_check_d}[option]).performClick();
        Screens.settle(600);
    }

    /**
     * Searches the store's papers for a string match on paperid and returns the store's own
     * object, so addProperty on it changes what the backend serves; returns null when none
     * matches.
     */
    static JsonObject paper(String paperId) {
        for (JsonElement e : backend.store.getAsJsonArray("papers")) {
            if (e.getAsJsonObject().get("paperid").getAsString().equals(paperId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void knowledgePointPracticeIsAnsweredHandedInAndGraded() throws Exception {
        BaseActivity home = home();
        Activity units = open(home, "考点练习");
        assertTrue(units instanceof ExaminationPointExercisesActivity);
        // Before any answer, the list shows 0 of 4 questions done.
        assertTrue(Screens.texts(units).contains("已做 0/4 题  正确率 0%"));
        Screens.tapText(units, "第一章 会计概述");
        Screens.settleUntil(units, "会计等式");
        assertTrue(Screens.texts(units).contains("会计等式"));

        ((Spinner) units.findViewById(R.id.id_spinner)).setSelection(1); // 模拟考试
        Screens.tapText(units, "练习");
        QuestionAct paper = (QuestionAct) Screens.next(3000);
        Screens.settle(1000);
        // The paper holds four questions, answered below as a single choice, a multiple choice, a
        // true-or-false and a written answer.
        assertEquals(4, paper.paper.getQuestionList().size());
        assertTrue(String.join("", Screens.texts(paper)).contains("下列各项中，属于会计基本职能的是"));
        choose(paper, 0, 0); // right, then on to the next
        choose(paper, 1, 0); // of three right options only one: wrong
        // Page 2 is shown first so its fragment exists before choose reads its view.
        paper.viewPager.setCurrentItem(2);
        Screens.settle(600);
        choose(paper, 2, 0); // 正确: right
        ((EditText) paper.fragments.get(3).getView().findViewById(R.id.id_subjective_questions_answer)).setText("反映经营成果");
        // Grading counts two right, one wrong and the written answer as not gradable; 2 right of 4
        // gives the 50% shown.
        paper.findViewById(R.id.id_commit_answer).performClick();

        Activity report = Screens.next(3000);
        assertTrue(report instanceof ReportActNew);
        Screens.settleUntil(report, "做对(2)", "做错(1)", "不支持判分(1)");
        java.util.List<String> texts = Screens.texts(report);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("正确率", "50%", "做对(2)", "做错(1)", "不支持判分(1)")));
        JsonObject stored = paper(paper.paper.getPaperid());
        // Hand-in stores the paper with state 1, and each answer under its question id in answers.
        assertEquals("1", stored.get("state").getAsString());
        assertEquals("50021", stored.getAsJsonObject("answers").get("5002").getAsString());

        // The reopened unit list keeps the last chapter as its title and now reads 4 of 4 at 50%.
        Screens.tapText(report, "继续练习");
        assertTrue(Screens.next(3000) instanceof QuestionAct);
        Activity again = open(home, "考点练习");
        assertEquals("第一章 会计概述", ((android.widget.TextView) again.findViewById(R.id.id_title)).getText().toString());
        assertTrue(Screens.texts(again).contains("已做 4/4 题  正确率 50%"));

        Activity smart = open(home, "智能刷题"); // smart practice: what isn't mastered yet comes first
        Screens.tapText(smart, "第一章 会计概述");
        Screens.tapText(smart, "会计职能与会计要素");
        QuestionAct smartPaper = (QuestionAct) Screens.next(3000);
        // The smart paper is expected to start with question 5002, whose stored answer was checked
        // above.
        assertEquals("5002", smartPaper.paper.getQuestionList().get(0).getQid());
    }

    /**
     * Formats the date that many days before now as yyyy-MM-dd in the default time zone, matching
     * the daily list's labels; days * 86400000L is computed in long, so large counts cannot
     * overflow int.
     */
    static String daysAgo(int days) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
    }

    /**
     * Returns user 1's live record, so edits to it change what the backend answers at once.
     */
    static JsonObject user() {
        return backend.find("users", "uid", "1");
    }

    @Test
    public void paidPapersAskForTheAgreementOrTheUpgradeAndThePaperForPurchase() throws Exception {
        BaseActivity home = home();
        Activity units = open(home, "考点练习");
        Screens.tapText(units, "第二章 会计科目和借贷记账法");
        Screens.tapText(units, "借贷记账法");
        // Unit 借贷记账法 is gated by the unsigned agreement, whose prompt offers 立即签署.
        Screens.settleUntil(units, "您还未签署相关协议，\n请签署后再来学习。");
        assertTrue(Screens.texts(units).contains("您还未签署相关协议，\n请签署后再来学习。")); // course 101 unsigned: 10003
        Screens.tapText(units, "立即签署");
        assertTrue(Screens.next(3000) instanceof AgreementDetailsActivity);

        Activity daily = open(home, "每日一练");
        Screens.tapText(daily, daysAgo(1)); // yesterday's paper is paid
        // The daily paper hits the same agreement gate.
        Screens.settleUntil(daily, "立即签署");
        assertTrue(Screens.texts(daily).contains("立即签署"));

        // The first bought entry is edited in place, and the finally block sets it back to
        // 2099-12-31 23:59:59 so later tests keep access.
        JsonObject bought = user().getAsJsonArray("bought").get(0).getAsJsonObject();
        bought.addProperty("endTime", "2020-01-01 00:00:00"); // the question bank has expired: 10004
        try {
            home.findViewById(R.id.open_guess_wrong).performClick(); // the home page's 开始练习 (targeted practice)
            Screens.settleUntil(home, "尚未开通");
            assertTrue(Screens.texts(home).contains("尚未开通"));
            Screens.tapText(home, "升级题库");
            assertTrue(Screens.next(3000) instanceof SelectServicesActivity);
        } finally {
            bought.addProperty("endTime", "2099-12-31 23:59:59");
        }

        Activity closed = open(home, "闭关密卷"); // 闭关密卷: always to be bought
        Screens.tapText(closed, "秘密通关卷轴");
        Screens.tapText(closed, "购买"); // the closed papers' package to order
        Activity order = Screens.next(3000);
        assertTrue(Screens.texts(order).containsAll(java.util.Arrays.asList("《初级会计实务》闭关密卷", "￥49.00")));
        // Paying places an order for commodity 4006 on the backend, while id_buy on the closed
        // list opens the order confirmation instead.
        order.findViewById(R.id.id_pay).performClick();
        assertTrue(Screens.next(3000) instanceof com.prisavan.activities.SafePaymentActivity);
        assertTrue(backend.list("orders").toString().contains("\"CommodityId\":\"4006\""));
        closed.findViewById(R.id.id_buy).performClick();
        assertTrue(Screens.next(3000) instanceof ConfirmationOrdersActivity);
    }

    @Test
    public void dailyPracticeIsAnsweredThenShowsItsReport() throws Exception {
        BaseActivity home = home();
        Activity daily = open(home, "每日一练");
        // Today and the two days before are listed, with at least one still 未练习.
        assertTrue(Screens.texts(daily).containsAll(java.util.Arrays.asList(daysAgo(0),
                daysAgo(1), daysAgo(2), "未练习")));
        ((Spinner) daily.findViewById(R.id.id_spinner)).setSelection(1);
        Screens.tapText(daily, daysAgo(0));
        QuestionAct paper = (QuestionAct) Screens.next(3000);
        Screens.settle(1000);
        choose(paper, 0, 0);
        choose(paper, 1, 0);
        JsonArray papers = backend.store.getAsJsonArray("papers");
        JsonElement stored = papers.remove(papers.size() - 1); // the server has lost the paper: the hand-in fails
        paper.findViewById(R.id.id_commit_answer).performClick(); // its answer's save fails too, in either order
        Screens.settleUntil(() -> org.robolectric.shadows.ShadowToast.showedCustomToast("试卷提交失败！请重新提交！", android.R.id.message));
        assertTrue(org.robolectric.shadows.ShadowToast.showedCustomToast("试卷提交失败！请重新提交！", android.R.id.message));
        // The paper goes back at the end it was taken from, so the second hand-in finds it.
        papers.add(stored);
        choose(paper, 1, 0); // its answer wasn't saved either: answered again
        paper.findViewById(R.id.id_commit_answer).performClick();
        Activity report = Screens.next(3000);
        // With both questions right, the report shows 100% and its wrong-answer tab is empty.
        Screens.settleUntil(report, "100%", "继续努力，越努力越幸运哦~");
        assertTrue(Screens.texts(report).containsAll(java.util.Arrays.asList("100%", "继续努力，越努力越幸运哦~")));
        Screens.tapText(report, "错题解析");
        assertTrue(Screens.texts(report).contains("该试卷没有错题"));

        // Reopened, the daily list marks today 已练习, and tapping today opens the report instead of
        // the paper.
        daily = open(home, "每日一练");
        assertTrue(Screens.texts(daily).contains("已练习"));
        Screens.tapText(daily, daysAgo(0));
        report = Screens.next(3000);
        assertTrue(report instanceof ReportActNew);
        Screens.settleUntil(report, "做对(2)");
        assertTrue(Screens.texts(report).contains("做对(2)"));
    }

    @Test
    public void pastPapersAreLeftAndTakenUpAgainAndTheOtherListsOpenTheirPapers() throws Exception {
        BaseActivity home = home();
        Activity past = open(home, "历年真题");
        // The row right after the 历年真题 heading must be the 2023 paper, so the newest year comes
        // first.
        assertEquals("2023年初级会计实务真题", Screens.texts(past).get(Screens.texts(past).indexOf("历年真题") + 1));
        Screens.tapText(past, "2023年初级会计实务真题");
        QuestionAct paper = (QuestionAct) Screens.next(3000);
        Screens.settleUntil(paper, "交卷");
        assertTrue(Screens.texts(paper).contains("交卷"));
        choose(paper, 0, 1); // a wrong single choice and the third question answered, then leaving the paper
        paper.viewPager.setCurrentItem(2);
        Screens.settle(600);
        choose(paper, 2, 0);
        // Leaving by back saves the paper as unfinished, with state 2 in the store.
        paper.onBackPressed();
        Screens.settle(800);
        assertEquals("2", paper(paper.paper.getPaperid()).get("state").getAsString());
        // Pause and resume are called on the instrumentation directly, since the list never left
        // the screen.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(past);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(past); // the list reloads
        android.widget.ListView rows = past.findViewById(R.id.topic_past_years_lv);
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() - 1); // resized before the reply

        Screens.tapText(past, "2023年初级会计实务真题");
        Screens.tapText(past, "确定"); // 是否导入最近一次的学习记录？
        QuestionAct resumed = (QuestionAct) Screens.next(3000);
        // The resumed paper restores the first answer and lastqid 2, the index of the third
        // question counted from 0.
        assertEquals("50012", resumed.paper.getQuestionList().get(0).getUseranswer());
        assertEquals(2, resumed.paper.getLastqid());
        // taken up on the third question: the first one's answer is saved again at once, with its kept time
        JsonObject stored = paper(paper.paper.getPaperid());
        // Polls for up to five seconds, 100 ms at a time, re-reading the live stored lastqid until
        // it drops to 0; if it never does, the assertion after the loop fails.
        for (long end = System.currentTimeMillis() + 5000; stored.get("lastqid").getAsInt() != 0 && System.currentTimeMillis() < end; ) {
            Screens.settle(100);
        }
        assertEquals(0, stored.get("lastqid").getAsInt());
        assertEquals("50012", resumed.paper.getQuestionList().get(0).getUseranswer());

        // Each pair is a home icon and a paper on its list, and either paper must open a
        // QuestionAct.
        for (String[] list : new String[][]{{"模拟测试", "模拟测试（一）"}, {"高频题库", "高频考点卷（一）"}}) {
            Activity papers = open(home, list[0]);
            Screens.tapText(papers, list[1]);
            assertTrue(Screens.next(3000) instanceof QuestionAct);
        }
        Screens.tapText(home, "初级会计实务冲刺卷二"); // the home page's hot papers
        assertTrue(Screens.next(3000) instanceof QuestionAct);

        JsonObject second = backend.find("units", "unitid", "1014");
        // Unit 1014's title is changed in the store; each replacement must appear after the 2023
        // paper, and the finally block restores the 2022 title.
        for (String title : new String[]{"真题卷", "二〇二二年真题"}) { // short, or its year not in digits: kept unsorted
            second.addProperty("title", title);
            try {
                Activity list = open(home, "历年真题");
                Screens.settleUntil(list, title);
                java.util.List<String> texts = Screens.texts(list);
                assertTrue(title + texts, texts.contains(title) && texts.indexOf("2023年初级会计实务真题") < texts.indexOf(title));
            } finally {
                second.addProperty("title", "2022年初级会计实务真题");
            }
        }
    }

    /**
     * Reads the latest toast's message text; it throws NullPointerException if no toast has been
     * shown.
     */
    static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return ((android.widget.TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Counts the entries of a store array whose field, read as a string, equals value; an entry
     * without the field throws NullPointerException.
     */
    static int count(String key, String field, String value) {
        int n = 0;
        for (JsonElement e : backend.store.getAsJsonArray(key)) {
            n += e.getAsJsonObject().get(field).getAsString().equals(value) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void preExamPapersAreBoughtOrRemindedOfAndOpenOnceBought() throws Exception {
        BaseActivity home = home();
        Activity preexam = open(home, "考前押题");
        Screens.settleUntil(preexam, "考前押题卷（一）", "需购买");
        assertTrue(Screens.texts(preexam).toString(), Screens.texts(preexam).containsAll(java.util.Arrays.asList("考前押题在考前20天推出~", "考前押题卷（一）", "需购买")));
        assertEquals(View.VISIBLE, preexam.findViewById(R.id.banner_fl).getVisibility()); // the yatiBanner ad
        Screens.tapText(preexam, "考前押题卷（二）");
        // An unbought paper shows a purchase prompt instead of opening.
        assertTrue(Screens.texts(preexam).contains("该试卷需要购买才能做\n题，请先购买"));
        Screens.tapText(preexam, "购买"); // the module's package to order
        Activity order = Screens.next(3000);
        assertTrue(order instanceof ConfirmationOrdersActivity);
        // The confirmation screen receives commodity 3001 through its serializable commodityData
        // extra.
        assertEquals("3001", ((com.prisavan.bean.CommodityData) order.getIntent().getSerializableExtra("commodityData")).getId());

        JsonObject sample = backend.find("units", "unitid", "1022");
        sample.addProperty("free", 1); // an unbought paper, then a free one: each row acts on its own
        try {
            preexam = open(home, "考前押题");
            Screens.settleUntil(preexam, "考前押题卷（二）");
            // Only one row keeps 需购买 once unit 1022 is free.
            assertEquals(1, java.util.Collections.frequency(Screens.texts(preexam), "需购买"));
            Screens.tapText(preexam, "考前押题卷（一）");
            assertTrue(Screens.texts(preexam).contains("该试卷需要购买才能做\n题，请先购买"));
            // 取消 closes the prompt so the free paper can be tapped next.
            Screens.tapText(preexam, "取消");
            Screens.tapText(preexam, "考前押题卷（二）");
            assertTrue(Screens.next(3000) instanceof QuestionAct);
        } finally {
            sample.addProperty("free", 0);
        }

        JsonObject setting = backend.find("yatiSettings", "courseId", "101");
        setting.addProperty("open", false); // not out yet: the days-left dialog offers a reminder
        try {
            preexam = open(home, "考前押题");
            preexam.findViewById(R.id.id_buy).performClick();
            // text_tips reads 预约提醒 and is itself the button that books the reminder.
            android.widget.TextView remind = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.text_tips);
            assertEquals("预约提醒", remind.getText().toString());
            remind.performClick();
            Screens.settleUntil(preexam, "预约提醒成功!");
            assertEquals("预约提醒成功!", toast());
            // Exactly one reminder is stored, under end time id 9101.
            assertEquals(1, count("yatiReminders", "endTimeId", "9101"));
        } finally {
            setting.addProperty("open", true);
        }

        JsonArray bought = user().getAsJsonArray("bought");
        // A yati purchase ending 2099-12-31 and signed agreement 501 together open the papers, and
        // the list shows that end date as its validity; the finally block takes both out again.
        bought.add(new Gson().fromJson("{\"courseId\":\"101\",\"module\":\"yati\",\"endTime\":\"2099-12-31 23:59:59\"}", JsonObject.class));
        user().getAsJsonArray("signed").add("501");
        try {
            preexam = open(home, "考前押题");
            assertTrue(Screens.texts(preexam).contains("(有效期至：2099-12-31)"));
            Screens.tapText(preexam, "考前押题卷（一）");
            assertTrue(Screens.next(3000) instanceof QuestionAct);
        } finally {
            bought.remove(bought.size() - 1);
            user().getAsJsonArray("signed").remove(0);
        }
    }

    @Test
    public void aQuestionIsCollectedAndCorrectedTheTimePollsAndTheStudyLogRunAndTheTimedPaperHandsInItself() throws Exception {
        BaseActivity home = home();
        Activity papers = open(home, "高频题库");
        Screens.tapText(papers, "高频易错卷");
        QuestionAct paper = (QuestionAct) Screens.next(3000);
        // start marks the paper's opening, so the wait below reaches about 12 s from it.
        long start = System.currentTimeMillis();
        Screens.settle(1000);
        paper.findViewById(R.id.title_collect_btn).performClick();
        Screens.settleUntil(paper, "收藏成功");
        assertEquals("收藏成功", toast());
        // One collect record for question 5002 is stored.
        assertEquals(1, count("collects", "qid", "5002"));

        paper.findViewById(R.id.id_error_correction).performClick();
        android.app.Dialog correction = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        correction.findViewById(R.id.id_check_three).performClick(); // 答案错误
        correction.findViewById(R.id.id_check_six).performClick(); // 参考答案
        ((EditText) correction.findViewById(R.id.id_subjective_questions_answer)).setText("答案应为A、B、C");
        correction.findViewById(R.id.id_commit).performClick();
        Screens.settleUntil(paper, "已成功提交纠错内容");
        assertEquals("已成功提交纠错内容", toast());
        // The correction is stored with range 参考答案, the second box ticked.
        assertEquals(1, count("corrections", "range", "参考答案"));

        // Math.max keeps the wait at zero when 12 s have already passed.
        Screens.settle(Math.max(0, 12000 - (System.currentTimeMillis() - start))); // StudyLogger reports every 10 s
        assertTrue(count("studyLog", "action", "shuati") > 0);

        // remainderReminder is private, so it is read by reflection to drive the time poll
        // directly.
        java.lang.reflect.Field field = QuestionAct.class.getDeclaredField("remainderReminder");
        field.setAccessible(true);
        com.prisavan.utils.RemainderReminder reminder = (com.prisavan.utils.RemainderReminder) field.get(paper);
        user().addProperty("uuid", "device-1"); // as a trial log-in leaves its user
        try {
            reminder.setRemainder(60); // the 30-second poll: a trial user's time is up
            Screens.settleUntil(paper, "去登录");
            assertTrue(Screens.texts(paper).contains("去登录"));
        } finally {
            user().remove("uuid");
        }
        JsonObject bought = user().getAsJsonArray("bought").get(0).getAsJsonObject();
        // With the bank ended, the same poll shows the upgrade message; the finally block restores
        // the end date.
        bought.addProperty("endTime", "2020-01-01 00:00:00");
        try {
            reminder.setRemainder(60); // without the question bank the free time is up
            Screens.settleUntil(paper, "免费练习时间已用完，升级题库后可继续练习");
            assertTrue(Screens.texts(paper).contains("免费练习时间已用完，升级题库后可继续练习"));
        } finally {
            bought.addProperty("endTime", "2099-12-31 23:59:59");
        }

        paper.onBackPressed();
        Screens.settle(800);
        // 7200 s is written to the stored paper after leaving it, so taking the paper up again
        // starts with no time left.
        paper(paper.paper.getPaperid()).addProperty("wastetime", 7200); // the two hours are used up
        Screens.tapText(papers, "高频易错卷");
        // 确定 accepts taking up the last record; the paper then hands itself in and opens its
        // report, and the store shows state 1.
        Screens.tapText(papers, "确定");
        assertTrue(Screens.next(3000) instanceof QuestionAct);
        Screens.settle(1500);
        assertTrue(Screens.next(3000) instanceof ReportActNew);
        assertEquals("1", paper(paper.paper.getPaperid()).get("state").getAsString());
        Activity again = Screens.next(3000); // the clock stops: the paper is handed in once, one report opens
        assertNull("opened after the report", again);
    }
}
