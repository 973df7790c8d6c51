package com.prisavan.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 推送操作结果接收器
 *
 * 继承自极光推送的JPushMessageReceiver，用于处理各类操作的结果回调。
 *
 * 方法说明：
 * - onTagOperatorResult：处理标签操作结果事件。
 * - onCheckTagOperatorResult：处理检查标签操作结果事件。
 * - onAliasOperatorResult：处理别名操作结果事件。
 * - onMobileNumberOperatorResult：处理手机号码操作结果事件。
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {
    /**
     * 处理标签操作结果事件
     * @param context 上下文对象
     * @param jPushMessage 推送消息对象
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The shared event handler sees each result before the base receiver does.
        JPushEventHandler.getInstance().onTagOperator(context, jPushMessage);
        // The superclass call is kept after delegation, so any default SDK handling still runs.
        super.onTagOperatorResult(context, jPushMessage);
    }

    /**
     * 处理检查标签操作结果事件
     * @param context 上下文对象
     * @param jPushMessage 推送消息对象
     */
    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushEventHandler.getInstance().onCheckTagOperator(context, jPushMessage);
        // The shared handler runs first, then the base implementation, as in the other callbacks.
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * 处理别名操作结果事件
     * @param context 上下文对象
     * @param jPushMessage 推送消息对象
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushEventHandler.getInstance().onAliasOperator(context, jPushMessage);
        // Alias results go to the same singleton handler, so all alias state is handled in one
        // place.
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * 处理手机号码操作结果事件
     * @param context 上下文对象
     * @param jPushMessage 推送消息对象
     */
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushEventHandler.getInstance().onMobileNumberOperator(context, jPushMessage);
        // Same order as the tag callbacks: the app handler runs first, then the superclass.
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
