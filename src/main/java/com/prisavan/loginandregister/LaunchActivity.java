/*
 * Entry screen that chooses the next step for AdvertisementOneActivity and waits for the
 * open-screen ad list before starting it. The act extra is chosen from the saved log-in flag and
 * the app's course list. The ad request adds a banner only when the list has entries. Both the
 * reply and a network error lead to open, so a failed ad request never holds up the start.
 */
package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.VolleyHttpUtil;

import java.util.HashMap;

/**
 * 启动页: decides where AdvertisementOneActivity goes (act) from the saved state, asks for the open-screen ad
 * and starts AdvertisementOneActivity with act, banner and homeSelectCourse.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent next = new Intent(this, AdvertisementOneActivity.class);
        // a new start: the home page may show the official-account dialog once more
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isOpenApp", true).apply();
        HomeSelectCourse courses = App.getInstance().courseList;
        // Checked in this order: not logged in gives login; no course list or no category gives
        // selectExamin; a missing or empty subject list gives selectSubject; otherwise act is main
        // and the courses are attached.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login_state", false)) {
            next.putExtra("act", "login");
        } else if (courses == null || courses.getCategoryId() == null) {
            next.putExtra("act", "selectExamin");
        } else if (courses.getCourseList() == null || courses.getCourseList().isEmpty()) {
            next.putExtra("act", "selectSubject");
        } else {
            next.putExtra("act", "main").putExtra("homeSelectCourse", courses);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "openBanner");
        params.put("market", App.channel);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getAdList", params, response -> {
            // JsonParseException also covers malformed JSON, so a bad body leaves banner null and
            // the start continues without it.
            ADMData banner = null;
            try {
                banner = new Gson().fromJson(response, ADMData.class);
            } catch (JsonParseException ignored) {
            }
            if (banner != null && banner.getList() != null && !banner.getList().isEmpty()) {
                next.putExtra("banner", banner);
            }
            open(next);
        }, error -> open(next));
    }

    private void open(Intent next) {
        startActivity(next);
        // Finishing removes the launch screen so that Back does not return to it.
        finish();
    }
}
