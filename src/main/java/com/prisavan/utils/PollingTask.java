/*
 * Runs poll repeatedly on a single background thread while started. start schedules the first poll
 * one interval after the call and each next one an interval after the previous poll finishes; stop
 * cancels it and shuts the executor down, and a later start builds a new executor.
 */
package com.prisavan.utils;

import com.prisavan.activities.BaseActivity;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class PollingTask {
  protected BaseActivity activity;

  /**
   * 30 seconds, used both as initial delay and as the gap between polls.
   */
  private long intervalMillis = 30 * 1000;

  private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);

  private class PollTask extends TimerTask {
    @Override
    public void run() {
      poll();
    }
  }

  private ScheduledFuture future;


  public PollingTask(BaseActivity activity) {
    this.activity = activity;
  }

  public void stop() {
    if (this.future != null) {
      this.future.cancel(true);
      this.future = null;
    }
    executor.shutdown();
  }

  public void start() {
    // A second start while already running is ignored.
    if (this.future != null) {
      return;
    }
    if (executor.isShutdown()) {
      executor = new ScheduledThreadPoolExecutor(1);
    }
    this.future = executor.scheduleWithFixedDelay(new PollTask(), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
  }

  protected abstract void poll();
}
