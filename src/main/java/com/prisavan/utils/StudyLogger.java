/*
 * Sends study events such as video watching and practice to a collection service, and offers a
 * timer for repeated tasks. Each report builds an event with action and module; send merges it
 * over common params, user and course fields and a per-instance page id, and posts the whole map
 * as one JSON string in the content field. schedule and cancel manage a single-thread executor
 * that runs a caller's task every 10 seconds.
 */
package com.prisavan.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyLogger {
  private Future future;

  private ScheduledExecutorService executor;

  private HomeSelectCourse.CourseListBean course;
  private Context context;

  /**
   * On by default; when off, both report methods return without sending.
   */
  private Boolean enabled = true;

  private String pageId;

  public StudyLogger(Context context) {
    this.context = context;
    // One random page id per logger instance, sent with every event.
    this.pageId = UUID.randomUUID().toString();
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

  public void reportVideoWatch(String channelNumber, String module) {
    if (!enabled) {
      return;
    }

    HashMap<String, String> params = buildEvent("watchvod", module);
    params.put("channelnumber", channelNumber);

    send(params);
  }

  public void reportPractice(HashMap<String, String> params, String module) {
    if (!enabled) {
      return;
    }

    // Caller params are merged after action and module, so a caller key with the same name
    // replaces them.
    HashMap<String, String> allParams = buildEvent("shuati", module);
    allParams.putAll(params);

    send(allParams);
  }

  private HashMap<String, String> buildEvent(String action, String module) {
    HashMap<String, String> params = new HashMap<>();

    params.put("action", action);
    params.put("module", module);

    return params;
  }

  /**
   * Course id comes from the course set on this logger, else from the app's selected course, else
   * it is left out.
   */
  private HashMap<String, String> buildUserParams() {
    HashMap<String, String> params = new HashMap<>();

    params.put("sessionid", App.getAccount(context).getSessionid());
    params.put("userid", App.getAccount(context).getUid());
    if (course != null) {
      params.put("courseid", String.valueOf(course.getId()));
    } else if (App.getInstance().selectedCourse != null) {
      params.put("courseid", String.valueOf(App.getInstance().selectedCourse.getId()));
    }

    return params;
  }

  /**
   * Later putAll calls win on duplicate keys, in the order common params, user params, pageid,
   * event; for example an event carrying courseid replaces the one from buildUserParams.
   */
  private void send(HashMap<String, String> event) {
    HashMap<String, String> params = CommonParams.getCommonParams(context);
    params.putAll(buildUserParams());
    params.put("pageid", pageId);
    params.putAll(event);

    JSONObject json = new JSONObject(params);

    HashMap<String, String> postParams = new HashMap<>();
    postParams.put("content", json.toString());
    // The system property app.collectHost replaces the default host. Replies are only parsed so
    // malformed JSON gets logged, and request errors are ignored.
    VolleyHttpUtil.postForm(System.getProperty("app.collectHost", "http://collect.example:8082") + "/CollectLog", postParams, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          new JSONObject(response);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    });
  }

  /**
   * Runs the task at a fixed rate every 10 seconds after a first delay of 10 seconds; the stored
   * future is overwritten, so cancel reaches only the latest scheduled task.
   */
  public void schedule(TimerTask task) {
    if (executor.isShutdown()) {
      executor = new ScheduledThreadPoolExecutor(1);
    }
    future = executor.scheduleAtFixedRate(task, 10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
  }

  /**
   * Also shuts down the executor, so the next schedule call creates a new one.
   */
  public void cancel() {
    if (future != null) {
      future.cancel(true);
      future = null;
    }
    executor.shutdown();
  }
}
