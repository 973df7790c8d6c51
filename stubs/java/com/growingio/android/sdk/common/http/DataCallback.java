// Stand-in for the GrowingIO core SDK's HTTP callback. T is the parsed body: Void gives null, any other
// type is built by its static fromJson(JSONObject). Called on the main thread.
package com.growingio.android.sdk.common.http;

import java.util.List;
import java.util.Map;

public interface DataCallback<T> {
    void onSuccess(T result, Map<String, List<String>> headers);

    /** errorCode is the HTTP status, or -1 when no response arrived. */
    void onFailed(int errorCode);
}
