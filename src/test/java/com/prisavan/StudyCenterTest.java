/*
 * Exercises the study centre for the seeded user 1: wrong and collected questions, and the
 * learning report. Before any test runs, four graded answers and one collected question are
 * written into the backend store. The same server is handed to PracticeTest, whose home() and
 * open() helpers these tests reuse to reach the home screen and its modules. Anything a test
 * changes (a purchase's end time, App.loggedFlag) is restored in finally, because every test in
 * the class shares the one store.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.DetailsOfTheReportActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.WrongOrCollectUnitListActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.BackendServer;

/** Wrong and collected questions and the learning report, after some answered papers (kept in the store). */
@RunWith(RobolectricTestRunner.class)
public class StudyCenterTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
        // PracticeTest.home() and PracticeTest.open() are called below with PracticeTest's static
        // backend field set to this class's server.
        PracticeTest.backend = backend;
        // graded answers: 5001 and 5003 right, 5002 and 5005 wrong; 5001 collected
        backend.store.add("userAnswers", JsonParser.parseString("["
                + "{uid:'1',courseId:'101',qid:'5001',unitid:'1011',kpid:'10111',isright:'1'},"
                + "{uid:'1',courseId:'101',qid:'5002',unitid:'1011',kpid:'10111',isright:'2'},"
                + "{uid:'1',courseId:'101',qid:'5003',unitid:'1011',kpid:'10112',isright:'1'},"
                + "{uid:'1',courseId:'101',qid:'5005',unitid:'1012',kpid:'10121',isright:'2'}]"));
        backend.store.add("collects", JsonParser.parseString("[{uid:'1',courseId:'101',qid:'5001'}]"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static BaseActivity myTab() throws Exception {
        // Opens the home screen through PracticeTest and switches to its 我的 tab, where the
        // study-centre entries are.
        BaseActivity home = PracticeTest.home();
        Screens.tapText(home, "我的");
        Screens.settle(500);
        return home;
    }

    @Test
    public void wrongAndCollectedQuestionsArePractisedByUnit() throws Exception {
        BaseActivity home = myTab();
        home.findViewById(R.id.mistitled_collection_tv).performClick();
        Activity tabs = Screens.next(3000);
        assertTrue(tabs instanceof WrongTopicsAndCollectionActivity);
        Screens.settleUntil(tabs, "初级会计实务", "2", "经济法基础");
        // The "2" shown beside 初级会计实务 equals the number of seeded answers with isright '2' (5002
        // and 5005).
        assertTrue(Screens.texts(tabs).toString(), Screens.texts(tabs).containsAll(Arrays.asList("初级会计实务", "2", "经济法基础")));
        Screens.tapText(tabs, "初级会计实务");
        Activity units = Screens.next(3000);
        assertTrue(String.valueOf(units), units instanceof WrongOrCollectUnitListActivity);
        Screens.settleUntil(units, "第一章 会计概述", "共1题", "第二章 会计科目和借贷记账法");
        assertTrue(Screens.texts(units).containsAll(Arrays.asList("第一章 会计概述", "共1题", "第二章 会计科目和借贷记账法")));
        Screens.tapText(units, "第一章 会计概述");
        QuestionAct wrong = (QuestionAct) Screens.next(3000);
        // Chapter one yields only 5002. Of the three answers in unit 1011, 5001 and 5003 were
        // answered right.
        assertEquals("5002", wrong.paper.getQuestionList().get(0).getQid());
        assertEquals(1, wrong.paper.getQuestionList().size());

        Screens.tapText(units, "第二章 会计科目和借贷记账法"); // a paid unit, the agreement unsigned: 10003
        Screens.tapText(units, "去签署");
        assertTrue(Screens.next(3000) instanceof AgreementDetailsActivity);
        // The test moves user 1's first purchase into the past. The finally block sets a
        // far-future end time again, so later tests still see a valid purchase.
        JsonObject bought = backend.find("users", "uid", "1").getAsJsonArray("bought").get(0).getAsJsonObject();
        bought.addProperty("endTime", "2020-01-01 00:00:00"); // expired: 10004
        try {
            Screens.tapText(units, "第二章 会计科目和借贷记账法");
            Screens.settleUntil(units, "尚未开通");
            assertTrue(Screens.texts(units).contains("尚未开通"));
            Screens.tapText(units, "升级题库");
            assertTrue(Screens.next(3000) instanceof SelectServicesActivity);
        } finally {
            bought.addProperty("endTime", "2099-12-31 23:59:59");
        }

        Screens.tapText(home, "首页");
        Screens.settle(1500);
        // Back on the home tab, the collection module lists the course with a count of 1, the
        // single collect seeded for 5001.
        Activity collected = PracticeTest.open(home, "收藏练习"); // the 收藏练习 module opens the collection tab
        Screens.settleUntil(collected, "初级会计实务", "1");
        assertTrue(Screens.texts(collected).containsAll(Arrays.asList("初级会计实务", "1")));
        Screens.tapText(collected, "初级会计实务");
        units = Screens.next(3000);
        Screens.tapText(units, "第一章 会计概述");
        QuestionAct collection = (QuestionAct) Screens.next(3000);
        // The collection practice holds exactly the collected question 5001 and carries learnType
        // "12".
        assertEquals("5001", collection.paper.getQuestionList().get(0).getQid());
        assertEquals("12", collection.learnType);
    }

    @Test
    public void theLearningReportShowsMasteryByKnowledgePointAndAWeakPointIsPractised() throws Exception {
        BaseActivity home = myTab();
        home.findViewById(R.id.learing_report_tv).performClick();
        Activity reports = Screens.next(3000);
        Screens.tapText(reports, "初级会计实务");
        Activity report = Screens.next(3000);
        assertTrue(report instanceof DetailsOfTheReportActivity);
        Screens.settleUntil(report, "未掌握(1)", "薄弱(2)", "已掌握(1)");
        assertTrue(Screens.texts(report).toString(), Screens.texts(report).containsAll(Arrays.asList(
                "未掌握(1)", "薄弱(2)", "已掌握(1)", "25%", "50%", "50", "4")));
        // weak_ll opens the weak knowledge points. Tapping the chapter and then the point starts a
        // practice scoped to unit 1011 with learnType "31".
        report.findViewById(R.id.weak_ll).performClick();
        Screens.tapText(report, "第一章 会计概述");
        Screens.tapText(report, "会计职能与会计要素");
        QuestionAct practice = (QuestionAct) Screens.next(3000);
        assertEquals("31", practice.learnType);
        assertEquals("1011", practice.unitId);
    }

    @Test
    public void trialUsersAreAskedToLogInForTheStudyCenterAndForCollectingQuestions() throws Exception {
        BaseActivity home = PracticeTest.home();
        // App.loggedFlag is static and shared by every test, so finally resets it even when
        // trialUser fails.
        App.loggedFlag = true; // as the trial log-in (直接试用) leaves it
        try {
            trialUser(home);
        } finally {
            App.loggedFlag = false;
        }
    }

    private void trialUser(BaseActivity home) throws Exception {
        Activity papers = PracticeTest.open(home, "高频题库");
        Screens.tapText(papers, "高频易错卷");
        QuestionAct paper = (QuestionAct) Screens.next(3000);
        Screens.settle(800);
        paper.findViewById(R.id.title_collect_btn).performClick();
        paper.findViewById(R.id.id_error_correction).performClick();
        // The latest dialog's evaluate_evaluate button leads from the paper to the log-in choice.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate).performClick();
        assertTrue(Screens.next(3000) instanceof ChooseLoginModeActivity);
        // collects still holds only the one seeded entry, so the trial user's tap on
        // title_collect_btn stored nothing.
        assertEquals(1, ((JsonArray) backend.store.get("collects")).size());
        Screens.settle(1500); // the log-in choice goes on to the SMS log-in
        // Clearing the started activities drops the SMS log-in that opened meanwhile, so it is not
        // taken for the screen the next taps open.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Screens.tapText(home, "我的");
        Screens.settle(500);
        home.findViewById(R.id.learing_report_tv).performClick();
        // Both study-centre entries are tapped, but only the latest dialog is answered.
        home.findViewById(R.id.mistitled_collection_tv).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate).performClick(); // TryLoginDialog's log-in
        Activity login = Screens.next(3000);
        assertTrue(login instanceof ChooseLoginModeActivity);
        assertTrue(login.getIntent().getBooleanExtra("isTryUser", false));
    }
}
