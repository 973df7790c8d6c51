/*
 * Walks each way into the app through its screens under Robolectric, against one backend server
 * per class: the consent dialog and its agreement links, one-click carrier log-in, the trial
 * account, SMS log-in and registration, and password log-in and reset. Tests read the server's
 * store to get values the app cannot show, such as the SMS codes sent or the session ids, and to
 * arrange carrier tokens. They check the outcome in the default shared preferences and in the
 * account the app holds. agreedLoginChoice gets past the launcher and consent for the tests that
 * need the log-in choice screen.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.RegistrationAgreementActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.ForgetPwdUernameActivity;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.loginandregister.VerificationCodeLoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Getting in: consent, one-click, SMS log-in and registration, password log-in and reset, trial. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static SharedPreferences prefs() {
        // The default preferences where the app keeps flags such as login_state, isFirstOpen,
        // isTryLogin and isNewRegister.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The texts of the latest toast. */
    static String toast() {
        // A toast's view is either one TextView or a group of TextViews. For a group, the
        // children's texts are joined in order with nothing between them. Otherwise the single
        // view's text is returned.
        StringBuilder text = new StringBuilder();
        View view = ShadowToast.getLatestToast().getView();
        ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
        // The group != null check also ends the loop at once when the view is not a group.
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            text.append(((TextView) group.getChildAt(i)).getText());
        }
        return group == null ? ((TextView) view).getText().toString() : text.toString();
    }

    static Dialog consentDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The consent dialog is recognised by its agree control. Dialogs already dismissed
            // fail isShowing, so after a refusal this returns null.
            if (dialog.isShowing() && dialog.findViewById(R.id.okuse_tv) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void consentLinksShowTheAgreementsAndOnlyAgreeingGoesOn() throws Exception {
        Screens.launch();
        Screens.next(8000).findViewById(R.id.id_jump).performClick();
        Activity choice = Screens.next(2000);
        Screens.settle(300);
        // The log-in choice screen asks for at least one permission as soon as it shows.
        assertTrue(shadowOf(choice).getLastRequestedPermission().requestedPermissions.length > 0);
        TextView content = consentDialog().findViewById(R.id.content_tv);
        // The spans are taken in text order: the first opens the registration agreement, the
        // second the privacy policy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Activity agreement = Screens.next(2000);
        assertTrue(agreement instanceof RegistrationAgreementActivity);
        Screens.settle(500);
        assertTrue(Screens.texts(agreement).contains("用户注册协议"));
        // The agreement screen shows the HTML that the server stores, loaded through
        // loadDataWithBaseURL, compared byte for byte.
        assertEquals(backend.store.get("registrationAgreement").getAsString(),
                shadowOf((WebView) agreement.findViewById(R.id.register_agreement_wv)).getLastLoadDataWithBaseURL().data);
        links[1].onClick(content);
        agreement = Screens.next(2000);
        Screens.settle(500);
        assertTrue(Screens.texts(agreement).contains("隐私政策"));

        // Refusing closes the dialog. Tapping log-in while isFirstOpen is still true shows the
        // dialog again.
        consentDialog().findViewById(R.id.notuse_tv).performClick();
        assertTrue(consentDialog() == null);
        choice.findViewById(R.id.login_btn).performClick();
        assertTrue(prefs().getBoolean("isFirstOpen", true));
        consentDialog().findViewById(R.id.okuse_tv).performClick();
        // Only agreeing clears isFirstOpen. Log-in then goes on to the SMS screen while one-click
        // is unavailable.
        assertFalse(prefs().getBoolean("isFirstOpen", true));
        assertTrue(Screens.next(2000) instanceof ShortMessageLoginActivity);
    }

    /** From the launcher to the log-in choice, the consent agreed to. */
    static Activity agreedLoginChoice() throws InterruptedException {
        Screens.launch();
        Screens.next(8000).findViewById(R.id.id_jump).performClick();
        Activity choice = Screens.next(2000);
        Screens.settle(300);
        // Agrees so the caller starts from the choice screen with the consent dialog out of the
        // way.
        consentDialog().findViewById(R.id.okuse_tv).performClick();
        return choice;
    }

    @Test
    public void oneClickLoginLogsInTheCarriersNumber() throws Exception {
        // Enables the one-click environment for this test only. The finally block turns it off
        // again so the other tests take the SMS path.
        PhoneNumberAuthHelper.setEnvAvailable(true);
        try {
            // The server resolves this carrier token to the seeded user's number.
            backend.store.getAsJsonObject("carrierTokens").addProperty("token-1", "13800000001");
            agreedLoginChoice().findViewById(R.id.login_btn).performClick();
            // deliverToken returns true when a log-in flow was waiting for the token.
            assertTrue(PhoneNumberAuthHelper.deliverToken("token-1"));
            Activity home = Screens.last(8000);
            assertTrue(home instanceof MainActivity);
            // The server drops the token once it has used it, so the same token cannot log in
            // twice.
            assertFalse(backend.store.getAsJsonObject("carrierTokens").has("token-1"));
            // The account the app keeps must carry the session id the server gave this user.
            assertEquals(backend.find("users", "username", "13800000001").get("sessionid").getAsString(),
                    App.getAccount(home).getSessionid());
        } finally {
            PhoneNumberAuthHelper.setEnvAvailable(false);
        }
    }

    @Test
    public void trialLogsInTheDeviceAndItsGatesLeadBackToTheLoginChoice() throws Exception {
        Activity choice = agreedLoginChoice();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.have_try).getVisibility());
        assertEquals("直接试用", ((TextView) choice.findViewById(R.id.have_try)).getText().toString());
        choice.findViewById(R.id.have_try).performClick();
        Activity home = Screens.last(8000);
        assertTrue(home instanceof MainActivity);
        // A trial log-in is marked by isTryLogin, which defaults to false, so it must be written.
        assertTrue(prefs().getBoolean("isTryLogin", false));
        JsonObject user = backend.find("users", "uid", App.getAccount(home).getUid());
        // The server's trial user is tied to this device's id.
        assertEquals(App.getDeviceId(home), user.get("uuid").getAsString());
        assertEquals("101", App.getInstance().courseList.getCourseList().get(0).getId());

        home.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(1000);
        // In the My tab, the collection entry is gated for trial users by a dialog that offers to
        // log in.
        home.findViewById(R.id.mistitled_collection_tv).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("暂不登录", ((TextView) gate.findViewById(R.id.sevaluate_leave)).getText().toString());
        assertEquals("去登录", ((TextView) gate.findViewById(R.id.evaluate_evaluate)).getText().toString());
        gate.findViewById(R.id.evaluate_evaluate).performClick();
        Activity login = Screens.next(2000);
        assertTrue(login instanceof ChooseLoginModeActivity);
        // The log-in choice screen is told that a trial user came, and login_state is cleared.
        assertTrue(login.getIntent().getBooleanExtra("isTryUser", false));
        assertFalse(prefs().getBoolean("login_state", true));
    }

    @Test
    public void smsLoginGoesHomeWithTheUsersCourses() throws Exception {
        Activity home = Screens.login(backend, "13800000001");
        assertTrue(home instanceof MainActivity);
        // login_state defaults to false here, so the assertion proves it was written as true.
        assertTrue(prefs().getBoolean("login_state", false));
        JsonObject user = backend.find("users", "username", "13800000001");
        assertEquals(user.get("sessionid").getAsString(), App.getAccount(home).getSessionid());
        assertEquals("101", App.getInstance().courseList.getCourseList().get(0).getId());
        // The seeded user has two courses, and the first one is 101.
        assertEquals(2, App.getInstance().courseList.getCourseList().size());
    }

    @Test
    public void smsLoginOfAnUnknownNumberRegistersAndChoosesAnExam() throws Exception {
        Activity next = Screens.login(backend, "13900000002");
        // An unknown number is registered by the SMS log-in and sent to choose an exam rather than
        // home.
        assertTrue(next instanceof SelectExaminActivity);
        JsonObject user = backend.find("users", "username", "13900000002");
        assertEquals(user.get("uid").getAsString(), App.getAccount(next).getUid());
        // The flag is stored as the string "1", not as a boolean.
        assertEquals("1", prefs().getString("isNewRegister", null));
    }

    @Test
    public void badNumberAndWrongCodeShowTheServersError() throws Exception {
        Activity sms = Screens.smsScreen();
        ((TextView) sms.findViewById(R.id.enterNum_et)).setText("23456789012");
        sms.findViewById(R.id.getshortokenter_btn).performClick();
        // Waits until the server's error text appears before the toast is read.
        Screens.settleUntil(sms, "手机号格式错误");
        assertEquals("手机号格式错误", toast());

        ((TextView) sms.findViewById(R.id.enterNum_et)).setText("13800000001");
        sms.findViewById(R.id.getshortokenter_btn).performClick();
        Activity code = Screens.next(8000);
        assertTrue(code instanceof VerificationCodeLoginActivity);
        String sent = backend.store.getAsJsonObject("smsCodes").get("13800000001").getAsString();
        ((TextView) code.findViewById(R.id.telphone_num_et)).setText(sent.charAt(0) == '9' ? "0" + sent.substring(1) : "9" + sent.substring(1));
        code.findViewById(R.id.finsh_ok_btn).performClick();
        Screens.settleUntil(code, "验证码错误，请重新输入");
        assertEquals("验证码错误，请重新输入", toast());
        // A wrong code clears the input, and the user stays logged out.
        assertEquals("", ((TextView) code.findViewById(R.id.telphone_num_et)).getText().toString());
        assertFalse(prefs().getBoolean("login_state", false));
    }

    @Test
    public void passwordLoginAndResetThenLoginWithTheNewPassword() throws Exception {
        Screens.smsScreen().findViewById(R.id.passwordlogin_tv).performClick();
        Activity password = Screens.next(2000);
        assertTrue(password instanceof PassWordLoginActivity);
        ((TextView) password.findViewById(R.id.enterNum_et)).setText("13800000001");
        ((TextView) password.findViewById(R.id.password_et)).setText("wrong1");
        password.findViewById(R.id.login_btn).performClick();
        Screens.settleUntil(password, "账号或密码错误");
        // A failed password log-in shows the server's message on the screen's own TextView, not in
        // a toast.
        assertEquals("账号或密码错误", ((TextView) password.findViewById(R.id.loginmessage_tv)).getText().toString());

        password.findViewById(R.id.forgetpwd_tv).performClick();
        Activity reset = Screens.next(2000);
        assertTrue(reset instanceof ForgetPwdUernameActivity);
        // The reset screen starts from the number typed on the password screen, so getting the
        // code needs no new input.
        reset.findViewById(R.id.getcode_btn).performClick();
        Screens.settleUntil(reset, "验证码已发送，请注意查收~");
        assertEquals("验证码已发送，请注意查收~", toast());
        ((TextView) reset.findViewById(R.id.enter_code_et))
                .setText(backend.store.getAsJsonObject("smsCodes").get("13800000001").getAsString());
        ((TextView) reset.findViewById(R.id.enter_new_pwd_et)).setText("newpass1");
        reset.findViewById(R.id.submission_tv).performClick();
        Screens.settleUntil(reset, "密码修改成功");
        assertEquals("密码修改成功", toast());
        // Success closes the reset screen and returns to the same password screen object, which is
        // reused below.
        assertTrue(reset.isFinishing());
        // The server now holds the new password as typed.
        assertEquals("newpass1", backend.find("users", "username", "13800000001").get("pwd").getAsString());

        ((TextView) password.findViewById(R.id.password_et)).setText("newpass1");
        password.findViewById(R.id.login_btn).performClick();
        assertTrue(Screens.last(8000) instanceof MainActivity);
        assertTrue(prefs().getBoolean("login_state", false));
    }
}
