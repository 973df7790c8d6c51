package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Getting in: SMS log-in and registration. */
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
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void smsLoginGoesHomeWithTheUsersCourses() throws Exception {
        Activity home = Screens.login(backend, "13800000001");
        assertTrue(home instanceof MainActivity);
        assertTrue(prefs().getBoolean("login_state", false));
        JsonObject user = backend.find("users", "username", "13800000001");
        assertEquals(user.get("sessionid").getAsString(), App.getAccount(home).getSessionid());
        assertEquals("101", App.getInstance().courseList.getCourseList().get(0).getId());
        assertEquals(2, App.getInstance().courseList.getCourseList().size());
    }

    @Test
    public void smsLoginOfAnUnknownNumberRegistersAndChoosesAnExam() throws Exception {
        Activity next = Screens.login(backend, "13900000002");
        assertTrue(next instanceof SelectExaminActivity);
        JsonObject user = backend.find("users", "username", "13900000002");
        assertEquals(user.get("uid").getAsString(), App.getAccount(next).getUid());
        assertEquals("1", prefs().getString("isNewRegister", null));
    }
}
