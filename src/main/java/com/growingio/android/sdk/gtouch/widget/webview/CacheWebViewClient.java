/*
 * Serves WebView resources from an OkHttp client with a disk cache, and can prefetch pages into
 * that cache in the background. setCache builds the shared client and must run first; until then
 * sWebHttpClient is null, interception returns nothing and each prefetch request fails and is only
 * logged. For each WebView request, canCache keeps http(s) urls whose last path segment ends in a
 * listed extension. Those urls are fetched through the client with the WebView's request headers
 * and returned as a WebResourceResponse, and every other url gets null so the caller decides.
 * loadWebViewCache queues prefetch jobs on one shared background thread, where they run one after
 * another.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.growingio.android.sdk.common.http.ForeverCacheInterceptor;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.listener.WrapWebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 增加web view缓存拦截功能
 */
public class CacheWebViewClient extends WrapWebViewClient {
    private static final String TAG = "CacheWebViewClient";

    /**
     * One thread for all prefetch jobs, so they run in submission order and never in parallel with
     * each other.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Shared by interception and prefetch; null until the first setCache call and replaced by each
     * later one.
     */
    private static OkHttpClient sWebHttpClient;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the size limit handed to OkHttp's Cache.
     */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024L; // 100M
    /**
     * Lower-case entries, matching what getFileExtensionFromUrl returns; a url is intercepted only
     * if its extension is in this set.
     */
    private static final HashSet<String> CACHE_EXTENSIONS = new HashSet<String>() {
        {
            add("html");
            add("htm");
            add("js");
            add("ico");
            add("css");
            add("png");
            add("jpg");
            add("jpeg");
            add("gif");
            add("bmp");
            add("ttf");
            add("woff");
            add("woff2");
            add("otf");
            add("eot");
            add("svg");
            add("xml");
            add("swf");
            add("txt");
            add("text");
            add("conf");
            add("webp");
        }
    };

