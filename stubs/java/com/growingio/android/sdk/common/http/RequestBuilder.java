// Stand-in for the GrowingIO core SDK's request builder: URL = host + "/segment"... + "?k=v&..."
// (encoded), plus headers, body and retry count.
package com.growingio.android.sdk.common.http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class RequestBuilder {
    final String mMethod;
    final String mContentType;
    private final String mHost;
    private final List<String> mPaths = new ArrayList<>();
    private final Map<String, String> mParams = new LinkedHashMap<>();
    final Map<String, String> mHeaders = new LinkedHashMap<>();
    byte[] mBody;
    int mRetryTimes;

    RequestBuilder(String method, String host, String contentType) {
        mMethod = method;
        mHost = host;
        mContentType = contentType;
    }

    public RequestBuilder addPath(String path) {
        mPaths.add(String.valueOf(path));
        return this;
    }

    /** A null value leaves the parameter out. */
    public RequestBuilder addParam(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public RequestBuilder setBody(byte[] body) {
        mBody = body;
        return this;
    }

    public RequestBuilder setBody(String body) {
        return setBody(body.getBytes(Charset.forName("UTF-8")));
    }

    /** Times a request is sent again after a failed connection. */
    public RequestBuilder setRetryTimes(int retryTimes) {
        mRetryTimes = retryTimes;
        return this;
    }

    public HttpUrl getUrl() {
        HttpUrl.Builder builder = HttpUrl.get(mHost).newBuilder();
        for (String path : mPaths) {
            builder.addPathSegment(path);
        }
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    public HttpRequest build() {
        return new HttpRequest(this);
    }
}
