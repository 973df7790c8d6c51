/*
 * Saves the last play position of a video to the server when enabled, and runs a caller's task
 * repeatedly on a single background thread. reportPosition posts uid, sessionid, type, code and
 * position to the video API with empty success and error handlers; schedule and cancel manage the
 * timer.
 */
package com.prisavan.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoProgressReporter {
  private Future future;


  ScheduledExecutorService executor;

  private HomeSelectCourse.CourseListBean course;
  private Context context;

  /**
   * Off by default, so reportPosition sends nothing until setEnabled(true) is called.
   */
  private Boolean enabled = false;

  public VideoProgressReporter(Context context) {
    this.context = context;
    executor = new ScheduledThreadPoolExecutor(1);
  }

  public void setCourse(HomeSelectCourse.CourseListBean course) {
    this.course = course;
  }

  public Boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public void reportPosition(String code, String lastPosition, String type, String paperId,String warestatus) {
    if (!enabled) {
      return;
    }
    if (course == null) {
      course = App.getInstance().selectedCourse;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", App.getAccount(context).getUid());
    params.put("sessionid", App.getAccount(context).getSessionid());
    params.put("courseid", warestatus);
    params.put("type", type);
    params.put("code", code);
    params.put("lastposition", lastPosition);
    VolleyHttpUtil.postForm(App.apiBaseUrl + "/video/setLastPlayPosition", params, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    });
  }

  /**
   * Uses a fixed delay: the first run comes 10 seconds after the call, and each later run starts
   * 10 seconds after the previous one ends. The stored future is overwritten, so cancel reaches
   * only the latest task.
   */
  public void schedule(TimerTask task) {
    if (executor.isShutdown()) {
      executor = new ScheduledThreadPoolExecutor(1);
    }
    future = executor.scheduleWithFixedDelay(task, 10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
  }

  /**
   * Cancels with interruption and shuts down the executor; a later schedule creates a fresh one.
   */
  public void cancel() {
    if (future != null) {
      future.cancel(true);
      future = null;
    }
    executor.shutdown();
  }
}
