/*
 * Turns the base pipeline into a preview pipeline. It uses the preview show ruler, and it records
 * a preview error code whenever a popup fails to load or times out. Each config update creates the
 * ruler if needed and refreshes its pool. It then replaces the listener in the global touch config
 * with a wrapper that forwards every callback to the listener that was set before.
 */
package com.growingio.android.sdk.gtouch.event;

import com.growingio.android.sdk.common.scan.ScanErrorMessage;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.growingio.android.sdk.gtouch.rule.PopupWindowPreviewShowRuler;

/**
 * 用于拦截埋点事件的管道
 */
public class PreviewTackEventPipeline extends TackEventPipeline {

    @Override
    public void updateTouchEventConfig(TouchEventConfig messageDao) {
        // A null config leaves both the ruler and the listener as they were.
        if (messageDao == null) {
            return;
        }
        // The ruler is built once and later updates only refresh its pool; the base isReady
        // depends on this field being non-null.
        if (mShowRuler == null) {
            mShowRuler = new PopupWindowPreviewShowRuler();
        }
        mShowRuler.updateTouchMessagesPool(messageDao.getPopupWindows());
        //add exception capture for load failure and timeout
        final EventPopupListener originListener = GTouchManager.getInstance().getTouchConfig().getEventPopupListener();
        GTouchManager.getInstance().getTouchConfig().setEventPopupListener(new EventPopupListener() {
            @Override
            public void onLoadSuccess(String action, String type) {
                if (originListener != null) {
                    originListener.onLoadSuccess(action, type);
                }
            }

            @Override
            public void onLoadFailed(String action, String type, int errorCode, String errorMessage) {
                // The error code is recorded before forwarding, so it is set even when no earlier
                // listener exists.
                ScanErrorMessage.setPreviewError(-1003);
                if (originListener != null) {
                    originListener.onLoadFailed(action, type, errorCode, errorMessage);
                }
            }

            @Override
            public boolean onClicked(String action, String type, String clickActionType) {
                if (originListener != null) {
                    return originListener.onClicked(action, type, clickActionType);
                }
                return false;
            }

            @Override
            public void onCancel(String action, String type) {
                if (originListener != null) {
                    originListener.onCancel(action, type);
                }
            }

            @Override
            public void onTimeout(String action, String type) {
                ScanErrorMessage.setPreviewError(-1004);
                if (originListener != null) {
                    originListener.onTimeout(action, type);
                }
            }
        });
    }
}
