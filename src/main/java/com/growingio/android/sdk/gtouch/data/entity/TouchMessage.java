/*
 * Read-only accessors only; each implementer decides how priority and update time are stored.
 */
package com.growingio.android.sdk.gtouch.data.entity;

/**
 * A message chosen by a ShowRuler: its rule, priority and update time.
 */
public interface TouchMessage {
    int getPriority();

    long getUpdateAt();

    Rule getRule();
}
