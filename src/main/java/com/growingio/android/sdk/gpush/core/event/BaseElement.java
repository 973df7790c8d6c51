package com.growingio.android.sdk.gpush.core.event;

/**
 * A page element an event refers to. BaseEvent keeps a list of them; no event in use adds one, and
 * they are not part of the uploaded JSON.
 */
public class BaseElement {
}
