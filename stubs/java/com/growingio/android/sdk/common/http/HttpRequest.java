// Stand-in for the GrowingIO core SDK's HTTP request: built from its parts by a builder and sent
// with OkHttp on a thread of its own (through MonitorEventInterceptor once the monitor is
// registered); the result reaches the callback on the main thread.
package com.growingio.android.sdk.common.http;

import com.growingio.android.sdk.common.monitor.MonitorManager;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest {
    // No idle connections are kept, so OkHttp's pool thread ends with each request.
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
            .build();

    private final RequestBuilder mBuilder;

    HttpRequest(RequestBuilder builder) {
        mBuilder = builder;
    }

    public static GetRequestBuilder get(String host) {
        return new GetRequestBuilder(host);
    }

    /** POST of a binary body. */
    public static RequestBuilder postData(String host) {
        return new RequestBuilder("POST", host, "application/octet-stream");
    }

    public static RequestBuilder postJson(String host) {
        return new RequestBuilder("POST", host, "application/json; charset=utf-8");
    }

    public <T> HttpRequestTask enqueue(DataCallback<T> callback) {
        OkHttpClient client = MonitorManager.isRegistered()
                ? CLIENT.newBuilder().addInterceptor(new MonitorEventInterceptor()).build() : CLIENT;
        HttpRequestTask task = new HttpRequestTask(client, toRequest(), mBuilder.mRetryTimes, callback);
        new Thread(task, "GIOHttpRequest").start();
        return task;
    }

    private Request toRequest() {
        Request.Builder request = new Request.Builder().url(mBuilder.getUrl());
        for (String name : mBuilder.mHeaders.keySet()) {
            request.header(name, mBuilder.mHeaders.get(name));
        }
        if ("POST".equals(mBuilder.mMethod)) {
            byte[] body = mBuilder.mBody == null ? new byte[0] : mBuilder.mBody;
            request.post(RequestBody.create(MediaType.parse(mBuilder.mContentType), body));
        }
        return request.build();
    }
}
