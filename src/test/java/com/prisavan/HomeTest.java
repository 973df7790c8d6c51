package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.bean.Account;
import com.prisavan.loginandregister.AdvertisementOneActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import backend.BackendServer;

/** The home page, its ads and the official account, after a log-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void freshStart() {
        App.enabledFlag = true;
        App.firstLaunch = true;
    }

    /** Logged in as the seeded user with courses 101 and 102, the launcher's way home (open-screen ad skipped). */
    static MainActivity home() throws Exception {
        Account a = new Gson().fromJson("{\"uid\":\"1\",\"sessionid\":\"s-seed-1\",\"username\":\"13800000001\"}", Account.class);
        App.saveAccount(RuntimeEnvironment.getApplication(), a);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("login_state", true)
                .putString("App_category", "{\"categoryId\":1189,\"isShowUnit\":1,\"courseList\":[{\"id\":\"101\",\"title\":\"初级会计实务\"},{\"id\":\"102\",\"title\":\"经济法基础\"}]}").commit();
        Screens.launch();
        Screens.next(8000).findViewById(R.id.id_jump).performClick();
        MainActivity main = (MainActivity) Screens.next(3000);
        Screens.settle(1500);
        return main;
    }

    /** Clicks the view showing the text, or its nearest clickable parent, under the root. */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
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
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2027-05-16"));
        assertTrue(texts, texts.contains("距离最近一次考试还有 |" + days + "|初级会计实务| 天"));
        assertTrue(texts.contains("考点练习|智能刷题|每日一练|历年真题"));
        assertTrue(texts.contains("2027年初级会计职称考试报名时间公布"));
        assertTrue(texts.contains("初级会计实务冲刺卷二") && !texts.contains("初级会计实务押题卷"));
        assertTrue(texts.contains("初级会计实务精讲（试听）"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_classbar_ll).getVisibility());
        assertEquals(App.pushRegistrationId, backend.find("pushRegistrations", "userid", "1").get("registrationId").getAsString());

        ShadowDialog.getLatestDialog().dismiss();
        tap(main.findViewById(R.id.icon_vp), "历年真题");
        assertTrue(Screens.next(2000) instanceof TopicOfThePastYearsActivity);
    }
}
