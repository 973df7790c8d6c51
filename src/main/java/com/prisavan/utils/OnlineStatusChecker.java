/*
 * Checks in the background whether the current login session is still accepted by the server, and
 * logs the user out locally when it is not. PollingTask calls poll on its own schedule; poll posts
 * uid, sessionid and device id, and OnlineCheckListener handles the reply.
 */
package com.prisavan.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineStatusChecker extends PollingTask {
  private OnlineCheckListener listener;

  public OnlineStatusChecker(BaseActivity activity) {
    super(activity);
  }

  @Override
  protected void poll() {
    // One fixed uid is never checked, so no request is sent for that account.
    if (TextUtils.equals("462D049EB2338AFA", App.getAccount(activity).getUid())) {
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", App.getAccount(activity).getUid());
    params.put("sessionid", App.getAccount(activity).getSessionid());
    params.put("uuid", App.getDeviceId(activity));
    // A new listener is made for each poll and kept in the field; no error listener is passed, so
    // network failures are ignored.
    listener = new OnlineCheckListener();

    VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/checkUserOnline", params, listener, null);
  }

  class OnlineCheckListener implements Response.Listener {
    @Override
    public void onResponse(Object response) {
      try {
        JSONObject json = new JSONObject(response.toString());

        int errorCode = json.optInt("errcode");

        // On error 10005 polling is stopped through App, both login flags are cleared in the
        // default preferences, the login mode screen opens with isOnline true, and all activities
        // are finished. A missing errcode reads as 0 and does nothing.
        if (errorCode == 10005) {
          App.getInstance().stopMonitor();
          SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
          sp.edit().putBoolean("login_state", false).commit();
          sp.edit().putBoolean("weixinlogin", false).commit();
          activity.startActivity(new Intent(activity, ChooseLoginModeActivity.class).putExtra("isOnline", true));
          App.finishAll();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
  }
}
