/*
 * Drives the app's home page under Robolectric against a backend server that is started once for
 * the class and shared by every test. Most tests log in through the screens with home(), then
 * check the texts, pagers, dialogs and web views that home shows, and which screens its taps open.
 * relaunch() restarts the app as a user who is already logged in. The helpers find views by text,
 * pick shown dialogs of a given class, count them, and read what an AdvertisementActivity loaded.
 * Since the backend is shared, a test that writes a user field the next test would see removes it
 * again before it ends.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.advert.AdvertDialog;
import app.advert.CustomDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import backend.BackendServer;

/** The home page, its ads and the official account, after a log-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Set in startBackend and used by every test and helper, so server data written by one test is
     * still there for the tests that run after it.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        // Stops the shared server once, after every test of the class has run.
        backend.stop();
    }

    /** Logged in through the screens as the seeded user, whose courses are 101 and 102. */
    static MainActivity home() throws Exception {
        // The cast makes the helper fail with a ClassCastException if this number's log-in does
        // not end on MainActivity.
        MainActivity main = (MainActivity) Screens.login(backend, "13800000001");
        // Gives home's requests time to answer before a test reads the screen.
        Screens.settle(1000);
        return main;
    }

    /** The app started again by a logged-in user: the launcher, the open-screen ad skipped, home. */
    static MainActivity relaunch() throws Exception {
        Screens.launch();
        // Taps the jump control on the screen that follows the launcher, so the app goes on to
        // home as it would for a returning user.
        Screens.next(8000).findViewById(R.id.id_jump).performClick();
        MainActivity main = (MainActivity) Screens.next(3000);
        Screens.settle(1500);
        return main;
    }

    /** The view showing the text under the root, or null. */
    static View find(View view, String text) {
        // Depth-first search. A TextView matches only on an exact equal text, the root is checked
        // before its children, and the first match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homePageShowsTheCourseAndItsModulesOpenTheirScreens() throws Exception {
        MainActivity main = home();
        String texts = String.join("|", Screens.texts(main));
        // Whole days from today to the fixed exam date. For example, 30 days before it, days is 30
        // and the joined texts must contain "|30|".
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2027-05-16"));
        // Texts are joined with "|" in screen order, so each contains check also pins which texts
        // sit next to each other. The joined string is the failure message, showing what was on
        // screen.
        assertTrue(texts, texts.contains("距离最近一次考试还有 |" + days + "|初级会计实务| 天"));
        assertTrue(texts.contains("考点练习|智能刷题|每日一练|历年真题"));
        assertTrue(texts.contains("2027年初级会计职称考试报名时间公布"));
        // One paper of the course must be listed and another must not, which checks that the list
        // is filtered.
        assertTrue(texts.contains("初级会计实务冲刺卷二") && !texts.contains("初级会计实务押题卷"));
        assertTrue(texts.contains("初级会计实务精讲（试听）"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_classbar_ll).getVisibility());
        // The app's push registration id must have reached the server under user 1.
        assertEquals(App.pushRegistrationId, backend.find("pushRegistrations", "userid", "1").get("registrationId").getAsString());

        // Each row pairs the label to tap with the simple name of the activity it must open.
        // Several labels share one activity class.
        String[][] modules = {{"考点练习", "ExaminationPointExercisesActivity"}, {"智能刷题", "ExaminationPointExercisesActivity"},
                {"每日一练", "DailyPracticeActivity"}, {"历年真题", "TopicOfThePastYearsActivity"},
                {"模拟测试", "TopicOfThePastYearsActivity"}, {"考前押题", "PreexamQuestionsActivity"},
                {"高频题库", "HighFrequencyQuestionBankActivity"}, {"闭关密卷", "ClosedPassVolumeActivity"},
                {"错题回顾", "WrongTopicsAndCollectionActivity"}, {"收藏练习", "WrongTopicsAndCollectionActivity"}};
        for (String[] module : modules) {
            Screens.tapText(main, module[0]);
            Activity opened = Screens.next(2000);
            assertEquals(module[0], "com.prisavan.activities." + module[1], opened.getClass().getName());
            // Finishing each opened screen puts home back in front before the next label is
            // tapped.
            opened.finish();
        }
    }

    @Test
    public void adsOpenTheirPagesAndTheModalAdShowsOnce() throws Exception {
        MainActivity main = home();
        // The modal ad shows by itself after log-in. If it does not, shown returns null and the
        // next line fails with a NullPointerException.
        AdvertDialog modal = shown(AdvertDialog.class);
        modal.findViewById(R.id.id_dialog_image).performClick();
        assertEquals(page("modal"), loaded(Screens.next(2000)));

        // Both ad pagers hold fragments, so the clickable image is looked up in the current page's
        // fragment view rather than in the activity.
        current(main.findViewById(R.id.homepage_vp_adm)).findViewById(R.id.id_image).performClick();
        assertEquals(page("middle"), loaded(Screens.next(2000)));
        current(main.findViewById(R.id.homepage_vp)).findViewById(R.id.imageView).performClick();
        assertEquals(page("banner"), loaded(Screens.next(2000)));

        // getShownDialogs keeps every dialog ever shown, so this count includes dismissed ones. An
        // unchanged count after a second MainActivity is set up proves the modal ad was not shown
        // again.
        int modals = count(AdvertDialog.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle(1000);
        assertEquals(modals, count(AdvertDialog.class));

        Screens.launch();
        // On this launch the open-screen ad's image is tapped instead of its jump control.
        Screens.next(8000).findViewById(R.id.id_image).performClick();
        assertEquals(page("open"), loaded(Screens.next(2000)));
        // Fetches the page over HTTP to prove the server serves it with the expected title, not
        // only that the web view was pointed at it.
        try (InputStream in = new URL(page("open")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>开屏活动</title>"));
        }
    }

    static String page(String name) {
        // For example, "banner" gives the base URL followed by "/files/home/banner.html".
        return backend.baseUrl() + "/files/home/" + name + ".html";
    }

    /** The page an AdvertisementActivity loaded, without the isType parameter it adds. */
    static String loaded(Activity activity) {
        assertTrue(activity instanceof AdvertisementActivity);
        // The share control must stay hidden on ad pages. The string is the failure message.
        assertEquals("the share pop-up is for other products", View.GONE, activity.findViewById(R.id.id_share).getVisibility());
        // The web view's last URL carries "?isType=1", which is stripped so the URL can be
        // compared with page(...).
        return shadowOf((WebView) activity.findViewById(R.id.guanggao_web)).getLastLoadedUrl().replace("?isType=1", "");
    }

    /** The view of the pager's current page (the pagers hold fragments). */
    static View current(ViewPager pager) {
        // Asks the adapter for the item at the pager's current position and returns that
        // fragment's view. The cast assumes support-library fragments.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> type) {
        // The list includes dialogs that were already dismissed, so isShowing picks one still
        // open. The first match in list order is returned, or null if none is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return (T) dialog;
            }
        }
        return null;
    }

    static int count(Class<?> type) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts dialogs of the type whether or not they are still showing.
            n += type.isInstance(dialog) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void officialAccountDialogCopiesTheNameAndItsDontShowAgainIsKept() throws Exception {
        MainActivity main = home();
        CustomDialog follow = shown(CustomDialog.class);
        // The dialog's texts must include the account name next to the don't-show-again label.
        assertTrue(String.join("|", Screens.texts(main)).contains("学优课堂|不再提示"));
        follow.findViewById(R.id.btn_go).performClick();
        CustomDialog copy = shown(CustomDialog.class);
        assertTrue(((TextView) copy.findViewById(R.id.id_message)).getText().toString().startsWith("已成功复制“学优课堂”公众号了！"));
        copy.findViewById(R.id.id_commit).performClick();
        // With the real WeChat API the app reports WeChat missing, so confirming only shows this
        // toast and leaves the clipboard empty.
        assertEquals("您的设备未安装微信，\n建议您安装微信后重试~", toast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());

        // The static API field is shared by all activities and later tests. The original is kept
        // here and put back in finally.
        IWXAPI sdk = BaseActivity.wxApi;
        // The proxy answers true to isWXAppInstalled and null to every other call, so the app
        // takes its WeChat-installed path.
        BaseActivity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("isWXAppInstalled") ? Boolean.TRUE : null);
        try {
            main.findViewById(R.id.wx_iv).performClick();
            CustomDialog fromIcon = shown(CustomDialog.class);
            // Opened from the home icon, the dialog hides its don't-show-again control, unlike the
            // dialog shown on entering home.
            assertEquals(View.GONE, fromIcon.findViewById(R.id.no_display).getVisibility());
            fromIcon.findViewById(R.id.btn_go).performClick();
            shown(CustomDialog.class).findViewById(R.id.id_commit).performClick();
            assertEquals("公众号已复制，请搜索关注~", toast());
            assertEquals("学优课堂公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // With WeChat reported installed, confirming copies the name, toasts, and starts an
            // activity in WeChat's package.
            assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        } finally {
            BaseActivity.wxApi = sdk;
        }

        // Reloading home's data for course 101 within the same start must not show the dialog
        // again.
        main.homeFragment.refreshData("101");
        Screens.settle(1000);
        assertNull("once per start", shown(CustomDialog.class));
        main = relaunch();
        follow = shown(CustomDialog.class);
        // Checking don't-show-again and then closing saves the current course id on the user at
        // the server. The next relaunch honours that by not showing the dialog.
        follow.findViewById(R.id.no_display).performClick();
        follow.findViewById(R.id.dialog_close).performClick();
        Screens.settle(1000);
        assertEquals("101", backend.find("users", "uid", "1").get("gzhModalNoPrompt").getAsString());
        relaunch();
        assertNull(shown(CustomDialog.class));
        // Removes the flag from the shared server so later tests see the dialog again.
        backend.find("users", "uid", "1").remove("gzhModalNoPrompt");
    }

    @Test
    public void aSessionEndedElsewhereSendsTheHomePageToTheLoginChoice() throws Exception {
        home();
        // A newer session id at the server makes the app's stored one stale, as a log-in elsewhere
        // would.
        backend.find("users", "uid", "1").addProperty("sessionid", "s-newer");
        relaunch();
        assertTrue(Screens.next(2000) instanceof ChooseLoginModeActivity);
        // The default is true, so the assertion passes only if login_state was written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("login_state", true));
    }

    @Test
    public void aNewUsersCouponDialogLeadsToTheNewUserCouponWhichAnOrderTakes() throws Exception {
        // An unregistered number first chooses an exam, then a subject, before reaching home.
        Activity exams = SettingsTest.waitFor(Screens.login(backend, "13900000011"), "初级会计职称");
        Screens.tapText(exams, "初级会计职称");
        Activity subjects = SettingsTest.waitFor(Screens.next(3000), "初级会计实务");
        Screens.tapText(subjects, "初级会计实务");
        subjects.findViewById(R.id.select_ok_tv).performClick();
        assertTrue(Screens.next(3000) instanceof MainActivity);
        // Polls every 100 ms for up to 5 seconds until the new-user coupon dialog appears. If it
        // never does, the next line fails.
        for (long end = System.currentTimeMillis() + 5000; ExamChoiceTest.newUserCoupon() == null && System.currentTimeMillis() < end; ) {
            Screens.settle(100);
        }
        ExamChoiceTest.newUserCoupon().findViewById(R.id.check_ll).performClick();
        Activity coupons = SettingsTest.waitFor(Screens.next(2000), "新人券");
        assertTrue(Screens.texts(coupons).toString(), Screens.texts(coupons).contains("未使用(1)"));
        Screens.tapText(coupons, "去使用");
        Activity goods = SettingsTest.waitFor(Screens.next(2000), "初级会计实务 考前押题密训");
        Screens.tapText(goods, "初级会计实务 考前押题密训");
        Activity details = SettingsTest.waitFor(Screens.next(2000), "立即购买  ￥99.00");
        Screens.tapText(details, "立即购买  ￥99.00");
        Activity confirm = SettingsTest.waitFor(Screens.next(2000), "新人券");
        // The confirm page must show 99.00 less the coupon, 89.00, so the coupon taken from the
        // coupons list applies to this order.
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).contains("￥89.00"));
        confirm.findViewById(R.id.id_pay).performClick();
        assertTrue(Screens.texts(SettingsTest.waitFor(Screens.next(3000), "确认支付 ¥89.00")).contains("确认支付 ¥89.00"));
    }

    static String toast() {
        // Reads the message TextView of the latest toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void switchingTheCourseReloadsTheTabsAndIsKept() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.title_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView courses = popup.getContentView().findViewById(R.id.home_list_drop_more);
        // Position 1 is the second course in the drop-down. The saved default course below shows
        // that it is 102.
        courses.performItemClick(null, 1, 1);
        Screens.settleUntil(main, "经济法基础", "2026年经济法基础真题");
        String texts = String.join("|", Screens.texts(main));
        assertTrue(texts, texts.contains("经济法基础|考点练习|每日一练") && texts.contains("2026年经济法基础真题"));
        // Modules and content that belong only to course 101 must be gone after the switch.
        assertFalse(texts.contains("智能刷题") || texts.contains("2026年初级会计实务真题") || texts.contains("初级会计实务精讲（试听）"));
        // The chosen course is kept as JSON in the per-user preferences "user_1", and its id field
        // must now be 102.
        assertEquals("102", new Gson().fromJson(main.getSharedPreferences("user_1", Context.MODE_PRIVATE)
                .getString("default_course", null), JsonObject.class).get("id").getAsString());

        main.findViewById(R.id.main_classbar_ll).performClick();
        Screens.settle(500);
        // Opening the class tab must show the same course in its title.
        assertEquals("经济法基础", ((TextView) MainActivity.classFragment.getView().findViewById(R.id.title_tv)).getText());
        // After a restart the title still shows the chosen course, so the choice outlives the
        // process state.
        assertEquals("经济法基础", ((TextView) relaunch().findViewById(R.id.title_tv)).getText());
    }
}
