/*
 * Logs each HTTP request and its response through OkHttp into one text block and reports that
 * block as a monitoring event when the server answers with an error status. The block holds the
 * method, URL, protocol, plaintext request body, status, elapsed time and the response body,
 * unzipped if gzip. Bodies are read from copies or peeked buffers, so the caller still receives
 * the full response. An event tagged with the host is sent only for status codes of 400 and above,
 * and only when the response body is not binary.
 */
package com.growingio.android.sdk.common.http;

import com.growingio.android.sdk.common.monitor.MonitorManager;
import com.growingio.android.sdk.monitor.event.Event;
import com.growingio.android.sdk.monitor.event.EventBuilder;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Formatter;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class MonitorEventInterceptor implements Interceptor {
    /**
     * Default charset, used when a body has no content type or its type names no charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Status threshold for reporting: 404 or 500 send an event, 200 or 302 do not.
     */
    private static final int UPLOAD_CODE = 400;

    /**
     * Copies at most the first 64 bytes into a separate buffer, so the caller's buffer is not
     * consumed. Only the first 16 code points are checked, and an empty buffer counts as
     * plaintext.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // A control character that is not whitespace, such as NUL, marks the body as
                // binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A multi-byte UTF-8 sequence cut off by the 64-byte limit also counts as binary.
            return false;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);

        Request request =  chain.request();
        // The first line of the message names the host.
        formatter.format("NetworkException:%s%n", request.url().host());
        RequestBody requestBody = request.body();
        Connection connection = chain.connection();
        formatter.format("--> %s %s %s %s%n", request.method(), request.url().toString(),
                connection != null ? " " + connection.protocol() : "",
                requestBody != null ? " " + requestBody.contentLength() + "-byte body" : "");

        // The returned headers are discarded, so no request header is logged.
        request.headers();

        if (requestBody == null) {
            formatter.format("--> END %s%n", request.method());
        } else {
            Buffer buffer = new Buffer();
            // The body is written into a local buffer, and the request is forwarded unchanged.
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // charset(UTF8) falls back to UTF-8 when the content type gives none.
                charset = contentType.charset(UTF8);
            }

            formatter.format("%n");

            if (isPlaintext(buffer)) {
                formatter.format("%s%n", buffer.readString(charset));
                formatter.format("--> END %s (%s-byte body)%n", request.method(), requestBody.contentLength());
            } else {
                formatter.format("--> END %s (%s-byte body omitted)%n", request.method(), requestBody.contentLength());
            }
        }

        formatter.format("%n");

        long startNs = System.nanoTime();
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // A transport failure is logged and rethrown, so no event is sent for it.
            formatter.format("<-- HTTP FAILED: %s%n", e);
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // OkHttp reports -1 when the length is unknown.
        String contentLengthMsg = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        formatter.format("<-- %d %s %s (%dms, %s body)%n", response.code(), response.message(),
                response.request().url().host(), tookMs, contentLengthMsg);

        Headers responseHeaders = response.headers();

        if (!HttpHeaders.hasBody(response)) {
            formatter.format("<-- END HTTP%n");
        } else {
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source's buffer without consuming it, so the caller
            // can still read it.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Long gzippedLength = null;
            // Decompresses a clone, leaving the compressed bytes for the caller, and remembers the
            // compressed size for the summary line.
            if ("gzip".equalsIgnoreCase(responseHeaders.get("Content-Encoding"))) {
                gzippedLength = buffer.size();
                GzipSource gzippedResponseBody = null;
                try {
                    gzippedResponseBody = new GzipSource(buffer.clone());
                    buffer = new Buffer();
                    buffer.writeAll(gzippedResponseBody);
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close();
                    }
                }
            }

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            if (!isPlaintext(buffer)) {
                formatter.format("<-- END HTTP (binary %d-byte body omitted)%n", buffer.size());
                // This early return skips the event, even for an error status.
                return response;
            }

            if (contentLength != 0) {
                // The clone keeps the body buffer intact, and a declared length of zero prints no
                // body line.
                formatter.format("%s%n", buffer.clone().readString(charset));
            }

            if (gzippedLength != null) {
                formatter.format("<-- END HTTP (%d-byte, %d--gzipped-byte body)%n", buffer.size(), gzippedLength);
            } else {
                formatter.format("<-- END HTTP (%d-byte body)%n", buffer.size());
            }
        }
        if (response.code() >= UPLOAD_CODE) {
            Event event = new EventBuilder().withTag("host", response.request().url().host())
                .withTag("server.error", "true").withLevel(Event.Level.WARNING).withMessage(sb.toString());
            MonitorManager.sendEvent(event);
        }
        return response;
    }
}
