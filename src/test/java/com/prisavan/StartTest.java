/*
 * Checks the start-up path against one BackendServer shared by the class. Each test launches the
 * app with Screens.launch, follows the screens that open with Screens.next, and reads the extras
 * each screen was given. The saved preferences decide where the open-screen ad leads. The one test
 * that changes the shared store restores it in finally, so the other tests still see the seeded
 * ads.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.loginandregister.AdvertisementOneActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The start: launcher, open-screen ad, then where the saved state leads (log-in choice with its consent, exam choice, home). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void loggedOutUserSeesTheOpenScreenAdThenTheLoginChoiceWithConsent() throws Exception {
        Screens.launch();
        Activity ad = Screens.next(8000);
        assertTrue(ad instanceof AdvertisementOneActivity);
        // With no saved log-in state, the ad screen is told to go on to "login". The expected
        // image URL is built from backend.baseUrl(), so the check holds whatever base URL the
        // server reports.
        assertEquals("login", ad.getIntent().getStringExtra("act"));
        ADMData banner = (ADMData) ad.getIntent().getSerializableExtra("banner");
        assertEquals(backend.baseUrl() + "/files/home/open.png", banner.getList().get(0).getImg());

        // Tapping id_jump leaves the ad at once, so the next screen is the log-in choice.
        ad.findViewById(R.id.id_jump).performClick();
        Activity login = Screens.next(2000);
        assertTrue(login instanceof ChooseLoginModeActivity);
        Screens.settle(500);
        assertTrue(String.join("", Screens.texts(login)).contains("《用户协议》与《隐私政策》"));
    }

    @Test
    public void loggedInUserGoesHomeWithTheSavedCoursesOrChoosesAnExamFirst() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes the preference before returning, unlike apply(), so the launch below
        // already reads the logged-in state.
        prefs.edit().putBoolean("login_state", true).commit();
        Screens.launch();
        // Logged in but with no saved App_category, the ad screen is pointed at "selectExamin".
        assertEquals("selectExamin", Screens.next(8000).getIntent().getStringExtra("act"));

        // Once a category with a single course (id "11") is saved, the same launch points the ad
        // screen at "main" and hands that course list on as the HomeSelectCourse extra.
        prefs.edit().putString("App_category", "{\"categoryId\":1189,\"courseList\":[{\"id\":\"11\",\"title\":\"T\"}]}")
                .commit();
        Screens.launch();
        Intent toAd = Screens.next(8000).getIntent();
        assertEquals("main", toAd.getStringExtra("act"));
        assertEquals("11", ((HomeSelectCourse) toAd.getSerializableExtra("homeSelectCourse")).getCourseList().get(0).getId());
    }

    @Test
    public void withoutAnAdTheLauncherGoesStraightOn() throws Exception {
        // The seeded ads are kept so finally can put them back. With an empty array the ad screen
        // gets no banner extra, and the log-in choice follows without any tap.
        JsonArray ads = backend.store.getAsJsonArray("ads");
        backend.store.add("ads", new JsonArray());
        try {
            Screens.launch();
            Activity ad = Screens.next(8000);
            assertNull(ad.getIntent().getSerializableExtra("banner"));
            assertTrue(Screens.next(500) instanceof ChooseLoginModeActivity);
        } finally {
            backend.store.add("ads", ads);
        }
    }
}
