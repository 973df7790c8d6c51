/*
 * Builds the GET requests that fetch popup configuration and enqueues them asynchronously,
 * returning the task so callers can track or cancel it. Both requests start from UrlConfig.host()
 * followed by the path segments v2, the project id and notifications. The preview request adds the
 * preview segment, a message id and an optional message type.
 */
package com.growingio.android.sdk.gtouch.http;

import android.text.TextUtils;

import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.http.GetRequestBuilder;
import com.growingio.android.sdk.common.http.HttpRequest;
import com.growingio.android.sdk.common.http.HttpRequestTask;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.data.entity.IdMappings;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.utils.CertificationUtil;

/**
 * HTTP请求, see {@link HttpRequest}
 */
public class HttpClient {
    private static final String TAG = "HttpClient";

    /**
     * request touch event 配置
     */
    public static HttpRequestTask getTouchEventConfig(DataCallback<TouchEventConfig> dataCallback) {
        GetRequestBuilder builder = HttpRequest.get(UrlConfig.host())
                .addPath("v2")
                .addPath(CertificationUtil.getProjectId())
                .addPath("notifications");
        // The u parameter always carries the device id. bu is added only for a non-zero mapped
        // device id. A non-zero mapped user id goes in bcs; otherwise a non-empty raw app user id
        // goes in cs, so bcs and cs are never both sent. Example: a mapped user id of 0 and an app
        // user id of abc give cs=abc.
        IdMappings idMappings = CertificationUtil.getIdMappings();
        builder.addParam("u", CertificationUtil.getDeviceId());
        if (idMappings != null && idMappings.getMappingDeviceId() != 0L) {
            builder.addParam("bu", String.valueOf(idMappings.getMappingDeviceId()));
        }
        if (idMappings != null && idMappings.getMappingAppUserId() != 0L) {
            builder.addParam("bcs", String.valueOf(idMappings.getMappingAppUserId()));
        } else {
            String appUserId = CertificationUtil.getAppUserId();
            if (!TextUtils.isEmpty(appUserId)) {
                builder.addParam("cs", appUserId);
            }
        }

        builder.addParam("url_scheme", CertificationUtil.getGrowingScheme());
        Logger.d(TAG, "Request touch event config from " + builder.getUrl().toString());

        //异步请求
        return builder.build().enqueue(dataCallback);
    }


    public static HttpRequestTask getPreviewTouchEventConfig(String messageId, String msgType, DataCallback<TouchEventConfig> dataCallback) {
        // The chained result is cast back so the optional msgType parameter can be added
        // afterwards.
        GetRequestBuilder builder = (GetRequestBuilder) HttpRequest.get(UrlConfig.host())
                .addPath("v2")
                .addPath(CertificationUtil.getProjectId())
                .addPath("notifications")
                .addPath("preview")
                .addParam("url_scheme", CertificationUtil.getGrowingScheme())
                .addParam("message_id", messageId);

        // A null type omits the parameter; an empty string is still sent.
        if (msgType != null) {
            builder.addParam("msgType", msgType);
        }

        return builder.build().enqueue(dataCallback);
    }

}
