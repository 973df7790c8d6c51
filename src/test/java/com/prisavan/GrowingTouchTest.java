/*
 * Runs the app against the local BackendServer acting as GrowingIO's touch and track hosts, and
 * steps the pop-up's web view by hand. Robolectric's WebView only records the URL it is asked to
 * load. So load asks the view's own client for the page and reports it finished, while gio and
 * click play the page script's calls and its link taps. pooledWebView puts a view into WebViewPool
 * before the launch, so the pop-up renders into a view the test holds. The checks read the host's
 * recorded fetches and events, and the pop-up state GrowingTouch stores in DataHelper.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gtouch.GrowingTouch;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.widget.banner.BannerData;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerDataCallback;
import com.growingio.android.sdk.gtouch.widget.webview.TouchWebView;
import com.growingio.android.sdk.gtouch.widget.webview.WebViewPool;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * GrowingTouch from the app's start: the notifications config from the touch host, event pop-ups shown in their web
 * page with its bridge (gio track, close, open-url), and banners. GrowingIO keeps its state in statics for the life
 * of the process, so each test gets a process of its own (a Robolectric sandbox of its own, by its own
 * instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
public class GrowingTouchTest {

    /**
     * Shared server whose growingFetches and growingEvents lists the tests read.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    @Config(instrumentedPackages = "process.touch.appopen")
    public void appOpenShowsTheGiftPopUpWhosePageTracksOpensItsLinkAndIsCounted() throws Exception {
        // Must run before the launch, so the app-open pop-up takes this view from the pool.
        TouchWebView web = pooledWebView();
        Screens.launch();
        Screens.next(8000);
        awaitLoad(web);

        // The touch host's first fetch identifies the app by its URL scheme.
        JsonObject fetch = backend.list("growingFetches").get(0).getAsJsonObject();
        assertEquals("growing.a1b2c3d4e5f60789", fetch.get("url_scheme").getAsString());
        assertEquals(backend.baseUrl() + "/files/growing/gift.html", shadowOf(web).getLastLoadedUrl());
        // The dialog is checked only after load has served the page and reported it finished.
        String page = load(web);
        assertTrue(page.contains("新人专享：题库七折券"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(GrowingTouch.isEventPopupShowing());

        // the page's button: onclick gio('track', 'gift_get', {coupon: 'c70'}), then its open-url link
        assertTrue(page.contains("gio('track', 'gift_get', {coupon: 'c70'})"));
        // Plays the onclick's call, with the object argument passed as JSON text.
        gio(web, "track", "gift_get", "{\"coupon\":\"c70\"}");
        // True means the pop-up's client handled the open-url link itself instead of letting the
        // web view follow it.
        assertTrue(click(web, "growing.internal://open-url?url=https://www.prisavan.example/coupon/c70"));
        // The three events come from the showing, the page's own track call and the click. The
        // count and the stored clicked flag are awaited because both are written after the calls
        // return.
        await(() -> eventNames().size() == 3 && DataHelper.queryPopupEventState(301).isClicked());

        assertFalse(popup.isShowing());
        assertEquals("https://www.prisavan.example/coupon/c70", viewed());
        assertEquals(List.of("in_app_message_imp", "gift_get", "in_app_message_cmp_click"), eventNames());
        // Pop-up 301's stored state counts this one showing and records the click.
        PopupEventState state = DataHelper.queryPopupEventState(301);
        assertEquals(1, state.getShowCount());
        assertTrue(state.isClicked());
    }

    @Test
    @Config(instrumentedPackages = "process.touch.custom")
    public void aCustomEventShowsItsPopUpOnlyWhenItsRuleMatchesAndANewUserRefetchesTheConfig() throws Exception {
        TouchWebView web = pooledWebView();
        Screens.launch();
        Screens.next(8000);
        awaitLoad(web);
        load(web);
        // Closing through the bridge leaves the pop-up unclicked, unlike the open-url in the first
        // test.
        assertTrue(click(web, "growing.internal://close-web-view"));
        await(() -> !GrowingTouch.isEventPopupShowing());
        assertFalse(GrowingTouch.isEventPopupShowing());
        assertFalse(DataHelper.queryPopupEventState(301).isClicked());

        // 历年真题's pop-up is for VIP users only: nothing loads; 模拟测试's has no filter
        GrowingIO.getInstance().track("lnzt_open");
        Screens.settle(500);
        // The last loaded URL is still the gift page, so lnzt_open loaded nothing.
        assertEquals(backend.baseUrl() + "/files/growing/gift.html", shadowOf(web).getLastLoadedUrl());
        GrowingIO.getInstance().track("mncs_open");
        // The path is needed because the last URL is already set from the gift page, so any URL
        // would pass at once.
        awaitLoad(web, "/files/growing/mock.html");
        assertTrue(load(web).contains("模拟测试冲刺班"));
        assertTrue(GrowingTouch.isEventPopupShowing());
        // Pop-up 302 keeps its own show count, apart from 301's.
        await(() -> eventNames().size() == 2 && DataHelper.queryPopupEventState(302).getShowCount() == 1);
        assertEquals(List.of("in_app_message_imp", "in_app_message_imp"), eventNames());
        assertEquals(1, DataHelper.queryPopupEventState(302).getShowCount());

        // a log-in sets the user id (MainActivity): the config is fetched again for the user
        GrowingIO.getInstance().setUserId("1");
        await(() -> backend.list("growingFetches").size() == 2);
        assertEquals(2, backend.list("growingFetches").size());
        // The second fetch carries the user id in cs.
        assertEquals("1", backend.list("growingFetches").get(1).getAsJsonObject().get("cs").getAsString());
    }

    @Test
    @Config(instrumentedPackages = "process.touch.offline", application = GrowingTouchTest.OfflineAtStart.class)
    public void startedOfflineTheConfigIsFetchedWhenTheNetworkComesBack() throws Exception {
        Screens.launch();
        Screens.settle(1000);
        // With no active network at the start, the config is not fetched.
        assertEquals(0, backend.list("growingFetches").size());

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is set on the shadow. The connectivity broadcast after it is
        // what tells the app the network is back.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> backend.list("growingFetches").size() == 1);
        assertEquals(1, backend.list("growingFetches").size());
    }

    /** The app started with the device offline. */
    public static class OfflineAtStart extends App {
        @Override
        public void onCreate() {
            // Set before super.onCreate, where the app starts GrowingIO and would otherwise fetch
            // the config straight away.
            shadowOf(getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    @Test
    @Config(instrumentedPackages = "process.touch.banner")
    public void theHomeBannerKeyAnswersTheBannersItemsAndAnUnknownKeyFails() throws Exception {
        Screens.launch();
        Screens.next(8000);
        List<Object> results = new ArrayList<>();
        // Both outcomes go into one list, the data on success and the error code on failure, so
        // the test can wait for two answers of either kind.
        BannerDataCallback callback = new BannerDataCallback() {
            @Override
            public void onSuccess(BannerData bannerData) {
                results.add(bannerData);
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMessage) {
                results.add(errorCode);
            }
        };
        // as HomeFragment.loadBanners asks (for other builds)
        GrowingTouch.loadBannerData(RuntimeEnvironment.getApplication().getString(R.string.res_bit_key), callback);
        GrowingTouch.loadBannerData("banner_of_another_page", callback);
        await(() -> results.size() == 2);

        // The casts here rely on the home key's answer arriving first.
        BannerData banner = (BannerData) results.get(0);
        assertEquals("首页横幅", banner.getName());
        // one item per slot: the higher priority wins slot 1, slot 2's campaign has ended
        assertEquals(2, banner.getItems().size());
        assertEquals("考前冲刺", banner.getItems().get(0).getTitle());
        assertEquals(backend.baseUrl() + "/files/growing/banner-1.png", banner.getItems().get(0).getImageUrl());
        assertEquals("题库七折", banner.getItems().get(1).getTitle());
        assertEquals(1, banner.getItems().get(1).getIndex());
        // The unknown key is answered through onLoadFailed, so its entry is the error code rather
        // than BannerData.
        assertEquals(997, results.get(1));
    }

    /** A web view put in the pool, so the next pop-up loads in it. */
    static TouchWebView pooledWebView() {
        // Taking a view and recycling it at once leaves this same instance in the pool, and the
        // test keeps the reference to inspect it.
        TouchWebView web = WebViewPool.getInstance().getWebView();
        WebViewPool.getInstance().recycleWebView(web);
        return web;
    }

    /** Lets the time pass until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of settle(50) make the five seconds. It returns quietly when time runs out,
        // which is why callers assert the condition again.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Screens.settle(50);
        }
    }

    /** Waits until a pop-up starts loading its page (the one at the path, if given) in the web view. */
    static void awaitLoad(WebView web, String... path) throws InterruptedException {
        // With no path any loaded URL will do; with one, the URL must end in it.
        await(() -> shadowOf(web).getLastLoadedUrl() != null
                && (path.length == 0 || shadowOf(web).getLastLoadedUrl().endsWith(path[0])));
    }

    /** The address of the last page the app asked to view (ACTION_VIEW) among the activities it started, or null. */
    static String viewed() {
        String viewed = null;
        // Drains every started activity and keeps the last ACTION_VIEW address.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                viewed = i.getDataString();
            }
        }
        return viewed;
    }

    /** Loads the page as the web view would (its request through the pop-up's client), finishes it, returns it. */
    static String load(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The pop-up's client serves the page through shouldInterceptRequest, so a null response
        // means it did not serve its own page.
        WebResourceResponse response = client.shouldInterceptRequest(web, url);
        assertNotNull(response);
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            in.transferTo(html);
        }
        // The web view would report the finished page itself after a real load, so it is done here
        // by hand.
        client.onPageFinished(web, url);
        Screens.settle(300);
        return html.toString(StandardCharsets.UTF_8.name());
    }

    /** A call of the gio function the page's script gets: each argument that isn't a string is JSON text. */
    static void gio(WebView web, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("GTouchSdk");
        // The bridge's class is not named in the test, so the method is found by reflection. The
        // array is cast to Object so that invoke passes it as the single String[] argument, not as
        // separate arguments.
        Method gio = bridge.getClass().getMethod("gio", String[].class);
        gio.setAccessible(true);
        gio.invoke(bridge, (Object) args);
        Screens.settle(500);
    }

    /** A tap on a link of the page: whether the web view's client took it over. */
    static boolean click(WebView web, String href) {
        // True means the client handled the link itself, which is how the internal close and
        // open-url links reach the SDK.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
    }

    /** The names of the custom events the track host received, in order. */
    static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (JsonElement e : backend.list("growingEvents")) {
            // Only cstm events are kept, and n holds the event name.
            if (e.getAsJsonObject().get("t").getAsString().equals("cstm")) {
                names.add(e.getAsJsonObject().get("n").getAsString());
            }
        }
        return names;
    }
}
