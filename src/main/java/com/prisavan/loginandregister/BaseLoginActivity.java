/*
 * Shared base for the log-in screens. It loads default preferences on create and runs a two-step
 * SMS code request in which a token from the first call is needed by the second. It also builds
 * the preference edits every log-in stores, and it answers message 1824 by saving the chosen
 * course list and opening MainActivity. A subclass's countdown timer is kept here so that
 * onDestroy can stop it.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.VolleyHttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the log-in screens beside ShortMessageLoginActivity share: the SMS code asked for as that screen asks
 * (/userInfo/getrandom, then /userInfo/sendsms), saving the account a log-in returns, and message 1824, the course
 * list that navigateAfterLogin asked for.
 */
public abstract class BaseLoginActivity extends BaseActivity {

    protected SharedPreferences prefs;
    /**
     * Filled from the getrandom reply and read by sendSms; it is set just before the send step
     * runs.
     */
    protected String sendSmsToken;
    /**
     * Set by subclasses when a code is sent; it is held here so onDestroy can cancel it.
     */
    protected CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Sends a code to the number; the send step's reply goes to onReply.
     */
    protected void requestSmsCode(final String phone, final Response.Listener<JSONObject> onReply) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ip", IpUtils.getIpAddress());
        // Step one trades the device IP for a sendsms_token. Only errcode 0 moves on to the send
        // step; a missing errcode reads as -1 and shows the network error toast.
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getrandom", map, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode", -1) == 0) {
                    sendSmsToken = json.optString("sendsms_token");
                    sendSms(phone, onReply);
                } else {
                    showToast2(R.string.network_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> showNetworkErrorToast());
    }

    private void sendSms(String phone, final Response.Listener<JSONObject> onReply) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sendsms_token", sendSmsToken);
        map.put("mobile", phone);
        map.put("market", App.channel);
        // The progress dialog covers only the send step, and the caller's listener runs after it
        // is dismissed.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/sendsms", map, response -> {
            dismissProgress();
            try {
                // The listener receives the whole reply and must check errcode itself; a non-JSON
                // body never reaches it.
                onReply.onResponse(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showNetworkErrorToast();
        });
    }

    /**
     * Saves the account a log-in returned, as the other log-in screens do; the caller adds its own keys and applies.
     */
    protected SharedPreferences.Editor saveLogin(JSONObject json, Account account) {
        // Returns the editor without applying it, so the caller can add its own keys and commit
        // everything in one write.
        App.loggedFlag = false;
        App.saveAccount(context, account);
        return prefs.edit().putBoolean("login_state", true)
                .putString("app_account", json.toString())
                .putString("account_user", account.getUsername())
                .putString("sessionid", account.getSessionid())
                .putString("uid", account.getUid())
                .putBoolean("isTryLogin", false);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // msg.obj carries the course list and arg1 the show-unit flag; a message without a list is
        // ignored.
        if (msg.what == 1824 && msg.obj != null) {
            HomeSelectCourse homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setCategoryId(Integer.valueOf("1189"));
            homeSelectCourse.setCourseList((List) msg.obj);
            homeSelectCourse.setIsShowUnit(msg.arg1);
            // Saved as JSON under App_category before MainActivity is opened with the same object.
            prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
            startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", homeSelectCourse));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks once the screen is gone; otherwise they would keep updating its views.
        if (timer != null) {
            timer.cancel();
        }
    }
}
