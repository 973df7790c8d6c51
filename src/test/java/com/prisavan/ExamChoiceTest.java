/*
 * Drives choosing an exam and subjects through the UI under Robolectric, against one BackendServer
 * started once for the class and stopped after it. The first test logs a new user in, picks an
 * exam and two subjects, and follows the choice into the home title, the saved App_category
 * preference and the user's courses on the backend. The second test changes subjects from the home
 * title's popup. saved() and backend.find read back the results after each save.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.HomeSelectCourse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Choosing the exam and subjects, after a log-in and from the course switcher. */
@RunWith(RobolectricTestRunner.class)
public class ExamChoiceTest {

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
     * Parses the App_category preference with Gson and renders it as categoryId:courseIds, such as
     * 1189:202,201; with nothing saved Gson returns null and the call throws NullPointerException.
     */
    static String saved() {
        HomeSelectCourse saved = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("App_category", null), HomeSelectCourse.class);
        return saved.getCategoryId() + ":" + saved.getCourseIds();
    }

    @Test
    public void aNewUserChoosesTheExamAndSubjectsAndGoesHome() throws Exception {
        Activity exams = Screens.login(backend, "13900000009");
        assertTrue(exams instanceof SelectExaminActivity);
        Screens.settleUntil(exams, "初级会计职称", "中级会计职称", "会计职称");
        assertEquals("[初级会计职称, 中级会计职称, 会计职称]", Screens.texts(exams).toString());
        Screens.tapText(exams, "中级会计职称");
        Activity subjects = Screens.next(3000);
        Screens.settleUntil(subjects, "中级会计实务", "财务管理");
        assertTrue(String.join("|", Screens.texts(subjects)).contains("中级会计实务|财务管理"));
        assertFalse(Screens.texts(subjects).contains("初级会计实务"));
        // Confirming with nothing ticked shows 至少选择一项 and opens no screen, which next(500)
        // returning null confirms.
        subjects.findViewById(R.id.select_ok_tv).performClick();
        Screens.settle(300);
        assertTrue(Screens.texts(subjects).contains("至少选择一项"));
        assertNull(Screens.next(500));
        ShadowDialog.getLatestDialog().dismiss();
        // 财务管理 is tapped before 中级会计实务, matching the home title 财务管理 and the saved order 202
        // before 201.
        Screens.tapText(subjects, "财务管理");
        Screens.tapText(subjects, "中级会计实务");
        subjects.findViewById(R.id.select_ok_tv).performClick();

        MainActivity main = (MainActivity) Screens.next(3000);
        Screens.settle(1500);
        assertEquals("财务管理", ((TextView) main.findViewById(R.id.title_tv)).getText());
        assertEquals("1189:202,201", saved());
        assertEquals("[\"202\",\"201\"]", backend.find("users", "username", "13900000009").get("courses").toString());
        // The new-user coupon is the showing dialog that holds check_ll; tapping it opens the
        // coupon list, and after a relaunch no such dialog may show.
        Dialog coupon = newUserCoupon();
        coupon.findViewById(R.id.check_ll).performClick();
        assertTrue(Screens.next(2000) instanceof MyCouponActivity);
        main = HomeTest.relaunch();
        assertNull("the new-user coupon shows once", newUserCoupon());
        assertEquals("no class tab: 财务管理 has isShowUnit 0", View.GONE, main.findViewById(R.id.main_classbar_ll).getVisibility());
    }

    /**
     * Goes through every dialog Robolectric recorded and returns the first one still showing that
     * holds check_ll, or null, so dismissed dialogs are skipped.
     */
    static Dialog newUserCoupon() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.check_ll) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theCourseSwitcherChangesTheSubjects() throws Exception {
        MainActivity main = (MainActivity) Screens.login(backend, "13800000001");
        Screens.settle(1000);
        main.findViewById(R.id.title_tv).performClick();
        // The popup comes from Robolectric's record of the latest PopupWindow, not from the
        // activity's own views.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("切换考试 is for products with several exam categories", View.GONE, popup.findViewById(R.id.ll_switch).getVisibility());
        assertFalse(popup.findViewById(R.id.swicth_tv).isShown());
        popup.findViewById(R.id.course_tv).performClick();
        Activity subjects = Screens.next(3000);
        Screens.settle(1000);
        View list = subjects.findViewById(R.id.subjectlist_rv);
        // Both of user 1's subjects start ticked, so one tap leaves only 经济法基础.
        assertTrue(HomeTest.find(list, "初级会计实务").isSelected() && HomeTest.find(list, "经济法基础").isSelected());

        Screens.tapText(subjects, "初级会计实务");
        assertEquals("the home selection changes only when saved", 2, App.getInstance().courseList.getCourseList().size());
        subjects.findViewById(R.id.select_ok_tv).performClick();
        main = (MainActivity) Screens.next(3000);
        Screens.settle(1500);
        assertEquals("经济法基础", ((TextView) main.findViewById(R.id.title_tv)).getText());
        // The saved selection and the user's courses on the backend both narrow to 102.
        assertEquals("1189:102", saved());
        assertEquals("[\"102\"]", backend.find("users", "uid", "1").get("courses").toString());
    }
}
