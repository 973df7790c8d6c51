/*
 * Queues tracked events and consumes them one at a time on a dedicated background thread, turning
 * each matching event into a popup shown on the main thread. trackEvent adds events to a
 * concurrent queue, skipping duplicates, and wakes the consumer. The consumer drops expired events
 * and reports a timeout for them. Otherwise it asks the show ruler for a matching popup, posts the
 * dialog to the main thread and blocks on mLock until the dialog reports a load failure or a
 * dismissal. updateTouchEventConfig must run before start, because start does nothing until a
 * ruler exists.
 */
package com.growingio.android.sdk.gtouch.event;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.growingio.android.sdk.gtouch.rule.PopupWindowShowRuler;
import com.growingio.android.sdk.gtouch.rule.ShowRuler;
import com.growingio.android.sdk.gtouch.utils.DebugTrackHelper;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.EventPopupDialog;
import com.growingio.android.sdk.gtouch.widget.webview.TouchWebView;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用于拦截埋点事件的管道
 */
public class TackEventPipeline {
    private static final String TAG = "TackEventPipeline";
    /**
     * Monitor that onWait and onRun synchronize on to park and wake the consumer.
     */
    private final Object mLock;
    private boolean mStarted;
    /**
     * False while the consumer is idle or blocked behind a popup; trackEvent only tries to wake it
     * when this is false.
     */
    private volatile boolean mRunning;
    /**
     * Holds the event from poll until consumeTrack returns, including the time spent blocked while
     * its popup is shown; used to reject duplicates and to decide whether to wake the consumer.
     */
    private volatile TrackEvent mCurrentConsumeTrackEvent;
    /**
     * Set to null by stop, after which show and timeout reporting post nothing to the main thread.
     */
    private volatile Handler mUiHandler;
    private Thread mEventConsumerThread; // 消费线程
    private ConcurrentLinkedQueue<TrackEvent> mTrackEventQueue;// Track Message 缓存池
    protected ShowRuler<PopupWindowEvent, TrackEvent> mShowRuler; // 弹窗显示筛选器
    private EventPopupDialog mEventPopupDialog; // 弹窗对话框
    private TouchWebView mTouchWebView; // H5支持

