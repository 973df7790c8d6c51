/*
 * Builds and enqueues the push module's HTTP uploads. One method sends a single event to the
 * tracking host, and the other sends device test info to the message host. Both hosts are resolved
 * through UrlConfig on each call. Results arrive asynchronously through the caller's DataCallback.
 */
package com.growingio.android.sdk.gpush.core.net;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.http.HttpRequest;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.entity.PushTestInfo;
import com.growingio.android.sdk.gpush.core.event.BaseEvent;
import com.growingio.android.sdk.snappy.Snappy;

import java.nio.charset.Charset;

import org.json.JSONArray;

public class HttpClient {
    private static final String TAG = "HttpClient";

    private static final String PLATFORM_ANDROID = "android";

    private static final String KEY_PARAM_TIMESTAMP = "stm";

    public static void uploadEventImmediately(BaseEvent event, DataCallback<Void> dataCallback) {
        // The single event is wrapped in a JSON array, so the body has the same shape as a batch:
        // [ {event} ].
        JSONArray eventsArray = new JSONArray();
        eventsArray.put(event.toJsonObject());
        String content = eventsArray.toString();

        Logger.d(TAG, "uploadEventImmediately: " + content);
        // The body is the UTF-8 bytes of that array compressed with Snappy; the X-Compress-Codec
        // header below is sent alongside it.
        byte[] body = Snappy.compress(content.getBytes(Charset.forName("UTF-8")));
        // The path resolves to trackHost/v3/projectId/android/cstm. The query adds stm as the
        // current epoch milliseconds, and the request is set to retry twice.
        HttpRequest.postData(UrlConfig.trackHost())
                .addPath("v3")
                .addPath(CoreInitialize.coreAppState().getProjectId())
                .addPath(PLATFORM_ANDROID)
                .addPath(getEventApiType(event))
                .addParam(KEY_PARAM_TIMESTAMP, System.currentTimeMillis() + "")
                .addHeader("X-Compress-Codec", "2")
                .setBody(body)
                .setRetryTimes(2)
                .build()
                .enqueue(dataCallback);
    }

    public static void uploadPushTestInfo(String projectId, PushTestInfo info, DataCallback<Void> callback) {
        // The info is posted as JSON to messageHost/marketing/projects/projectId/device, with no
        // compression and no retry count set here.
        HttpRequest.postJson(UrlConfig.messageHost())
                .addPath("marketing")
                .addPath("projects")
                .addPath(projectId)
                .addPath("device")
                .setBody(info.toJsonString())
                .build()
                .enqueue(callback);
    }

    /**
     * Always returns "cstm" whatever the event's type, so every upload goes to the same endpoint.
     */
    private static String getEventApiType(BaseEvent event) {
        return "cstm";
    }
}
