/*
 * Posts a setremainder request for the selected course on every poll and reacts to the server's
 * answer with an upgrade dialog or a login popup. PollingTask calls poll each interval, which
 * sends times 60 with remainderType; RemainderResponseListener stops polling and shows the upgrade
 * dialog on error 10004, or shows the login popup on 20004.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MessageDialogBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemainderReminder extends PollingTask {
  /**
   * Taken from the app's selected course on the first setRemainder call and kept after that, so
   * later course changes are not picked up.
   */
  private HomeSelectCourse.CourseListBean course;
  /**
   * Sent as the type field of every request.
   */
  private String remainderType;

  private boolean enabled;

  /**
   * Built once and reused for each upgrade prompt.
   */
  private MessageDialogBuilder upgradeDialog;

  private RemainderResponseListener listener;
  private app.advert.CustomDialog popupDialog;

  public RemainderReminder(BaseActivity activity, String remainderType) {
    super(activity);
    this.remainderType = remainderType;
  }

  /**
   * Hides the keyboard before showing. Declining sets RESULT_OK on the activity and goes back;
   * accepting opens the service selection screen with upcoursetag 1 and fromid 2 and then goes
   * back as well.
   */
  private void showUpgradeDialog(String message) {
    if (upgradeDialog == null) {
      upgradeDialog = MessageDialogBuilder.create(activity);
    }
    KeyboardUtils.hideKeyboard(activity);
    upgradeDialog.setMessage("升级题库", message, Gravity.CENTER)
            .setNegativeButton("放弃", new CommonDialog.DialogClickListener() {
              @Override
              public void onClick(int which, View childView) {
                activity.setResult(Activity.RESULT_OK);
                activity.onBackPressed();
              }
            })
            .setPositiveButton("升级题库", new CommonDialog.DialogClickListener() {
              @Override
              public void onClick(int which, View childView) {
                activity.startActivity(new Intent(activity, SelectServicesActivity.class).putExtra("upcoursetag",1).putExtra("fromid",2));
                activity.onBackPressed();
              }
            });

    upgradeDialog.show();
  }

  /**
   * Only delegates to PollingTask, as does stop.
   */
  @Override
  public void start() {
    super.start();
  }

  @Override
  public void stop() {
    super.stop();
  }

  /**
   * The layout is inflated anew on each call and set as content of a dialog created only once; the
   * login button opens the short message login screen, the close button finishes the activity, and
   * both dismiss the popup.
   */
  public void showLoginPopup() {
    View view = LayoutInflater.from(activity).inflate(R.layout.com_brush_login_popw, null);
    if (popupDialog == null)
      popupDialog = new app.advert.CustomDialog(activity, 0, 0, view, R.style.MyDialogStyle);

    view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = new Intent(activity, ShortMessageLoginActivity.class);
        activity.startActivity(intent);
        popupDialog.dismiss();
      }
    });

    view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.finish();
        popupDialog.dismiss();
      }
    });

    popupDialog.setContentView(view);
    popupDialog.show();
    VdsAgent.showDialog(popupDialog);
  }

  /**
   * times is sent as text, for example "60" from poll; no error listener is given, so failed
   * requests are ignored.
   */
  public void setRemainder(int times) {
    if (course == null) {
      course = App.getInstance().selectedCourse;
    }

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("uid", App.getAccount(activity).getUid());
    params.put("sessionid", App.getAccount(activity).getSessionid());
    params.put("courseid", course.getId());
    params.put("times", String.valueOf(times));
    params.put("type", remainderType);
    params.put("market", App.channel);

    listener = new RemainderResponseListener();
    VolleyHttpUtil.postForm(App.apiBaseUrl + "/study/setremainder", params, listener, null);
  }

  @Override
  protected void poll() {
    setRemainder(60);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  class RemainderResponseListener implements Response.Listener {
    @Override
    public void onResponse(Object response) {
      try {
        JSONObject json = new JSONObject(response.toString());

        int errorCode = json.optInt("errcode");
        String message = json.optString("errmsg");

        if (errorCode == 10004) {
          // Polling stops first so no further requests go out while the dialog is shown.
          stop();
          showUpgradeDialog(message);
        } else if (errorCode == 20004) {
          showLoginPopup();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
