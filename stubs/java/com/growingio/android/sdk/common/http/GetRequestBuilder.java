// Stand-in for the GrowingIO core SDK's GET request builder.
package com.growingio.android.sdk.common.http;

public class GetRequestBuilder extends RequestBuilder {
    GetRequestBuilder(String host) {
        super("GET", host, null);
    }

    @Override
    public GetRequestBuilder addPath(String path) {
        super.addPath(path);
        return this;
    }
}
