/*
 * Picks at most one message to show for a condition by running the pooled messages through a fixed
 * chain of filters: clue, time window, filter expression, history state, priority, then latest
 * update time. updateTouchMessagesPool replaces the whole pool, and filterMessage reads it.
 * Subclasses override the clue, expression and history stages; by default these pass every message
 * through, or evaluate the rule filters without the condition.
 */
package com.growingio.android.sdk.gtouch.rule;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.data.entity.TouchMessage;
import com.growingio.android.sdk.gtouch.rule.filter.ExpressionFilter;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShowRuler<T extends TouchMessage, C> implements ShowRuler<T, C> {

  private static final String TAG = "BaseShowRuler";
  /**
   * Volatile so that a pool swapped on one thread is seen by filterMessage on another; the list is
   * stored by reference, not copied.
   */
  protected volatile List<T> mAllMessages = new ArrayList<>();

  @Override
  public void updateTouchMessagesPool(List<T> messages) {
    if (messages == null) {
      // A null pool becomes an empty list so the filter chain can iterate without a null check.
      mAllMessages = new ArrayList<>();
    } else {
      mAllMessages = messages;
    }
  }

  /**
   * 规则层 前四层会将匹配消息筛选出来后再进行下一项规则的过滤，而最后一层则是筛选出匹配条件的消息 消息层 根据更新时间来确定使用消息
   *
   * @param condition 触屏判断条件
   * @return 最终匹配到的消息实体
   */
  public T filterMessage(C condition) {
    List<T> touchMessages = filterMessagesByClue(condition, mAllMessages);
    if (touchMessages.isEmpty()) {
      Logger.d(TAG, "Don not pass by filterMessagesByClue");
      return null;
    }
    touchMessages = filterMessagesByTime(touchMessages);
    if (touchMessages.isEmpty()) {
      Logger.d(TAG, "Don not pass by filterPopupWindowEventsByTime");
      return null;
    }
    touchMessages = filterMessagesByExpression(condition, touchMessages);
    if (touchMessages.isEmpty()) {
      Logger.d(TAG, "Don not pass by filterPopupWindowEventsByExpression");
      return null;
    }
    touchMessages = filterMessagesByHistoryState(touchMessages);
    if (touchMessages.isEmpty()) {
      Logger.d(TAG, "Don not pass by filterPopupWindowEventsByHistoryState");
      return null;
    }
    // Priority runs before update time, so a newer message never beats one of higher priority; the
    // emptiness check after it guarantees filterMessagesByUpdateTime gets a non-empty list.
    touchMessages = filterMessagesByPriority(touchMessages);
    if (touchMessages.isEmpty()) {
      Logger.d(TAG, "Don not pass by filterPopupWindowEventsByPriority");
      return null;
    }
    return filterMessagesByUpdateTime(touchMessages);
  }

  protected List<T> filterMessagesByTime(List<T> messageList) {
    final List<T> result = new ArrayList<>();
    for (T touchMessages : messageList) {
      long currentTime = TimeUtil.getServerCurrentTime();
      long startTime = touchMessages.getRule().getStartAt();
      long endTime = touchMessages.getRule().getEndAt();
      // Both ends are inclusive: a rule with startAt 100 and endAt 200 is kept at server times 100
      // through 200.
      if (startTime <= currentTime && endTime >= currentTime) {
        result.add(touchMessages);
      }
    }
    return result;
  }

  protected List<T> filterMessagesByExpression(C message, List<T> messageList) {
    final List<T> result = new ArrayList<>();
    for (T touchMessage : messageList) {
      // Uses the condition-free overload, so the condition argument plays no part in this default
      // stage.
      if (ExpressionFilter.eval(touchMessage.getRule().getFilters())) {
        result.add(touchMessage);
      }
    }
    return result;
  }

  /**
   * 对消息提供的各层筛选规则 默认不进行筛选
   *
   * @param messageList list
   * @return list
   */
  protected List<T> filterMessagesByHistoryState(List<T> messageList) {
    return messageList;
  }

  protected List<T> filterMessagesByPriority(List<T> messageList) {
    final List<T> result = new ArrayList<>();
    int priority = 0;
    for (T messageItem : messageList) {
      int currentPriority = messageItem.getPriority();
      // Keeps every message tied at the highest priority seen: for priorities 2, 5, 5 the list is
      // cleared at the first 5 and ends with both 5s. Because the running maximum starts at 0, a
      // message is kept only if its priority is at least 0.
      if (currentPriority > priority) {
        result.clear();
        result.add(messageItem);
        priority = currentPriority;
      } else if (currentPriority == priority) {
        result.add(messageItem);
      }
    }
    return result;
  }

  protected T filterMessagesByUpdateTime(List<T> messageList) {
    T message = messageList.get(0);
    for (int i = 1; i < messageList.size(); i++) {
      // Only a strictly greater updateAt replaces the pick, so on a tie the earliest message in
      // list order wins.
      if (message.getUpdateAt() < messageList.get(i).getUpdateAt()) {
        message = messageList.get(i);
      }
    }
    return message;
  }

  protected List<T> filterMessagesByClue(C message, List<T> messageList) {
    return messageList;
  }
}
