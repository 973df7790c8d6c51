/*
 * Drives the agreement screens under Robolectric against one local BackendServer started for the
 * whole class. Each test logs in through the screens, walks from the listing or from a gated
 * practice paper into the agreement text, fills in the signing form, and checks both the toasts
 * and the backend store. The helpers find views by their visible text: find searches depth-first
 * so the innermost match wins, tap climbs to the nearest clickable ancestor, and user() reads the
 * seeded user record that the @Before step resets.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.utils.PracticeNavigator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Agreements from the My tab: 待签约 -> the text -> signing (checked fields, exam date) -> 已签约; the 10003 gate. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    /**
     * Shared by every test in the class; tests change its store, and nothingSigned resets it.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @Before
    public void nothingSigned() {
        // Emptying the user's signed list, sign info and the stored signatures puts both
        // agreements back to unsigned, which the count of 2 in the first test relies on.
        user().add("signed", new JsonArray());
        user().remove("signInfo");
        backend.store.add("signatures", new JsonArray());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The seeded user logged in through the screens, on the My tab of the home screen. */
    static Activity myTab(BackendServer backend) throws Exception {
        // Set before login because the field is static and keeps its value between tests in the
        // same JVM.
        App.firstLaunch = true; // as in a new process: the home screen loads its ads again
        Activity main = Screens.login(backend, "13800000001");
        assertTrue(main instanceof MainActivity);
        // Opens the My tab, and settle lets its data load before the caller reads it.
        main.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(1500);
        return main;
    }

    /** Clicks the view with the id in the smallest part of the screen showing the text (id 0: the text itself). */
    static void click(View root, int id, String text) {
        // A null result fails with the text as the message, naming what was not found.
        View view = find(root, id, text);
        assertNotNull(text, view);
        view.performClick();
    }

    static void click(Activity activity, int id, String text) {
        click(activity.getWindow().getDecorView(), id, text);
    }

    private static View find(View view, int id, String text) {
        // Children are searched first, so the deepest matching view answers; a parent is tried
        // only when no child matched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        // id 0 asks for a TextView whose whole text equals the target.
        if (id == 0) {
            return view instanceof TextView && ((TextView) view).getText().toString().equals(text) ? view : null;
        }
        // Otherwise the id is looked up within this subtree. When the subtree holds the text but
        // not the id, null is returned and the search goes on at the parent, whose subtree also
        // contains the text.
        return texts(view).contains(text) ? view.findViewById(id) : null;
    }

    private static String texts(View view) {
        // Joins the text of the view and all its descendants in tree order, so a text split across
        // two TextViews can still match as one string.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Taps the row showing the text: its nearest clickable view. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), 0, text);
        // Walks up from the text's own view until it reaches a clickable ancestor, which then gets
        // the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static String toast() {
        // Reads the message view of the latest toast only, so earlier toasts are not seen.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    static JsonObject user() {
        // The seeded user with uid 1, read live from the backend store, so changes made through it
        // reach the server's answers.
        return backend.find("users", "uid", "1");
    }

    @Test
    public void signingFromTheMyTabMovesTheAgreementToSigned() throws Exception {
        Activity main = myTab(backend);
        // Both agreements start unsigned (see nothingSigned), so the My tab shows 2.
        assertEquals("2", ((TextView) main.findViewById(R.id.not_signe_number)).getText().toString());
        main.findViewById(R.id.my_agreement_rl).performClick();
        Activity mine = Screens.next(2000);
        assertTrue(mine instanceof MyAgreementActivity);
        // Waits until the listing has loaded from the backend before clicking a row.
        Screens.settleUntil(mine, "财务管理学习协议");
        assertTrue(Screens.texts(mine).contains("财务管理学习协议"));
        // Clicks the not-signed row that contains this agreement's title.
        click(mine, R.id.not_signe_rl, "初级会计实务学习协议");

        Activity details = Screens.next(2000);
        assertTrue(details instanceof AgreementDetailsActivity);
        Screens.settle(500);
        assertEquals("<p>协议正文</p>", shadowOf((WebView) details.findViewById(R.id.agreement_webview)).getLastLoadData().data);
        // The sign button is hidden at first; advancing the main looper by 11 seconds runs the
        // screen's delayed work, after which the button is clicked.
        assertEquals(View.GONE, details.findViewById(R.id.sign_agreement_tv).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        details.findViewById(R.id.sign_agreement_tv).performClick();

        Activity sign = Screens.next(2000);
        assertTrue(sign instanceof SignAnAgreementActivity);
        Screens.settle(1000);
        ((EditText) sign.findViewById(R.id.et_name)).setText("张三");
        ((EditText) sign.findViewById(R.id.et_identifier_number)).setText("11010119900101123X");
        ((EditText) sign.findViewById(R.id.et_mobile_number)).setText("13800000001");
        ((EditText) sign.findViewById(R.id.et_email)).setText("zhang@example.com");
        ((EditText) sign.findViewById(R.id.et_address_coding)).setText("100000");
        sign.findViewById(R.id.tv_submit).performClick();
        // Submitting without an exam date is refused with a toast.
        assertEquals("请选择参考时间", toast());
        sign.findViewById(R.id.rl_time).performClick();
        // Accepts the date picker dialog with its default date through its OK button.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "OK");
        sign.findViewById(R.id.tv_submit).performClick();
        Screens.settleUntil(sign, "签署成功");
        assertEquals("签署成功", toast());
        // The backend recorded agreement 501 for the user and kept the form's name as the
        // signature's linkman.
        assertTrue(user().getAsJsonArray("signed").contains(new JsonPrimitive("501")));
        assertEquals("张三", backend.list("signatures").get(0).getAsJsonObject().get("linkman").getAsString());

        // The signed tab of the same listing now holds the agreement, and its row opens the
        // signed-details screen, whose HTML names the signer.
        mine.findViewById(R.id.signed_ll).performClick();
        Screens.settle(1000);
        click(mine, R.id.not_signe_rl, "初级会计实务学习协议");
        Activity signed = Screens.next(2000);
        assertTrue(signed instanceof SignAgreementDetailsActivity);
        Screens.settle(1000);
        assertTrue(shadowOf((WebView) signed.findViewById(R.id.agreement_webview)).getLastLoadData().data.contains("签署人：张三"));

        // back on the My tab, one left to sign
        shadowOf(main).receiveResult(mine.getIntent(), 257, null);
        Screens.settle(1000);
        assertEquals("1", ((TextView) main.findViewById(R.id.not_signe_number)).getText().toString());
    }

    @Test
    public void theGatesAgreementDialogOpensTheCoursesAgreementAndSigningOpensTheGate() throws Exception {
        App.firstLaunch = true;
        BaseActivity home = (BaseActivity) Screens.login(backend, "13800000001");
        // Opens daily practice through the navigator from the logged-in home screen.
        new PracticeNavigator(133, "", home).launchActivity(); // 每日一练
        Activity daily = Screens.next(3000);
        Screens.tapText(daily, PracticeTest.daysAgo(1)); // a paid paper of course 101, its agreement unsigned: 10003
        // The gate dialog's sign button leads to the course's agreement text.
        Screens.tapText(daily, "立即签署");
        Activity details = Screens.next(2000);
        assertTrue(details instanceof AgreementDetailsActivity);
        Screens.settle(500);
        assertEquals("<p>协议正文</p>", shadowOf((WebView) details.findViewById(R.id.agreement_webview)).getLastLoadData().data);
        // Lets the delayed work run so the sign button can be used, as in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        details.findViewById(R.id.sign_agreement_tv).performClick();
        Activity sign = Screens.next(2000);
        Screens.settle(1000);
        ((EditText) sign.findViewById(R.id.et_name)).setText("李四");
        ((EditText) sign.findViewById(R.id.et_identifier_number)).setText("1101011990");
        ((EditText) sign.findViewById(R.id.et_mobile_number)).setText("13900000002");
        ((EditText) sign.findViewById(R.id.et_email)).setText("li@example.com");
        ((EditText) sign.findViewById(R.id.et_address_coding)).setText("200000");
        sign.findViewById(R.id.rl_time).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "OK");
        sign.findViewById(R.id.tv_submit).performClick();
        // A 10-character ID number is refused with a toast; the 18-character one below passes.
        assertEquals("请输入正确的身份证号", toast());
        ((EditText) sign.findViewById(R.id.et_identifier_number)).setText("110101199001011234");
        sign.findViewById(R.id.tv_submit).performClick();
        Screens.settleUntil(sign, "签署成功");
        assertEquals("签署成功", toast());
        // The form's mobile number is stored in the user's signInfo.
        assertEquals("13900000002", user().getAsJsonObject("signInfo").get("mobile").getAsString());

        // signed: the paper opens
        Screens.tapText(daily, PracticeTest.daysAgo(1));
        // Tapping the same paper again now opens the question screen instead of the gate.
        assertTrue(Screens.next(3000) instanceof QuestionAct);
    }
}
