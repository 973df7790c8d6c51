/*
 * Tests session handling against the backend server. Each test logs in through Screens, then
 * changes the user's record in the backend store (its session id, a disabled flag or its password)
 * so the app's next poll or request meets a session error. It then checks which screen the app
 * starts, what it stores and what the alert says. The store is not reseeded between tests, so what
 * one test leaves on the user, such as the changed password, stays for the tests that run after
 * it.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prisavan.activities.MainActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.utils.VolleyHttpUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The session: a timed-out one (errcode 40051) clears the log-in and opens the log-in choice; a log-in starts the
 * online check and the session refresh; a log-in elsewhere signs out; sessions the server ended (40052, 40006) lead to
 * the password log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Started once for the class and shared by all its tests.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Clicks the view showing the text under the root, or its nearest clickable parent; false when there is none. */
    static boolean tap(View root, String text) {
        // Only a TextView whose whole text equals the given one matches. From it the walk goes up
        // to the first ancestor that has a click listener.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View view = root;
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        // Children are searched depth-first in order, and the search stops at the first click.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens 历年真题 from the home tab and confirms the alert its request brings; returns the alert's text. */
    static String endedSessionAlert(Activity home) throws Exception {
        // The home tab is opened, and its content is given a second to load before the entry is
        // tapped.
        home.findViewById(R.id.main_homebar_ll).performClick();
        Screens.settle(1000);
        tap(home.findViewById(R.id.icon_vp), "历年真题");
        // The start the entry asks for is built, so the alert's request runs from that screen.
        Screens.next(2000);
        Screens.settle(1500);
        // The latest dialog is taken as the alert the reply brought.
        Dialog alert = ShadowDialog.getLatestDialog();
        // The texts are read before the alert is confirmed, because confirming dismisses it and
        // texts skips dialogs that are not showing. They are joined with | so callers can check
        // for a part of them.
        String text = String.join("|", Screens.texts(home));
        assertTrue(tap(alert.getWindow().getDecorView(), "确定"));
        return text;
    }

    @Test
    public void loginStartsTheChecksAndALoginElsewhereSignsOut() throws Exception {
        Activity home = Screens.login(backend, "13800000001");
        JsonObject user = backend.find("users", "username", "13800000001");
        // The refresh is called at once with the current session id rather than waiting for its
        // schedule. The backend marks the user sessionRenewed when it receives it.
        App.getInstance().refreshSession(user.get("sessionid").getAsString());
        Screens.settle(1000);
        assertTrue(user.has("sessionRenewed"));
        assertNotNull(ReflectionHelpers.getField(App.getInstance(), "sessionRefreshTask"));

        // The current id moves to oldSessions and a new one takes its place, so the old session
        // looks as though it was replaced by a log-in elsewhere.
        user.getAsJsonArray("oldSessions").add(user.get("sessionid"));
        user.addProperty("sessionid", "s-elsewhere");
        // The monitor's poll is called directly through reflection, so the check runs now instead
        // of on its timer.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(App.getInstance(), "monitor"), "poll");
        Activity login = Screens.next(8000);
        assertTrue(login instanceof ChooseLoginModeActivity);
        Screens.settle(300);
        assertTrue(String.join("", Screens.texts(login)).contains("你的账号在别处登录了"));
        // The default is true, so false shows the app wrote a logged-out state.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("login_state", true));

        // The choice screen's log-in button opens the SMS screen here, as in smsScreen, and that
        // screen is handed to the login overload.
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(Screens.login(backend, "13800000001", Screens.next(2000)) instanceof MainActivity);
        Object monitor = ReflectionHelpers.getField(App.getInstance(), "monitor");
        // A non-null future means the monitor was scheduled again for the new session.
        assertNotNull("the new session is checked", ReflectionHelpers.getField(monitor, "future"));
    }

    @Test
    public void endedSessionsShowTheAlertAndOpenThePasswordLogin() throws Exception {
        Activity home = Screens.login(backend, "13800000001");
        // The disabled flag makes the backend end the session on the user's next request.
        backend.find("users", "username", "13800000001").addProperty("disabled", true);
        assertTrue(endedSessionAlert(home).contains("账号已被停用,请重新登录"));
        Activity password = Screens.next(2000);
        assertTrue(password instanceof PassWordLoginActivity);
        // The flag is removed so the password log-in below succeeds.
        backend.find("users", "username", "13800000001").remove("disabled");

        ((TextView) password.findViewById(R.id.enterNum_et)).setText("13800000001");
        ((TextView) password.findViewById(R.id.password_et)).setText("abc123");
        password.findViewById(R.id.login_btn).performClick();
        // last takes the final screen the log-in opens, which is used as the new home.
        home = Screens.last(8000);
        home.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(1000);
        // Settings, then change password, then forgot password leads to the reset screen, each
        // opened by next.
        home.findViewById(R.id.set_up_rl).performClick();
        Screens.next(2000).findViewById(R.id.modify_pwd_rl).performClick();
        Screens.next(2000).findViewById(R.id.forgetpwd_tv).performClick();
        Activity reset = Screens.next(2000);
        reset.findViewById(R.id.getcode_btn).performClick();
        // The settle lets the code request finish, so the smsCodes entry read next holds the new
        // code.
        Screens.settle(1500);
        ((TextView) reset.findViewById(R.id.enter_code_et))
                .setText(backend.store.getAsJsonObject("smsCodes").get("13800000001").getAsString());
        ((TextView) reset.findViewById(R.id.enter_new_pwd_et)).setText("newpass2");
        reset.findViewById(R.id.submission_tv).performClick();
        Screens.settle(1500);
        // After the reset, the session's next request brings the alert that the password changed.
        assertTrue(endedSessionAlert(home).contains("您的密码已修改，请使用新密码重新登录"));
        assertTrue(Screens.next(2000) instanceof PassWordLoginActivity);
    }

    @Test
    public void timedOutSessionLogsOutAndOpensTheLoginChoice() {
        // commit writes at once, so the stored log-in state is true before the check runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("login_state", true).commit();

        // The raw reply with errcode 40051 is passed straight to the check, with no request made.
        assertTrue(VolleyHttpUtil.checkLoginExpired("{\"errcode\":40051,\"errmsg\":\"\"}"));

        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("login_state", true));
        // The start is read from the shadow application and resolved through the package manager,
        // which gives the activity's class name whether the intent named it or not.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void otherRepliesAreNotASessionTimeout() {
        // A reply with another errcode and a body that is not JSON both return false.
        assertFalse(VolleyHttpUtil.checkLoginExpired("{\"errcode\":0}"));
        assertFalse(VolleyHttpUtil.checkLoginExpired("not json"));
    }
}
