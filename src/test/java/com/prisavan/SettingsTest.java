/*
 * Tests the profile, settings, account deletion and customer service screens, each reached from
 * the My tab after a log-in through Screens. The backend store is deep-copied once after the
 * server starts and restored before every test, because the tests rename, rebind and delete the
 * seeded user. user() reads that user by uid from the store, and code() reads the SMS code the
 * backend kept for a number. Most steps click a view, then use next to build the screen the app
 * asks for, or settle to let a request's reply arrive. toast(), imageUrl() and the store are used
 * to check what the app showed and what the backend kept.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.prisavan.activities.DestroyAccountSuccessActivity;
import com.prisavan.activities.GetSettingCodeActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import backend.BackendServer;

/** Profile, settings, deleting the account and customer service, each from the My tab after a log-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final String PHONE = "13800000001";
    /**
     * The chat page address that the help buttons open, with the goods id added at the end.
     */
    static final String UDESK = "https://udesk.example/im_client/?web_plugin_id=";
    static BackendServer backend;

    static JsonObject seed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
        // A deep copy, so later changes the tests make to the store do not reach the seed.
        seed = backend.store.deepCopy();
    }

    /** Each run starts from the seeded store: the runs change the user and drop it. */
    @Before
    public void reseed() {
        // Each top-level member is replaced with a fresh copy of its seeded value. A key a test
        // adds that is not in the seed stays as it was.
        seed.entrySet().forEach(e -> backend.store.add(e.getKey(), e.getValue().deepCopy()));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void profileChangesAreStoredAndShownOnTheMyTab() throws Exception {
        Activity main = myTab();
        main.findViewById(R.id.head_portrait_rl).performClick();
        Activity data = Screens.next(2000);
        // The seeded profile shows the 男 entry before any change.
        assertTrue(Screens.texts(data).contains("男"));

        data.findViewById(R.id.sexx_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman_tv).performClick();
        Screens.settleUntil(data, "女");
        assertTrue(Screens.texts(data).contains("女"));
        // Choosing 女 stores "0" as the user's sex on the backend.
        assertEquals("0", user().get("sex").getAsString());

        data.findViewById(R.id.nickname_rl).performClick();
        Activity nickname = Screens.next(2000);
        ((TextView) nickname.findViewById(R.id.enternickname_et)).setText(" ");
        nickname.findViewById(R.id.confirm_tv).performClick();
        Screens.settle(500);
        assertFalse(nickname.isFinishing());
        assertEquals("学员一", user().get("nickname").getAsString());
        ((TextView) nickname.findViewById(R.id.enternickname_et)).setText("小明");
        nickname.findViewById(R.id.confirm_tv).performClick();
        // This waits until the screen closes, which it does only after the backend has stored the
        // nickname.
        Screens.settleUntil(nickname::isFinishing);
        assertTrue(nickname.isFinishing());
        assertEquals("小明", user().get("nickname").getAsString());

        // the avatar from the gallery: the picker answers with an image, the crop app writes where it is told;
        // the user grants the permissions, and the storage is mounted as a phone's is
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        data.findViewById(R.id.modify_head_icon_rl).performClick();
        // In the photo dialog the sex_woman_tv view opens the gallery, as the ACTION_PICK check
        // below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(data.getExternalFilesDir(null), "photo.jpg");
        // A 600-pixel JPEG stands in for the picked image.
        writeImage(photo, 600);
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop writes a 150-pixel image to the EXTRA_OUTPUT path the app gave it.
        writeImage(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 150);
        // The result intent is empty because the crop's output is the file written above.
        shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Screens.settle(2000);
        assertEquals("头像修改成功！", toast());
        String icon = user().get("icon").getAsString();
        assertTrue(icon.startsWith(backend.baseUrl() + "/files/uploads/"));
        try (InputStream served = new URL(icon).openStream()) {
            // FF D8 opens every JPEG, so the served file is the uploaded image and not an error
            // page.
            assertEquals(0xFF, served.read());
            assertEquals(0xD8, served.read());
        }

        // or from the camera: it writes the photo where the app's file provider points, the crop writes over it
        data.findViewById(R.id.modify_head_icon_rl).performClick();
        // sex_man_tv opens the camera in the same dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_man_tv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(data.getExternalCacheDir(), "icontemp.jpg");
        writeImage(shot, 800);
        shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop = shadowOf(data).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writeImage(shot, 150);
        shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Screens.settle(2000);
        // The second upload gets a new address, so the stored icon differs from the first.
        assertFalse(icon.equals(user().get("icon").getAsString()));
        icon = user().get("icon").getAsString();
        // The profile screen's image view points at the new address.
        assertEquals(icon, imageUrl(data.findViewById(R.id.head_icon_cni)));

        // Going back resumes the My tab, which then shows the new nickname and icon.
        back(data, main);
        assertTrue(Screens.texts(main).contains("小明"));
        assertEquals(icon, imageUrl(main.findViewById(R.id.head_portrait_cnwi)));
    }

    @Test
    public void changingThePhoneTakesTheCodeSentToTheNewNumber() throws Exception {
        Activity setUp = settings();
        // The bound number is shown masked in the middle.
        assertTrue(Screens.texts(setUp).contains("1380****001"));
        setUp.findViewById(R.id.modify_telnum_rl).performClick();
        Activity phone = Screens.next(2000);
        // a number starting with 147 is a valid mobile number: the code is sent to it
        ((TextView) phone.findViewById(R.id.telphone_num_et)).setText("14712345678");
        phone.findViewById(R.id.getshortokenter_btn).performClick();
        Activity code = Screens.next(3000);
        assertNotNull("no code screen for 14712345678", code);
        assertTrue(Screens.texts(code).contains("147 1234 5678"));

        String sent = code("14712345678");
        // The wrong code is chosen so it never equals the sent one: if 000000 was sent, 111111 is
        // entered, otherwise 000000.
        enterCode(code, sent.equals("000000") ? "111111" : "000000");
        Screens.settleUntil(code, "验证码有误，请重新输入");
        assertTrue(Screens.texts(code).contains("验证码有误，请重新输入"));
        // A wrong code leaves the username unchanged.
        assertEquals(PHONE, user().get("username").getAsString());

        // The resend is tapped only after 61 seconds of looper time, so any countdown the code
        // screen started has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        code.findViewById(R.id.again_tv).performClick();
        Screens.settle(1000);
        assertEquals("验证码已发送，请注意查收", toast());
        // The code is read again because the resend may have stored a new one for the number.
        enterCode(code, code("14712345678"));
        Screens.settle(1000);
        assertEquals("手机号更改完成~", toast());
        assertEquals("14712345678", user().get("username").getAsString());
        // The app's own stored account also has the new number, not just the backend.
        assertEquals("14712345678", App.getAccount(code).getTel());
    }

    @Test
    public void feedbackNeedsItsText() throws Exception {
        Activity setUp = settings();
        assertTrue(Screens.texts(setUp).contains("V 1.0"));
        setUp.findViewById(R.id.feedbook_rl).performClick();
        Activity feedback = Screens.next(2000);
        ((TextView) feedback.findViewById(R.id.enter_telnum_et)).setText(PHONE);
        // Only the phone is filled in, so the empty opinion is refused and nothing reaches the
        // backend's advices list.
        feedback.findViewById(R.id.submission_tv).performClick();
        Screens.settle(1000);
        assertEquals("意见不能为空", toast());
        assertEquals(0, backend.list("advices").size());

        ((TextView) feedback.findViewById(R.id.opinion_et)).setText("视频能否倍速播放");
        feedback.findViewById(R.id.submission_tv).performClick();
        Screens.settle(1000);
        assertEquals("提交意见成功", toast());
        assertTrue(feedback.isFinishing());
        assertEquals("视频能否倍速播放", backend.list("advices").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void changingThePasswordThenLoggingOutAndInWithIt() throws Exception {
        Activity setUp = settings();
        setUp.findViewById(R.id.modify_pwd_rl).performClick();
        Activity password = Screens.next(2000);
        ((TextView) password.findViewById(R.id.enter_used_pwd_et)).setText("abc999");
        ((TextView) password.findViewById(R.id.enter_new_pwd_et)).setText("newpass1");
        password.findViewById(R.id.finsh_ok_btn).performClick();
        Screens.settle(1000);
        assertEquals("原密码错误，请重新输入", toast());
        ((TextView) password.findViewById(R.id.enter_used_pwd_et)).setText("abc123");
        password.findViewById(R.id.finsh_ok_btn).performClick();
        Screens.settle(1000);
        assertEquals("密码修改成功", toast());
        // The backend stores the password as sent, so it can be compared directly.
        assertEquals("newpass1", user().get("pwd").getAsString());

        setUp.findViewById(R.id.loginout_rl).performClick();
        // In the log-out dialog, dial_phone_tv is the button that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
        Activity choice = Screens.next(3000);
        assertTrue(choice instanceof ChooseLoginModeActivity);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(choice).getBoolean("login_state", true));
        // The log-out clears the session id on the backend.
        assertEquals("", user().get("sessionid").getAsString());

        // from a log-out the log-in choice goes on to the SMS log-in by itself (no carrier network here)
        Screens.next(5000).findViewById(R.id.passwordlogin_tv).performClick();
        Activity login = Screens.next(2000);
        ((TextView) login.findViewById(R.id.enterNum_et)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password_et)).setText("newpass1");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(Screens.last(8000) instanceof MainActivity);
        // The new log-in gives the user a new session id.
        assertFalse(user().get("sessionid").getAsString().isEmpty());
    }

    @Test
    public void deletingTheAccountDropsItAndLeadsToTheLogInChoice() throws Exception {
        Activity setUp = settings();
        setUp.findViewById(R.id.destroyAccount_rl).performClick();
        Activity notice = Screens.next(2000);
        // The confirm text stays hidden until time has passed; 61 seconds of looper time run
        // before it is tapped.
        assertEquals(View.GONE, notice.findViewById(R.id.tv_readRisk2).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        notice.findViewById(R.id.tv_readRisk2).performClick();
        Screens.settle(1000);
        // In the dialog, sevaluate_leave goes on with the deletion and opens the code screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.sevaluate_leave).performClick();
        Activity code = Screens.next(3000);
        assertTrue(code instanceof GetSettingCodeActivity);
        enterCode(code, code(PHONE));
        Activity done = Screens.next(3000);
        assertTrue(done instanceof DestroyAccountSuccessActivity);
        // The user is gone from the backend store once the code is accepted.
        assertNull(backend.find("users", "username", PHONE));

        done.findViewById(R.id.tv_tel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
        // Confirming the call dialog starts a call intent straight away.
        assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        done.findViewById(R.id.know).performClick();
        assertTrue(Screens.next(2000) instanceof ChooseLoginModeActivity);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(done).getBoolean("login_state", true));
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneBeforeItCanBeDeleted() throws Exception {
        Activity setUp = settings();
        // Changing the username to a value that is not a phone number leads the deletion to the
        // phone-binding screen.
        user().addProperty("username", "wx_8f2c");
        setUp.findViewById(R.id.destroyAccount_rl).performClick();
        Activity notice = Screens.next(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        notice.findViewById(R.id.tv_readRisk2).performClick();
        Screens.settle(1000);
        // evaluate_evaluate in the dialog leads to binding a phone.
        ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate).performClick();
        Activity bind = Screens.next(2000);
        // a space typed after "12" is dropped, the field keeps "12"
        EditText number = bind.findViewById(R.id.telphone_num_et);
        number.setText("12");
        number.append(" ");
        assertEquals("12", number.getText().toString());
        number.setText("13700000003");
        bind.findViewById(R.id.getshortokenter_btn).performClick();
        Activity code = Screens.next(3000);
        enterCode(code, code("13700000003"));
        // After binding, the app returns to settings, and the backend has the new number as the
        // username.
        assertTrue(Screens.next(3000) instanceof SetUpActivity);
        assertEquals("13700000003", user().get("username").getAsString());
    }

    @Test
    public void customerServiceOpensTheChatForTheUserOrCallsTheHotline() throws Exception {
        Activity main = myTab();
        main.findViewById(R.id.service_center_rl).performClick();
        // The call permission is granted before the dial is confirmed, so the call intent is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        main.findViewById(R.id.wallet_ll).performClick();
        Activity wallet = Screens.next(2000);
        TextView explain = wallet.findViewById(R.id.explain_tv);
        Spanned link = (Spanned) explain.getText();
        // The first clickable span in the explanation is clicked directly with its view, since the
        // text holds the link as a span.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(explain);
        // The chat page shows the user's nickname and number, so the chat was opened for this
        // user.
        assertTrue(Screens.texts(Screens.next(2000)).contains("Chat for: 学员一 (" + PHONE + ")"));

        main.findViewById(R.id.VIPCourse).performClick();
        // The course list loads from the backend, so the test waits for the course's text before
        // tapping it.
        Screens.tapText(waitFor(Screens.next(2000), "经济法基础VIP精讲班"), "经济法基础VIP精讲班");
        Activity course = Screens.next(2000);
        Screens.settle(1000);
        course.findViewById(R.id.zixun_tv).performClick();
        assertTrue(Screens.texts(Screens.next(2000)).contains("Chat for: 学员一 (" + PHONE + ")"));

        main.findViewById(R.id.main_homebar_ll).performClick();
        Screens.settle(500);
        main.findViewById(R.id.customer_service_iv).performClick();
        assertTrue(Screens.texts(Screens.next(2000)).contains("Chat for: 学员一 (" + PHONE + ")"));
    }

    @Test
    public void helpButtonsOpenTheWebChatOnTheGoodsLink() throws Exception {
        Activity main = myTab();
        main.findViewById(R.id.main_select_coursebar_ll).performClick();
        Screens.tapText(waitFor(main, "初级会计实务 考前押题密训"), "初级会计实务 考前押题密训");
        Activity details = Screens.next(2000);
        Screens.settle(1000);
        details.findViewById(R.id.free_tv).performClick();
        // The address ends with the goods id of the course shown.
        assertEquals(UDESK + "3001", Screens.next(2000).getIntent().getStringExtra("welcome_url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the page takes one tap a second
        // The text must match exactly, including both spaces, since tapText compares whole texts.
        Screens.tapText(details, "立即购买  ￥99.00");
        Activity confirm = Screens.next(3000);
        Screens.settle(1000);
        confirm.findViewById(R.id.invita_help).performClick();
        assertEquals(UDESK + "3001", Screens.next(2000).getIntent().getStringExtra("welcome_url"));

        // as the upgrade dialogs open it; the 24-month package is the one chosen
        main.startActivity(new Intent(main, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2));
        Activity select = Screens.next(2000);
        Screens.settle(1000);
        select.findViewById(R.id.invita_help).performClick();
        assertEquals(UDESK + "4002", Screens.next(2000).getIntent().getStringExtra("welcome_url"));
    }

    /** The My tab after a log-in. */
    static Activity myTab() throws Exception {
        // Logs in with the seeded phone, then opens the My tab and gives it a second to load.
        Activity main = Screens.login(backend, PHONE);
        main.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(1000);
        return main;
    }

    static Activity settings() throws Exception {
        // Opens settings from the My tab and gives the screen a second to load.
        myTab().findViewById(R.id.set_up_rl).performClick();
        Activity setUp = Screens.next(2000);
        Screens.settle(1000);
        return setUp;
    }

    /** The screen once it shows the text (a list loading), or after five seconds. */
    static Activity waitFor(Activity screen, String text) throws Exception {
        // Checks about every 100 ms for up to five seconds. The screen is returned even if the
        // text never shows, so the caller's tapText fails with the texts that are showing.
        for (long end = System.currentTimeMillis() + 5000; !Screens.texts(screen).contains(text)
                && System.currentTimeMillis() < end; ) {
            Screens.settle(100);
        }
        return screen;
    }

    static JsonObject user() {
        // uid "1" is the seeded user; it is looked up by uid because the tests change its
        // username.
        return backend.find("users", "uid", "1");
    }

    static String code(String phone) {
        // Reads the latest code the backend stored for that number.
        return backend.store.getAsJsonObject("smsCodes").get(phone).getAsString();
    }

    static void enterCode(Activity screen, String code) {
        ((TextView) screen.findViewById(R.id.telphone_num_et)).setText(code);
        screen.findViewById(R.id.finsh_ok_btn).performClick();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message TextView of the latest toast's view, the view that Toast.makeText
        // fills.
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static void writeImage(File file, int size) throws Exception {
        // A square image of one solid colour, written as a JPEG at quality 90.
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static String imageUrl(View view) throws Exception {
        // mUrl is a private field of Volley's NetworkImageView, read through reflection to get the
        // address it loads.
        java.lang.reflect.Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(view);
    }

    /** Leaves the top screen for the one below it, which resumes. */
    static void back(Activity top, Activity below) throws Exception {
        // The top screen finishes, and the one below is paused and resumed so its resume code runs
        // as it would on a phone. The settle then lets any requests it makes return.
        top.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(below);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(below);
        Screens.settle(500);
    }
}
