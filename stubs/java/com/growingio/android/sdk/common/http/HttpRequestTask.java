// Stand-in for the GrowingIO core SDK's running request: sends it (again after a failed connection,
// up to the retry count; with the device offline it fails at once, -1, as no connection is made), parses the body into the callback's type and answers on the main thread
// unless cancelled.
package com.growingio.android.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.common.log.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequestTask implements Runnable {
    private static final String TAG = "HttpRequestTask";

    private final OkHttpClient mClient;
    private final Request mRequest;
    private final int mRetryTimes;
    private final DataCallback mCallback;
    private volatile Call mCall;
    private volatile boolean mCancelled;

    HttpRequestTask(OkHttpClient client, Request request, int retryTimes, DataCallback<?> callback) {
        mClient = client;
        mRequest = request;
        mRetryTimes = retryTimes;
        mCallback = callback;
    }

    public void cancel() {
        mCancelled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void run() {
        if (CoreInitialize.application() != null && !NetworkReachability.isNetworkConnected(CoreInitialize.application())) {
            deliverFailure(-1);
            return;
        }
        for (int attempt = 0; attempt <= mRetryTimes && !mCancelled; attempt++) {
            mCall = mClient.newCall(mRequest);
            try (Response response = mCall.execute()) {
                if (!response.isSuccessful()) {
                    deliverFailure(response.code());
                    return;
                }
                // Header names are matched case-insensitively, as HTTP defines them.
                final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String name : response.headers().names()) {
                    headers.put(name, response.headers(name));
                }
                final Object result = parse(response.body() == null ? "" : response.body().string());
                deliver(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        mCallback.onSuccess(result, headers);
                    }
                });
                return;
            } catch (IOException e) {
                Logger.e(TAG, "Request " + mRequest.url() + " failed: " + e);
            }
        }
        deliverFailure(-1);
    }

    /** Void (or an unknown type) gives null; another type is built by its static fromJson(JSONObject). */
    private Object parse(String body) {
        Class<?> type = resultType();
        if (type == null || type == Void.class) {
            return null;
        }
        try {
            Method fromJson = type.getMethod("fromJson", JSONObject.class);
            return fromJson.invoke(null, new JSONObject(body));
        } catch (Exception e) {
            Logger.e(TAG, "Can not parse the response as " + type.getName(), e);
            return null;
        }
    }

    private Class<?> resultType() {
        for (Type type : mCallback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == DataCallback.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                return argument instanceof Class ? (Class<?>) argument : null;
            }
        }
        return null;
    }

    private void deliverFailure(final int errorCode) {
        deliver(new Runnable() {
            @Override
            public void run() {
                mCallback.onFailed(errorCode);
            }
        });
    }

    private void deliver(final Runnable result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    result.run();
                }
            }
        });
    }
}
