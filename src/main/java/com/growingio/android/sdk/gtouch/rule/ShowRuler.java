/*
 * Contract for a rule engine: callers replace its message pool, then ask it for the single message
 * matching a condition, or null.
 */
package com.growingio.android.sdk.gtouch.rule;

import com.growingio.android.sdk.gtouch.data.entity.TouchMessage;

import java.util.List;

public interface ShowRuler<T extends TouchMessage, C> {

  /**
   * 对绑定到此规则引擎的模块提供展示更新的接口
   *
   * @param touchMessages 新的影窗对象
   */
  void updateTouchMessagesPool(List<T> touchMessages);

  /**
   * 对绑定的模块提供接口来选择合适的消息
   *
   * @return 合适的悬浮窗消息
   */
  T filterMessage(C condition);
}
