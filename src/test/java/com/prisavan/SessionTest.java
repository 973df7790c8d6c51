package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.prisavan.utils.VolleyHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A timed-out session (errcode 40051) clears the log-in and opens the log-in choice; other replies pass on. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void timedOutSessionLogsOutAndOpensTheLoginChoice() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("login_state", true).commit();

        assertTrue(VolleyHttpUtil.checkLoginExpired("{\"errcode\":40051,\"errmsg\":\"\"}"));

        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("login_state", true));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void otherRepliesAreNotASessionTimeout() {
        assertFalse(VolleyHttpUtil.checkLoginExpired("{\"errcode\":0}"));
        assertFalse(VolleyHttpUtil.checkLoginExpired("not json"));
    }
}
