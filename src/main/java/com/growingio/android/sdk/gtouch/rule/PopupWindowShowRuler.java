/*
 * Fills in the popup-specific stages of the base filter chain. The track event's action and type
 * select candidate popups, and its data feeds each rule's filter expression. Each popup's stored
 * display history then drops those that were clicked, were shown too often, or are still cooling
 * down.
 */
package com.growingio.android.sdk.gtouch.rule;

import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.RuleFilters;
import com.growingio.android.sdk.gtouch.event.TrackEvent;
import com.growingio.android.sdk.gtouch.rule.filter.ExpressionFilter;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public final class PopupWindowShowRuler extends BaseShowRuler<PopupWindowEvent, TrackEvent> {

    private static final String TAG = "PopupWindowShowRuler";
    /**
     * Seconds in a day, 86400, used to turn the rule's trigger cooldown into a day count.
     */
    private static final long ONE_DAY = 24L * 60 * 60;

    @Override
    public synchronized void updateTouchMessagesPool(List<PopupWindowEvent> messages) {
        super.updateTouchMessagesPool(messages);
    }

    @Override
    protected List<PopupWindowEvent> filterMessagesByClue(TrackEvent event, List<PopupWindowEvent> popupWindowEventList) {
        List<PopupWindowEvent> popupWindowEvents = new ArrayList<>();
        for (PopupWindowEvent popupWindowEvent : popupWindowEventList) {
            // Action and type must both equal the rule's values; a mismatch in either skips the
            // popup.
            if (!event.getAction().equals(popupWindowEvent.getRule().getAction())) {
                continue;
            }
            if (!event.getType().equals(popupWindowEvent.getRule().getType())) {
                continue;
            }
            popupWindowEvents.add(popupWindowEvent);
        }
        return popupWindowEvents;
    }

    @Override
    protected List<PopupWindowEvent> filterMessagesByExpression(TrackEvent trackEvent,
                                                                List<PopupWindowEvent> popupWindowEventList) {
        List<PopupWindowEvent> popupWindowEvents = new ArrayList<>();
        for (PopupWindowEvent popupWindowEvent : popupWindowEventList) {
            RuleFilters filters = popupWindowEvent.getRule().getFilters();
            // Unlike the base stage, this passes the track event so that eventFilter conditions
            // can read its variables.
            if (ExpressionFilter.eval(trackEvent, filters)) {
                popupWindowEvents.add(popupWindowEvent);
            }
        }
        return popupWindowEvents;
    }

    @Override
    protected List<PopupWindowEvent> filterMessagesByHistoryState(List<PopupWindowEvent> messageList) {
        List<PopupWindowEvent> popupWindowEvents = new ArrayList<>();
        for (PopupWindowEvent event : messageList) {
            PopupEventState state = DataHelper.queryPopupEventState(event.getId());
            // A popup the user has clicked is never shown again, whatever its limit.
            if (state.isClicked()) {
                continue;
            }
            // 若展示次数小于可展示次数上限
            if (state.getShowCount() >= event.getRule().getLimit()) {
                continue;
            }
            // The cooldown is handed to the day comparison as triggerCd / ONE_DAY, so 172800
            // becomes 2; a popup whose last display fails that comparison is skipped.
            if (!TimeUtil.isAfterDayContrast(state.getShowTimestamp(), event.getRule().getTriggerCd() / ONE_DAY)) {
                continue;
            }
            popupWindowEvents.add(event);
        }
        return popupWindowEvents;
    }
}
