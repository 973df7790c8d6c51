/*
 * Plays each push vendor's service by sending the broadcasts that service would send, then checks
 * what GrowingPush does with them. The checks cover the token kept in DataHelper and set on the
 * visitor, the events and devices the local BackendServer records, the broadcasts to the app's own
 * receiver, and the activities started for notification clicks. Helpers declare receivers at run
 * time, inject vendor messages, and read back Robolectric's recorded broadcasts and started
 * activities. broadcast returns the newest match and started returns the first one, so the order
 * of steps inside a test matters.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.gpush.core.GPushMessageReceiver;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.data.DataHelper;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.huawei.HuaweiNotificationActivity;
import com.growingio.android.sdk.gtouch.GrowingTouch;
import com.meizu.cloud.pushsdk.PushManager;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.loginandregister.LaunchActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * GrowingPush from the app's start (App.initGrowingIO registers it through GrowingTouch): the channel, the vendor's
 * token uploaded and saved, notification clicks dispatched, the push-test device upload from a scanned code, and
 * unregistering. The vendors' services are played by broadcasts as they would send them. Each test is a process of
 * its own (see GrowingTouchTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GrowingPushTest {

    /**
     * One server for all tests; events reads its growingEvents list and the test-device check
     * reads growingDevices.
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
    @Config(instrumentedPackages = "process.push.token")
    public void xiaomisTokenGoesOnTheVisitorToTheTrackHostIntoTheStoreAndToTheAppsReceiver() throws Exception {
        // Declared before the launch, so the app's receiver is in place when GrowingPush
        // broadcasts the registration.
        declare(AppPushReceiver.class, GPushMessageReceiver.ACTION_PUSH_MESSAGE);
        Screens.launch();
        Screens.settle(500);
        // this phone is none of Xiaomi, Huawei, Meizu, Oppo, Vivo: Xiaomi's id is in the manifest, so Xiaomi
        assertEquals("xiaomi_app_id_placeholder", MiPushClient.getRegisteredAppId());

        // xiaomiToken returns once DataHelper holds the token, or when its wait runs out, so the
        // checks below see a finished registration.
        xiaomiToken("mi-reg-1");

        // The visitor variables carry the channel, token, package and notification state, and the
        // first vstr event uploaded to the track host must carry the same token.
        JSONObject visitor = CoreInitialize.coreAppState().getVisitorVariable();
        assertEquals("Xiaomi", visitor.getString("gio_push_channel"));
        assertEquals("mi-reg-1", visitor.getString("gio_push_token"));
        assertEquals("com.prisavan", visitor.getString("gio_push_package"));
        assertTrue(visitor.getBoolean("gio_notification_enabled"));
        JsonObject uploaded = events("vstr").get(0);
        assertEquals("mi-reg-1", uploaded.getAsJsonObject("var").get("gio_push_token").getAsString());
        assertEquals("mi-reg-1", DataHelper.getPushToken());
        assertEquals("Xiaomi", DataHelper.getPushChannel());
        // The newest ACTION_PUSH_MESSAGE broadcast tells the app's receiver about the
        // registration, with the token as the first command argument.
        GPushCommand command = (GPushCommand) broadcast("GPushCommand");
        assertEquals(GPushCommand.REGISTER, command.getCommandType());
        assertEquals(PushChannel.XIAOMI, command.getPushChannel());
        assertEquals("mi-reg-1", command.getCommandArguments().get(0));
    }

    @Test
    @Config(instrumentedPackages = "process.push.unregister")
    public void unregisteringTellsTheVendorBroadcastsUnregisterAndClearsTheToken() throws Exception {
        Screens.launch();
        // A token has to be stored first, so that clearing it below is observable.
        xiaomiToken("mi-reg-2");
        assertEquals("mi-reg-2", DataHelper.getPushToken());
        declare(AppPushReceiver.class, GPushMessageReceiver.ACTION_PUSH_MESSAGE);

        GrowingTouch.unRegisterPush();
        // The unregistering is given time to run before the vendor's registration, the broadcast
        // and the stored values are checked.
        Screens.settle(300);

        assertNull(MiPushClient.getRegisteredAppId());
        assertEquals(GPushCommand.UNREGISTER, ((GPushCommand) broadcast("GPushCommand")).getCommandType());
        assertNull(DataHelper.getPushToken());
        assertNull(DataHelper.getPushChannel());
    }

    @Test
    @Config(instrumentedPackages = "process.push.meizu", application = GrowingPushTest.OnAMeizuPhone.class)
    public void onAMeizuPhoneMeizuRegistersAndItsStatusesCarryTheTokenAndTheUnregistering() throws Exception {
        // OnAMeizuPhone sets the brand before the app starts, so Meizu registers and MiPush is
        // never registered.
        Screens.launch();
        Screens.settle(300);
        assertEquals("meizu_app_id_placeholder", PushManager.getRegisteredAppId());
        assertNull(MiPushClient.getRegisteredAppId());

        // Flyme's register_status carries the pushId that becomes the token. The token is awaited
        // because it may be stored after meizu's settle returns.
        meizu(new Intent().putExtra("method", "register_status").putExtra("pushId", "mz-1"));
        GrowingTouchTest.await(() -> DataHelper.getPushToken() != null);
        assertEquals("mz-1", DataHelper.getPushToken());
        assertEquals("Meizu", DataHelper.getPushChannel());

        // Unregistering drops the Meizu registration at once, but the token is cleared only when
        // the unregister_status broadcast comes back.
        GrowingTouch.unRegisterPush();
        assertNull(PushManager.getRegisteredAppId());
        meizu(new Intent().putExtra("method", "unregister_status"));
        assertNull(DataHelper.getPushToken());
    }

    @Test
    @Config(instrumentedPackages = "process.push.dispatch")
    public void notificationClicksOpenTheAppAnAddressAScreenOrGoToTheAppAndAreUploaded() throws Exception {
        // AppPushReceiver takes GrowingPush's broadcasts. OtherMiPushReceiver is there to show
        // that a pass-through message still reaches the app's other MiPush receivers.
        declare(AppPushReceiver.class, GPushMessageReceiver.ACTION_PUSH_MESSAGE);
        declare(OtherMiPushReceiver.class, "com.xiaomi.mipush.RECEIVE_MESSAGE");
        Screens.launch();
        Screens.settle(300);

        // actionType 1 opens the app, and LaunchActivity gets the message's extra as its own
        // extra.
        xiaomiClick("{\"messageName\":\"开课提醒\",\"actionType\":1,\"extra\":{\"page\":\"9\"}}");
        assertEquals("9", started(LaunchActivity.class.getName()).getStringExtra("page"));

        // actionType 2 opens actionTarget with ACTION_VIEW; here the click comes through Meizu.
        meizu(new Intent().putExtra("method", "notification_clicked")
                .putExtra("content", "{\"title\":\"直播\",\"actionType\":2,\"actionTarget\":\"https://live.prisavan.example/12\"}"));
        assertEquals("https://live.prisavan.example/12", started(Intent.ACTION_VIEW).getDataString());

        String notice = "{\"messageName\":\"新通知\",\"actionType\":3,\"actionTarget\":\"" + NoticeActivity.class.getName()
                + "\",\"extra\":{\"noticeId\":\"88\"}}";
        // Huawei's click arrives as HuaweiNotificationActivity opened with the message in its
        // pushMessage query parameter. actionType 3 then starts the activity named by
        // actionTarget, with the extras.
        Robolectric.buildActivity(HuaweiNotificationActivity.class, new Intent(Intent.ACTION_VIEW,
                new Uri.Builder().scheme("gpush").authority("huawei").appendQueryParameter("pushMessage", notice).build()))
                .setup();
        Screens.settle(300);
        assertEquals("88", started(NoticeActivity.class.getName()).getStringExtra("noticeId"));

        // actionType 4 starts nothing and is handed to the app's receiver as an
        // OriginalPushMessage with its extras.
        xiaomiClick("{\"messageName\":\"优惠券\",\"actionType\":4,\"extra\":{\"coupon\":\"c70\"}}");
        OriginalPushMessage custom = (OriginalPushMessage) broadcast("OriginalPushMessage");
        assertEquals(4, custom.getActionType());
        assertEquals("c70", custom.getExtra().get("coupon"));

        // Each of the four clicks is uploaded as a cstm event. Meizu's content names its message
        // by title and the others by messageName, hence the fallback below.
        GrowingTouchTest.await(() -> events("cstm").size() == 4);
        List<String> clicked = new ArrayList<>();
        for (JsonObject e : events("cstm")) {
            assertEquals("gio_push_message_clicked", e.get("n").getAsString());
            JsonObject var = e.getAsJsonObject("var");
            clicked.add(var.get("gio_push_channel").getAsString() + ":"
                    + (var.has("gio_push_message_name") ? var.get("gio_push_message_name") : var.get("gio_push_message_title")).getAsString());
        }
        assertEquals(Arrays.asList("Xiaomi:开课提醒", "Meizu:直播", "Huawei:新通知", "Xiaomi:优惠券"), clicked);

        // a pass-through message goes on to the app's other MiPush receivers
        MiPushMessage passThrough = new MiPushMessage();
        passThrough.setContent("{\"sync\":\"courses\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("message", passThrough));
        Screens.settle(300);
        // The content reaches the other receiver unchanged.
        assertEquals("{\"sync\":\"courses\"}", OtherMiPushReceiver.passedThrough.get(0));
    }

    @Test
    @Config(instrumentedPackages = "process.push.testdevice")
    public void aScannedPushTestCodeUploadsTheDeviceOrShowsWhyItFailed() throws Exception {
        // A token must be registered before the scan, since the uploaded device record carries
        // regId and channelName from it.
        Screens.launch();
        xiaomiToken("mi-reg-3");

        // The rest of the record comes from the code's userId and from the device id of
        // CoreInitialize.
        scan("scan-token-1");
        GrowingTouchTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传推送测试设备信息成功", ShadowToast.getTextOfLatestToast());
        JsonObject device = backend.list("growingDevices").get(0).getAsJsonObject();
        assertEquals("mi-reg-3", device.get("regId").getAsString());
        assertEquals("Xiaomi", device.get("channelName").getAsString());
        assertEquals("ops-7", device.get("userId").getAsString());
        assertEquals(CoreInitialize.deviceUUIDFactory().getDeviceId(), device.get("deviceId").getAsString());

        // a code whose authToken has expired: the upload fails (422)
        scan("scan-token-old");
        // The wait looks for 失败 because the first scan's success toast stays the latest until the
        // failure toast replaces it.
        GrowingTouchTest.await(() -> ShadowToast.getTextOfLatestToast().contains("失败"));
        assertEquals("上传推送测试设备信息失败，请重试", ShadowToast.getTextOfLatestToast());
        // The failed upload adds no second record.
        assertEquals(1, backend.list("growingDevices").size());
    }

    /** The phone is a Meizu (its brand), from the app's start. */
    public static class OnAMeizuPhone extends App {
        /**
         * The brand must be set before super.onCreate, where App starts GrowingIO and the push
         * channel is chosen.
         */
        @Override
        public void onCreate() {
            ShadowBuild.setBrand("meizu");
            super.onCreate();
        }
    }

    /** The app's receiver of GrowingPush's broadcasts, as an app that uses them declares one. */
    public static class AppPushReceiver extends GPushMessageReceiver {
        /**
         * The handlers stay empty because the tests read the broadcasts Robolectric records, not
         * what this receiver does.
         */
        @Override
        public void onRegister(Context context, PushChannel pushChannel, String deviceToken) {
        }

        @Override
        public void onUnregister(Context context) {
        }

        @Override
        public void onNotificationMessageClicked(Context context, OriginalPushMessage message) {
        }
    }

    /** Another MiPush receiver of the app. */
    public static class OtherMiPushReceiver extends PushMessageReceiver {
        /**
         * Static because each delivered broadcast gets a new receiver instance, while the test
         * reads the content afterwards.
         */
        static final List<String> passedThrough = new ArrayList<>();

        @Override
        public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
            passedThrough.add(message.getContent());
        }
    }

    /** Declares a receiver of the app for the action. */
    static void declare(Class<?> receiver, String action) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app.getPackageName(), receiver.getName());
        // The component is added to the shadow package manager, and the intent filter then lets an
        // implicit broadcast of the action reach it, as a manifest entry would.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(name, new IntentFilter(action));
    }

    /** The MiPush service's answer to the registration: the register command with the token. */
    static void xiaomiToken(String token) throws InterruptedException {
        // A register command whose only argument is the token.
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.setCommand("register");
        command.setCommandArguments(new ArrayList<>(List.of(token)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("command", command));
        // This does not fail when the token never arrives; await only gives up, so callers check
        // the token again where it matters.
        GrowingTouchTest.await(() -> token.equals(DataHelper.getPushToken()));
    }

    /** A tap on a MiPush notification carrying the GrowingIO message. */
    static void xiaomiClick(String content) throws InterruptedException {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("message", message).putExtra("messageType", "clicked"));
        Screens.settle(500);
    }

    /** A broadcast of the Flyme push service. */
    static void meizu(Intent intent) throws InterruptedException {
        // The action is set here, so callers pass only the method and its extras.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setAction("com.meizu.flyme.push.intent.MESSAGE"));
        Screens.settle(300);
    }

    /** The app opened from a scanned GrowingIO push-test code. */
    static void scan(String authToken) throws InterruptedException {
        // A deep link of the app's GrowingIO scheme with gtouchType uploadPushTest. The authToken
        // decides whether the backend accepts the upload.
        Uri code = Uri.parse("growing.a1b2c3d4e5f60789://growingio/webservice?gtouchType=uploadPushTest&authToken="
                + authToken + "&userId=ops-7&projectId=a1b2c3d4e5f60789&productId=prisavan");
        // Opening LaunchActivity with the code as ACTION_VIEW data is how the app receives a
        // scanned code.
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, code))
                .setup();
        Screens.settle(300);
    }

    /** The extra of the last broadcast GrowingPush sent to the app's receiver. */
    static Object broadcast(String extra) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Walks the recorded broadcasts from the newest back, so after several pushes it returns
        // the last one's extra. A matching broadcast without that extra gives null.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (GPushMessageReceiver.ACTION_PUSH_MESSAGE.equals(sent.get(i).getAction())) {
                return sent.get(i).getParcelableExtra(extra);
            }
        }
        return null;
    }

    /** The first activity the app started since the last call whose class or action is the one given, or null. */
    static Intent started(String classOrAction) {
        Intent found = null;
        // Every started activity is drained, even after a match, so the next call sees only later
        // starts. A match is by action or by the component's class name, covering both implicit
        // and explicit starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
                found = i;
            }
        }
        return found;
    }

    /** The events of the type the track host received. */
    static List<JsonObject> events(String type) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement e : backend.list("growingEvents")) {
            // t is the event type; these tests use vstr for visitor variables and cstm for custom
            // events.
            if (e.getAsJsonObject().get("t").getAsString().equals(type)) {
                events.add(e.getAsJsonObject());
            }
        }
        return events;
    }
}
