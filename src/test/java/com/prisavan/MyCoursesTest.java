/*
 * Follows the My tab's course screens and the headmaster screen through the UI, against one
 * BackendServer started once for the class. Before each test user 1's courses are reset to 101 and
 * 102. The tests then tap from screen to screen, taking each new one with Screens.next, and check
 * the screens, the intents they receive, and the backend's orders and courses.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCourseActivity;
import com.prisavan.activities.MyCourseDetailActivity;
import com.prisavan.activities.SelectServicesActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** My courses with their modules (renewing an expired one), and the headmaster's WeChat, from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @Before
    public void interestedInTheSeededCourses() {
        // JsonObject.add replaces the courses entry, so each test starts with both ids even after
        // the module test has narrowed them to 101.
        backend.find("users", "uid", "1").add("courses", new com.google.gson.Gson().toJsonTree(new String[]{"101", "102"}));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void myCoursesListTheBoughtModulesAndAnExpiredOneOffersRenewal() throws Exception {
        Activity main = AgreementTest.myTab(backend);
        // this build hides the entry on the My tab; it opens as MyFragment opens it
        main.startActivity(new Intent(main, MyCourseActivity.class));
        Activity courses = Screens.next(2000);
        Screens.settleUntil(courses, "初级会计实务", "财务管理");
        assertTrue(Screens.texts(courses).containsAll(java.util.Arrays.asList("初级会计实务", "财务管理")));
        AgreementTest.tap(courses, "财务管理");

        Activity detail = Screens.next(2000);
        assertTrue(detail instanceof MyCourseDetailActivity);
        // The expiry line comes with the detail's reply, so settleUntil waits for it before the
        // texts are read.
        Screens.settleUntil(detail, "有效期至: 2020-06-30 23:59:59");
        assertTrue(Screens.texts(detail).contains("有效期至: 2020-06-30 23:59:59"));
        AgreementTest.tap(detail, "考前押题");
        Screens.settle(500);
        // Tapping the expired 考前押题 shows a dialog; its renew_tv opens SelectServicesActivity with
        // module 293 and fromid 1 as extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.renew_tv).performClick();
        Activity renew = Screens.next(2000);
        assertTrue(renew instanceof SelectServicesActivity);
        // module arrives as a string extra and fromid as an int, read with 0 as default so a
        // missing fromid would fail the check.
        assertEquals("293", renew.getIntent().getStringExtra("module"));
        assertEquals(1, renew.getIntent().getIntExtra("fromid", 0));
        VideosTest.waitFor(renew, "考前押题 12个月", 3000); // the course's packages of the module
        assertTrue(Screens.texts(renew).contains("考前押题 12个月"));
        renew.findViewById(R.id.id_commit).performClick();
        assertTrue(Screens.next(3000) instanceof com.prisavan.activities.SafePaymentActivity);
        // Once the payment screen is up, the backend holds an order for commodity 4007, the
        // package just committed.
        assertTrue(backend.list("orders").toString().contains("\"CommodityId\":\"4007\""));
    }

    @Test
    public void enteringAModuleMakesItsCourseTheCurrentOneAndGoesHome() throws Exception {
        Activity main = AgreementTest.myTab(backend);
        main.startActivity(new Intent(main, MyCourseActivity.class));
        Activity courses = Screens.next(2000);
        Screens.settle(1000);
        AgreementTest.tap(courses, "初级会计实务");
        Activity detail = Screens.next(2000);
        Screens.settle(1000);
        // Entering 章节课 returns to MainActivity with showtag 2, and narrows both the user's backend
        // courses and App's selected course to 101.
        AgreementTest.tap(detail, "章节课");
        Activity home = Screens.next(3000);
        assertTrue(home instanceof MainActivity);
        assertEquals(2, home.getIntent().getIntExtra("showtag", 0));
        assertEquals("[\"101\"]", backend.find("users", "uid", "1").get("courses").toString());
        assertEquals("101", App.getInstance().selectedCourse.getId());
    }

    @Test
    public void theHeadmastersWechatIsCopiedAndWechatIsNotInstalledHere() throws Exception {
        Activity main = AgreementTest.myTab(backend);
        main.findViewById(R.id.headmaster_tv).performClick();
        Activity headmaster = Screens.next(2000);
        assertTrue(headmaster instanceof HeadmasterActivity);
        Screens.settleUntil(headmaster, "王老师", "微信号：prisavan_wang");
        assertTrue(Screens.texts(headmaster).containsAll(java.util.Arrays.asList("王老师", "微信号：prisavan_wang")));
        headmaster.findViewById(R.id.btn_gowx).performClick();
        // The copy toast is second to last, since 请安装微信~ is shown after it; hence toasts.size() -
        // 2.
        java.util.List<android.widget.Toast> toasts = org.robolectric.Shadows.shadowOf(headmaster.getApplication()).getShownToasts();
        assertEquals("微信号已复制~", ((android.widget.TextView) toasts.get(toasts.size() - 2).getView()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals("请安装微信~", AgreementTest.toast());

        // a tap while offline keeps the number for the tap after
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) headmaster
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be put back after the offline tap.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        org.robolectric.shadows.ShadowConnectivityManager network = org.robolectric.Shadows.shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        headmaster.findViewById(R.id.btn_gowx).performClick();
        network.setActiveNetworkInfo(online);
        // Back online, the next tap again reaches the install prompt.
        headmaster.findViewById(R.id.btn_gowx).performClick();
        assertEquals("请安装微信~", AgreementTest.toast());
    }
}
