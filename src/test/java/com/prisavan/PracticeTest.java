package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.bean.Account;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.utils.PracticeNavigator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    static BaseActivity home() throws Exception {
        App.saveAccount(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{\"uid\":\"1\",\"sessionid\":\"s-seed-1\",\"username\":\"13800000001\"}", Account.class));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("login_state", true).putString("App_category", "{\"categoryId\":1189,\"courseList\":"
                + "[{\"id\":\"101\",\"title\":\"初级会计实务\"},{\"id\":\"102\",\"title\":\"经济法基础\"}]}").commit();
        Screens.launch();
        Screens.next(8000).findViewById(R.id.id_jump).performClick();
        return (BaseActivity) Screens.next(3000);
    }

    /** Opens the practice type as its module icon on the home page does. */
    static Activity open(BaseActivity home, int type) throws Exception {
        new PracticeNavigator(type, "", home).launchActivity();
        Activity screen = Screens.next(3000);
        Screens.settle(800);
        return screen;
    }

    static void choose(QuestionAct paper, int page, int option) throws Exception {
        View page1 = paper.fragments.get(page).getView();
        page1.findViewById(new int[]{R.id.id_check_a, R.id.id_check_b, R.id.id_check_c, R.id.id_check_d}[option]).performClick();
        Screens.settle(600);
    }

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
        Activity units = open(home, 17);
        assertTrue(units instanceof ExaminationPointExercisesActivity);
        assertTrue(Screens.texts(units).contains("已做 0/4 题  正确率 0%"));
        Screens.tapText(units, "第一章 会计概述");
        Screens.settle(800);
        assertTrue(Screens.texts(units).contains("会计等式"));

        ((Spinner) units.findViewById(R.id.id_spinner)).setSelection(1); // 模拟考试
        Screens.tapText(units, "练习");
        QuestionAct paper = (QuestionAct) Screens.next(3000);
        Screens.settle(1000);
        assertEquals(4, paper.paper.getQuestionList().size());
        assertTrue(String.join("", Screens.texts(paper)).contains("下列各项中，属于会计基本职能的是"));
        choose(paper, 0, 0); // right, then on to the next
        choose(paper, 1, 0); // of three right options only one: wrong
        paper.viewPager.setCurrentItem(2);
        Screens.settle(600);
        choose(paper, 2, 0); // 正确: right
        ((EditText) paper.fragments.get(3).getView().findViewById(R.id.id_subjective_questions_answer)).setText("反映经营成果");
        paper.findViewById(R.id.id_commit_answer).performClick();

        Activity report = Screens.next(3000);
        assertTrue(report instanceof ReportActNew);
        Screens.settle(800);
        java.util.List<String> texts = Screens.texts(report);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("正确率", "50%", "做对(2)", "做错(1)", "不支持判分(1)")));
        JsonObject stored = paper(paper.paper.getPaperid());
        assertEquals("1", stored.get("state").getAsString());
        assertEquals("50021", stored.getAsJsonObject("answers").get("5002").getAsString());

        Screens.tapText(report, "继续练习");
        assertTrue(Screens.next(3000) instanceof QuestionAct);
        Activity again = open(home, 17);
        assertEquals("第一章 会计概述", ((android.widget.TextView) again.findViewById(R.id.id_title)).getText().toString());
        assertTrue(Screens.texts(again).contains("已做 4/4 题  正确率 50%"));
    }
}
