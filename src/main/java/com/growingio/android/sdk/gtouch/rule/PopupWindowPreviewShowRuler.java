/*
 * Previews a single popup. The pool update keeps only the first event, and filterMessage returns
 * that event only when the track event's type and action both match its rule; time, expression,
 * history and priority checks are skipped.
 */
package com.growingio.android.sdk.gtouch.rule;

import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.event.TrackEvent;

import java.util.List;

public class PopupWindowPreviewShowRuler implements ShowRuler<PopupWindowEvent, TrackEvent> {

  private PopupWindowEvent mPopupWindowEvent;

  @Override
  public PopupWindowEvent filterMessage(TrackEvent message) {
    return mPopupWindowEvent == null ? null : getPreviewShowPopupWindowMessage(message);
  }

  @Override
  public void updateTouchMessagesPool(List<PopupWindowEvent> popupWindowEventList) {
    if (popupWindowEventList == null || popupWindowEventList.isEmpty()) {
      // A null or empty update leaves the previously held event in place.
      return;
    }
    mPopupWindowEvent = popupWindowEventList.get(0);
  }

  private PopupWindowEvent getPreviewShowPopupWindowMessage(TrackEvent trackEvent) {
    if (trackEvent.getType().equals(mPopupWindowEvent.getRule().getType())
        && trackEvent.getAction().equals(mPopupWindowEvent.getRule().getAction())) {
      return mPopupWindowEvent;
    }
    return null;
  }
}