    public TackEventPipeline() {
        mLock = new Object();
        mStarted = false;
        // Starts true so trackEvent does not try to wake a consumer that has never waited; the
        // consumer clears it before each wait.
        mRunning = true;
        mCurrentConsumeTrackEvent = null;
        mUiHandler = new Handler(Looper.getMainLooper());
        mTrackEventQueue = new ConcurrentLinkedQueue<>();
        // Created here but started only by start, at most once.
        mEventConsumerThread = new Thread(new TrackEventConsumer());
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * 启动消费线程
     */
    public void start() {
        // A repeat call after a successful start returns; if isReady is false nothing happens, and
        // start can be called again after a config arrives.
        if (mStarted) {
            return;
        }
        if (isReady()) {
            mStarted = true;
            mEventConsumerThread.start();
        }
    }

    /**
     * Drops queued events and pending main-thread posts, then cancels any popup dialog that
     * exists.
     */
    public void stop() {
        mTrackEventQueue.clear();
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;

        if (mEventPopupDialog != null) {
            mEventPopupDialog.cancelShow();
        }
    }

    /**
     * 埋点事件消费者
     */
    private final class TrackEventConsumer implements Runnable {
        @SuppressWarnings("InfiniteLoopStatement")
        @Override
        public void run() {
            while (true) {
                // Cleared before the empty check so that a trackEvent arriving between the check
                // and the wait sees false and calls onRun, which makes the wait loop exit at once.
                mRunning = false;
                if (mTrackEventQueue.isEmpty()) {
                    onWait();
                }
                mRunning = true;
                //消费
                mCurrentConsumeTrackEvent = mTrackEventQueue.poll();
                // poll can yield null if the queue was cleared after the wake-up or the wait was
                // interrupted; the loop just tries again.
                if (mCurrentConsumeTrackEvent == null) {
                    continue;//Retry poll queue msg
                }
                Logger.d(TAG, "Consumer track event action = " + mCurrentConsumeTrackEvent.getAction()
                        + ", type = " + mCurrentConsumeTrackEvent.getType());
                // Can block here inside show until the popup fails to load or is dismissed.
                consumeTrack(mCurrentConsumeTrackEvent);
                Logger.d(TAG, "Consume track end, " + mCurrentConsumeTrackEvent);
                mCurrentConsumeTrackEvent = null;
            }
        }

        private void consumeTrack(final TrackEvent event) {
            //消费之前判断是否过期
            if (event.getExpiringTime() <= TimeUtil.getMeasuringTime()) {
                Logger.e(TAG, "Action " + event.getAction() + " is timeout");
                final EventPopupListener listener = GTouchManager.getInstance().getTouchConfig().getEventPopupListener();
                // The listener is read on the consumer thread and called on the main thread;
                // nothing is posted when there is no listener or after stop.
                if (listener != null && mUiHandler != null) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTimeout(event.getAction(), event.getType());
                            DebugTrackHelper.exceptionStage("弹窗事件超时");
                        }
                    });
                }
                return;
            }
            // 过滤
            PopupWindowEvent windowEvent = mShowRuler.filterMessage(event);
            if (windowEvent != null) {
                Logger.d(TAG, "There has window event");
                DebugTrackHelper.hitEventPopupStage(windowEvent.getName());
                // Start Popup window
                if (!TextUtils.isEmpty(windowEvent.getContent())) {
                    show(windowEvent, event.getExpiringTime());
                }
            } else {
                Logger.d(TAG, "There has nothing window event");
            }
        }
    }


    /**
     * 增加埋点事件到消息池
     */
    public void trackEvent(TrackEvent trackEvent) {
        Logger.d(TAG, "trackEvent: " + trackEvent);
        if (trackEvent == null) {
            return;
        }
        // Duplicates are judged by action and type only, so a second event differing only in
        // variables or expiry is dropped while the first is queued.
        if (mTrackEventQueue.contains(trackEvent)) {
            Logger.d(TAG, trackEvent.toString() + "is contains");
            return;
        }
        if (isLoadingOrShowing(trackEvent)) {
            Logger.d(TAG, trackEvent.toString() + " is loading or showing");
            return;
        }
        mTrackEventQueue.offer(trackEvent);
        // If mRunning is false because a popup is showing, the current event is non-null and the
        // new event waits in the queue until the dialog releases the consumer.
        if (!mRunning) {
            if (!isLoadingOrShowing()) {
                onRun();
            }
        }
    }

    private boolean isLoadingOrShowing() {
        return mCurrentConsumeTrackEvent != null;
    }

    private boolean isLoadingOrShowing(TrackEvent trackEvent) {
        return trackEvent.equals(mCurrentConsumeTrackEvent);
    }

    /**
     * 更新弹窗配置
     */
    public void updateTouchEventConfig(TouchEventConfig messageDao) {
        if (messageDao == null) {
            return;
        }
        if (mShowRuler == null) {
            mShowRuler = new PopupWindowShowRuler();
        }
        mShowRuler.updateTouchMessagesPool(messageDao.getPopupWindows());
    }


    /**
     * 管道是否完全准备好
     */
    public boolean isReady() {
        return mShowRuler != null;
    }

    public boolean isEventPopupShowing() {
        return mEventPopupDialog != null && mEventPopupDialog.isShowing();
    }

    public boolean hasTrackEvent(TrackEvent event) {
        return mTrackEventQueue.contains(event) || isLoadingOrShowing(event);
    }

    /**
     * Leaves the event being consumed and any visible popup untouched.
     */
    public void clearAllTrackEvents() {
        mTrackEventQueue.clear();
    }

    private void onWait() {
        synchronized (mLock) {
            try {
                // The loop absorbs spurious wake-ups; an interrupt ends the wait early with
                // mRunning still false, and the caller carries on.
                while (!mRunning) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                Logger.e(TAG, e);
            }
        }
    }

    private void onRun() {
        synchronized (mLock) {
            // The check under the lock makes repeated wake-ups harmless; the flag is set before
            // notifyAll so the waiting loop can exit.
            if (mRunning) {
                return;
            }
            mRunning = true;
            mLock.notifyAll();
        }
    }

    private void show(final PopupWindowEvent windowEvent, final long expiringTime) {
        // After stop the method returns without blocking, so the consumer continues to the next
        // event.
        if (mUiHandler == null) {
            return;
        }
        Logger.d(TAG, "Load and show action " + windowEvent.getRule().getAction());
        // Cleared before posting so the onWait below blocks, and so an early onRun from the dialog
        // listener still sees false and notifies.
        mRunning = false;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The web view is built once on the main thread and reused by later popups.
                if (mTouchWebView == null) {
                    try {
                        mTouchWebView = new TouchWebView(GTouchManager.getInstance().getAppContext());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        // In debug mode the error is rethrown on the main thread; otherwise the
                        // init error flag is set and no dialog is created.
                        if (GTouchManager.getInstance().getTouchConfig().isDebugEnable()) {
                            throw throwable;
                        } else {
                            GTouchManager.getInstance().setInitError(true);
                            return;
                        }
                    }

                }
                mEventPopupDialog = EventPopupDialog.create(windowEvent, new EventPopupDialogListener(), expiringTime);
                mEventPopupDialog.loadAndShow();
            }
        });
        // Parks the consumer thread until EventPopupDialogListener calls onRun.
        onWait();
    }

    /**
     * A load failure or a dismissal releases the blocked consumer; onShow deliberately keeps it
     * parked.
     */
    private class EventPopupDialogListener implements EventPopupDialog.OnStateChangedListener {

        @Override
        public void onLoadFailed() {
            onRun();
        }

        @Override
        public void onShow() {
            // pipe 阻塞直到dialog dismiss
        }

        @Override
        public void onDismiss() {
            onRun();
        }

    }
}