    public static void setCache(File cacheDir) {
        // Connect and read each time out after 5 seconds, which bounds how long an intercepted
        // request waits at each of those steps.
        sWebHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir, MAX_CACHE_SIZE))
                .addNetworkInterceptor(new ForeverCacheInterceptor())
                .build();
    }

    public static void loadWebViewCache(Set<String> htmlFiles) {
        // A null or empty set queues nothing.
        if (htmlFiles == null || htmlFiles.isEmpty()) return;
        // The set is not copied; it is iterated later on the executor thread.
        SINGLE_THREAD_EXECUTOR.execute(new LoadWebViewCacheRunnable(htmlFiles));
    }

    private static final class LoadWebViewCacheRunnable implements Runnable {
        private final Set<String> mHtmlUrls;

        private LoadWebViewCacheRunnable(Set<String> htmlUrls) {
            mHtmlUrls = htmlUrls;
        }

        @Override
        public void run() {
            // 预先请求各页面,存到缓存
            for (String htmlUrl : mHtmlUrls) {
                // Each url is tried on its own: an exception is logged and the loop moves on to
                // the next url.
                try {
                    Logger.d(TAG, "Load cache url: " + htmlUrl);

                    Response response = loadCache(htmlUrl);
                    // A successful response is closed without reading its body; a failure is
                    // logged with its HTTP code.
                    if (response.isSuccessful() && response.body() != null) {
                        response.close();
                        Logger.d(TAG, "Load cache successfully");
                    } else {
                        Logger.e(TAG, "Load cache failed, code = " + response.code());
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        }

        private Response loadCache(String url) throws IOException {
            Request.Builder request = new Request.Builder()
                    .url(url);
            // execute blocks, which is acceptable because this runs on the executor thread, not
            // the caller's.
            Response response = sWebHttpClient.newCall(request.build()).execute();

            return response;
        }
    }

    private static String getHtmlString(String url) throws IOException {
        Request.Builder request = new Request.Builder()
                .url(url);
        Response response = sWebHttpClient.newCall(request.build()).execute();

        if (response.isSuccessful() && response.body() != null) {
            return replaceImagesToBase64(response.body().string());
        }

        return null;
    }

    /**
     * 内部逐张请求Image,较慢
     *
     * @param html html内容
     * @return html with base64 image
     */
    private static String replaceImagesToBase64(String html) throws IOException {
        if (TextUtils.isEmpty(html)) return null;

        // 获取图片标签
        Set<String> imageUrls = matchImgUrlFromHtmlString(html);
        // 遍历图片地址
        Response response;
        for (String url : imageUrls) {
            // 请求图片
            Request.Builder request = new Request.Builder()
                    .url(url);
            response = sWebHttpClient.newCall(request.build()).execute();

            if (response.isSuccessful() && response.body() != null) {
                String base64 = Base64.encodeToString(response.body().bytes(), Base64.DEFAULT);
                String base64Url = "data:image/png;base64," + base64;
                html = html.replace(url, base64Url);
            } else {
                return null;
            }
        }
        return html;
    }

    private static Set<String> matchImgUrlFromHtmlString(String htmlStr) {
        Set<String> imgUrls = new HashSet<>();
        if (TextUtils.isEmpty(htmlStr)) return imgUrls;

        String img;

        // 正则表达式获取 img 链接
        String regexImg = "<img.*src\\s*=\\s*(.*?)[^>]*?>"; // 匹配 img 标签
        String regexSrc = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)"; // 匹配 src 链接

        Matcher matcherImg = Pattern.compile(regexImg).matcher(htmlStr);
        Matcher matcherSrc;

        while (matcherImg.find()) {
            img = matcherImg.group();
            matcherSrc = Pattern.compile(regexSrc).matcher(img);
            while (matcherSrc.find()) {
                String src = matcherSrc.group(1);
                if (src.startsWith("http")) {
                    imgUrls.add(src);
                }
            }
        }
        return imgUrls;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This overload only has the url, so no request headers are forwarded.
        return interceptRequest(url, new HashMap<String, String>());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptRequest(request);
    }

    private WebResourceResponse interceptRequest(String url, Map<String, String> requestHeaders) {
        WebResourceResponse response = null;

        // An uncacheable url, or any url before setCache has run, gets null, which the caller
        // treats as not handled.
        if (canCache(url) && sWebHttpClient != null) {
            try {
                Request.Builder request = new Request.Builder()
                        .url(url);
                for (String name : requestHeaders.keySet()) {
                    // The WebView's own request headers are copied onto the OkHttp request.
                    request.addHeader(name, requestHeaders.get(name));
                }

                // Blocking call; WebView invokes shouldInterceptRequest off the main thread, so
                // the wait for network or cache happens there.
                Response okHttpResponse = sWebHttpClient.newCall(request.build()).execute();
                if (okHttpResponse.isSuccessful() && okHttpResponse.body() != null) {
                    String mimeType = getMimeTypeFromUrl(url);
                    // The WebView reads the body from the live stream; the MIME type comes from
                    // the url's extension, not the response's Content-Type header, and the
                    // encoding is an empty string.
                    response = new WebResourceResponse(mimeType, "", okHttpResponse.body().byteStream());
                }
            } catch (IOException e) {
                // On a network or cache error null is returned and the WebView side decides.
                Logger.e(TAG, e);
            }
        }
        return response;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    private static boolean canCache(String url) {
        if (TextUtils.isEmpty(url)) return false;

        // The "http" prefix test admits both http and https and rejects schemes such as data: or
        // file:.
        if (!url.startsWith("http")) {
            return false;
        }

        String extension = getFileExtensionFromUrl(url);
        return CACHE_EXTENSIONS.contains(extension);
    }

    private static String getFileExtensionFromUrl(String url) {
        String extension = url.toLowerCase();
        if (!TextUtils.isEmpty(extension)) {
            int i = extension.lastIndexOf('#');
            if (i > 0) {
                extension = extension.substring(0, i); // 去掉后面可能存在的#b43b00
            }
            i = extension.lastIndexOf('?');
            if (i > 0) {
                extension = extension.substring(0, i); // 去掉后面可能存在的?v=1.0.0
            }
            // /ic/show/forgettab@2x.jpg?v=1.1.3
            // api/v3/decor_template/400*400/6/1483436424.png!400x400
            // api/file/1503372150.8304/400x400.jpg
            i = extension.lastIndexOf('/');
            if (i >= 0) {
                extension = extension.substring(i + 1); // 去掉前面的路径
            }

            // A url ending in '/' leaves an empty segment, and a segment without a dot also ends
            // up returning "".
            if (!extension.isEmpty()) {
                i = extension.lastIndexOf('.');
                if (i >= 0) {
                    return extension.substring(i + 1); // 去掉前面的路径和文件名
                }
            }
        }
        // An empty result matches no entry in CACHE_EXTENSIONS, so such urls are never
        // intercepted.
        return "";
    }

    private static String getMimeTypeFromUrl(String url) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Uses Android's MimeTypeMap; an extension it does not know yields null.
        return mime.getMimeTypeFromExtension(getFileExtensionFromUrl(url));
    }
}
