// Stand-in for the GrowingIO core SDK's OkHttp network interceptor that makes every successful
// response cacheable for good, so cached popup pages are served from the disk cache.
package com.growingio.android.sdk.common.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ForeverCacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + Integer.MAX_VALUE)
                .build();
    }
}
