/*
 * For each popup, EventPopupDialog reports at most one of onLoadSuccess, onLoadFailed or
 * onTimeout. onClicked and onCancel follow only from the user or the page.
 */
package com.growingio.android.sdk.gtouch.listener;

/**
 * 事件弹窗的状态回调；action 与 type 为触发弹窗的事件(规则)的 action 与 type
 */
public interface EventPopupListener {

    void onLoadSuccess(String action, String type);

    void onLoadFailed(String action, String type, int errorCode, String errorMessage);

    /**
     * @param clickActionType 点击跳转的地址
     * @return true 表示由应用处理点击，SDK 不再打开地址
     */
    boolean onClicked(String action, String type, String clickActionType);

    void onCancel(String action, String type);

    void onTimeout(String action, String type);
}
