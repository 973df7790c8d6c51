/*
 * Runs a WeChat sign-in. A tap sends an OAuth request through the WeChat SDK, and onResume picks
 * up the answer from the shared static fields when the user comes back. A successful code is
 * traded for an access token and then for the user's profile, each on its own background thread,
 * with handler bringing each step back to the main thread. The profile is then posted to the app
 * server, which either logs the user in, with session data stored in the default
 * SharedPreferences, or asks for account binding. The screen also offers SMS login, a trial login
 * without an account, and tappable agreement links.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.HttpGetUtil;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MessageDialogBuilder;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * 微信登录界面
 */
public class WxLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView wxLoginTv;
    private TextView shortMessageLoginTv;
    /**
     * Reset to empty before each request, filled from the SendAuth response in onResume, and read
     * by requestAccessToken.
     */
    public static String authCode = "";
    /**
     * Set when a request is sent and cleared on the next onResume, so only the first resume after
     * a request handles its result.
     */
    public static boolean awaitingAuth;
    /**
     * Read only in onResume and set to null before each request, so an old response is never
     * handled twice; nothing in this class gives it a non-null value.
     */
    public static BaseResp authResponse;
    /**
     * Copied from wxApi on each login tap, and later asked for the installed WeChat app's
     * supported API level.
     */
    public static IWXAPI api;
    /**
     * Written on the background threads of requestAccessToken and requestUserInfo, then passed on
     * to bindThirdAccount.
     */
    private String nickname, headImageUrl, openId;
    private String unionId;
    /**
     * Only loginByUuid assigns this field; bindThirdAccount parses into a local Account instead.
     */
    private Account account = new Account();
    /**
     * Set to "1" on every login tap and sent to the server as the source parameter.
     */
    public static String loginType;
    private TextView tryTv;
    private SharedPreferences preferences;
    private TextView agreementTv;
    /**
     * Comes from the launching intent and defaults to false; when true, initViews shows the
     * logged-in-elsewhere dialog.
     */
    private boolean isOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_wx_login_layout);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        // Set before initViews, so every callback it installs can write login state here.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        initViews();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be set, a semi-transparent black status bar is used
        // instead.
        if (!ActivityUtils.setStatusBarLightMode(this, true)) {
            ActivityUtils.setStatusBarColor(this, 0x55000000);
        }


    }

    /**
     * 初始化控件和绑定监听器
     */
    private void initViews() {

        if (isOnline) {
            // The only button just calls dismissProgress; the dialog offers no other action.
            MessageDialogBuilder
                    .create(context)
                    .setMessage("你的账号在别处登录了，要\n重新登录么？","如非本人操作，请及时更改密码", Gravity.CENTER)
                    .setPositiveButton("我知道了", (which, view) -> dismissProgress()).show();
        }
        shortMessageLoginTv = (TextView) findViewById(R.id.short_message_login_tv);
        shortMessageLoginTv.setOnClickListener(this);
        tryTv = (TextView) findViewById(R.id.try_tv);
        tryTv.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                loginByUuid();
            }
        });
        tryTv.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tryTv, View.GONE);
        backIv = (ImageView) findViewById(R.id.gobcak_iv);
        agreementTv = (TextView) findViewById(R.id.userpt_tv);
        wxLoginTv = (TextView) findViewById(R.id.wxlogin_tv);
        try {
            String xy = "登录代表同意示例应用《用户协议》和《隐私政策》";
            if ("1414".equals("1189")) {
                xy = "登录代表同意《用户协议》和《隐私政策》";
            }
            // With the default text, 《用户协议》 starts at index 10 and 《隐私政策》 at 17; each is 6
            // characters long, so the spans cover 10–16 and 17–23. If either is missing, indexOf
            // gives -1, setSpan throws, and the catch leaves agreementTv without this text.
            int intindex = xy.indexOf("《用户协议》");
            int inintdex = xy.indexOf("《隐私政策》");
            SpannableString spanableInfo = new SpannableString(xy);
            // Each link gets two spans over the same range: a ClickableSpan that opens the page
            // and an UnderlineSpan subclass that sets how the range is drawn.
            ClickableSpan pickDateListener = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };
            spanableInfo.setSpan(pickDateListener, intindex, intindex + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan pickButtonListener = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };
            spanableInfo.setSpan(pickButtonListener, inintdex, inintdex + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Draws the link range in the theme color with no underline.
            spanableInfo.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text)); //设置文字颜色
                    ds.setUnderlineText(false);
                }
            }, intindex, intindex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text)); //设置文字颜色
                    ds.setUnderlineText(false);
                }
            }, inintdex, inintdex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementTv.setText(spanableInfo);
            // Without LinkMovementMethod the ClickableSpans would get no taps.
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        wxLoginTv.setOnClickListener(new ViewClickListener() {

            @Override
            public void onViewClick(View v) {
                // api is taken from wxApi again on every tap before it is used.
                api = wxApi;
                // 检查是否安装了微信应用
                if (api.isWXAppInstalled()) {
                    loginType = "1";
                    // Request state is reset before sending, so onResume only handles this
                    // request's answer.
                    awaitingAuth = true;
                    authResponse = null;
                    authCode = "";
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    // The result does not come back here; onResume handles it when this activity
                    // returns to the foreground.
                    api.sendReq(req); // 发起请求
                } else {
                    CustomToast toast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the SMS login view is routed through here; the other views have their own
        // listeners.
        switch (v.getId()) {
            case R.id.short_message_login_tv:
                startActivity(new Intent(this, ShortMessageLoginActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (awaitingAuth) {
            // Cleared first, so a later resume, for example after returning from the binding
            // screen, does not run the handling again.
            awaitingAuth = false;
            if (authResponse != null) {
                switch (authResponse.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        CustomToast toast = CustomToast.makeText(context, "用户授权被拒", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        toast = CustomToast.makeText(context, "用户取消授权", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        // On success the response is cast to SendAuth.Resp, whose one-time code
                        // requestAccessToken trades for a token.
                        authCode = ((SendAuth.Resp) authResponse).code;
                        requestAccessToken();
                        break;
                    default:
                        toast = CustomToast.makeText(context, "用户授权失败", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        break;
                }
            } else {
                // A resume after a request with no response stored counts as a failed
                // authorization.
                CustomToast toast = CustomToast.makeText(context, "用户授权失败", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }
    }

    /**
     * 向微信请求accessToken
     */
    private void requestAccessToken() {
        // 子线程进行网络相关请求
        new Thread(() -> {
            // Runs on a new thread because HttpGetUtil.get is called and awaited inline; a null
            // result is only logged, and the user sees nothing.
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId + "&secret="
                    + wxSecret + "&code=" + authCode + "&grant_type=authorization_code";
            String response = HttpGetUtil.get(url);
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws if access_token, openid or unionid is missing, so a missing
                    // unionid ends the flow in the catch with no message, though openId may
                    // already be set.
                    String accessToken = object.getString("access_token");
                    // 保存openId
                    openId = object.getString("openid");
                    // 保存unionId
                    unionId = object.getString("unionid");
                    // unionId is saved under WX_unionid before the profile is requested.
                    preferences.edit().putString("WX_unionid", unionId).apply();
                    // handler.post moves back to the main thread, which then starts the next
                    // thread in requestUserInfo.
                    handler.post(() -> requestUserInfo(accessToken, openId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 只记录接口地址，不记录密钥和授权码
                LogUtil.error("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
            }
        }).start();
    }

    /**
     * 请求用户信息
     *
     * @param accessToken 微信授权令牌
     * @param openId      用户openid
     */
    private void requestUserInfo(final String accessToken, final String openId) {
        new Thread(() -> {
            String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
            String response = HttpGetUtil.get(url);
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    headImageUrl = object.getString("headimgurl");
                    nickname = object.getString("nickname");
                    // Inside the lambda, this is the activity, so the profile is saved with it as
                    // context before the server call.
                    PreferenceStore.getInstance().saveWxLogin(this, openId, nickname, headImageUrl);
                    // Posted to the main thread because bindThirdAccount shows a progress dialog
                    // and starts a Volley request.
                    handler.post(() -> bindThirdAccount(loginType, openId, unionId, headImageUrl, nickname));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 只记录接口地址，不记录授权令牌
                LogUtil.error("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
            }
        }).start();
    }

    /**
     * 判断用户是否绑定第三方账号
     *
     * @param sourceType 登录来源
     * @param openId     openid
     * @param unionId    unionid
     * @param headerImg  头像
     * @param nickname   昵称
     */
    private void bindThirdAccount(String sourceType, final String openId, final String unionId, final String headerImg, final String nickname) {
        showProgress("页面加载中，请稍候..", true);
        // The common parameters go in first, so any matching key set below replaces them.
        HashMap<String, String> map = CommonParams.getCommonParams(this);
        map.put("market", App.channel);
        map.put("source", sourceType);
        map.put("openid", openId);
        map.put("unionid", unionId);
        map.put("headimage", headerImg);
        // The nickname is sent as Base64 of its bytes in the default charset with no line breaks;
        // for example, "Tom" becomes "VG9t".
        map.put("nickname", Base64.encodeToString(nickname.getBytes(), Base64.NO_WRAP));
        map.put("from", "androidapp");
        map.put("ip", IpUtils.getIpAddress());
        // Tells the server which API level the installed WeChat app supports.
        map.put("weixin_version", String.valueOf(api.getWXAppSupportAPI()));
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/bindThird/thirdauth", map, response -> {
            dismissProgress();
            try {
                JSONObject object = new JSONObject(response);
                String msg = object.optString("errmsg");
                // optString turns a numeric -1 into "-1", so this test works whether errcode comes
                // as a number or a string. It runs before the errmsg test, so -1 opens the binding
                // screen even when errmsg is "ok".
                if ("-1".equals(object.optString("errcode"))) {
                    // The binding screen gets the WeChat ids and profile as extras.
                    Intent intent = new Intent(context, BindingWxActivity.class);
                    intent.putExtra("openid", openId);
                    intent.putExtra("unionid", unionId);
                    intent.putExtra("headimgurl", headerImg);
                    intent.putExtra("nick", nickname);
                    startActivityForResult(intent, 0);
                } else if ("ok".equals(msg)) {
                    // 登录成功
                    Gson gson = new Gson();
                    // A local Account is parsed from the whole response; the account field keeps
                    // its old value.
                    Account account = gson.fromJson(object.toString(), Account.class);
                    App.saveAccount(context, account);
                    // 保存登录状态
                    SharedPreferences.Editor edit = preferences.edit();
                    // All login keys are set in one editor and written together by apply, which
                    // returns at once.
                    edit.putBoolean("login_state", true);
                    edit.putBoolean("weixinlogin", true);
                    edit.putString("account_user", account.getUsername());
                    edit.putString("source", sourceType);
                    edit.putString("openid", openId);
                    edit.putString("unionid", unionId);
                    edit.putBoolean("is_checked", true);
                    edit.putString("sessionid", account.getSessionid());
                    edit.apply();

                    ShortMessageLoginActivity.navigateAfterLogin(context, handler);
                } else if (object.optInt("errcode") == 40002) {
                    CustomToast toast = CustomToast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                } else {
                    CustomToast toast = CustomToast.makeText(context, "跳转页面失败，错误码：" + msg, Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network failure the progress dialog is closed and a generic network error toast
            // is shown.
            dismissProgress();
            showToast2(R.string.network_error);
        });
    }

    /**
     * 试用登录
     */
    private void loginByUuid() {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("ip", IpUtils.getIpAddress());
        map.put("market", App.channel);
        // putAll runs last here, so an ip or market key in the common parameters replaces the
        // values set above. bindThirdAccount uses the opposite order.
        map.putAll(CommonParams.getCommonParams(this));
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/uuidlogin", map, s -> {
            dismissProgress();
            try {
                JSONObject object = new JSONObject(s);
                // getInt throws when errcode is missing or not a number, which ends in the catch
                // with no message shown.
                if (object.getInt("errcode") == 0) {
                    Gson gson = new Gson();
                    account = gson.fromJson(object.toString(), Account.class);
                    // loggedFlag is set before the editor runs, so isTryLogin below is stored as
                    // true.
                    App.loggedFlag = true;
                    App.saveAccount(context, account);
                    // 保存登录状态
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("login_state", true);
                    // The raw response JSON is kept under app_account next to the parsed session
                    // id and uid.
                    edit.putString("app_account", object.toString());
                    edit.putString("sessionid", account.getSessionid());
                    edit.putString("uid", account.getUid());
                    edit.putBoolean("isTryLogin", App.loggedFlag);
                    edit.apply();

                    ShortMessageLoginActivity.navigateAfterLogin(context, handler);
                } else {
                    String msg = object.optString("errmsg");
                    CustomToast toast = CustomToast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showToast2(R.string.network_error);
        });
    }

    @Override
    protected void onMessageReceived(Message msg) {

        switch (msg.what) {
            // For this message, obj holds the course list and arg1 the show-unit flag; a null obj
            // does nothing and nothing opens.
            case 1824:
                HomeSelectCourse homeSelectCourse = new HomeSelectCourse();
                if (msg.obj != null) {
                    homeSelectCourse.setCategoryId(Integer.valueOf("1189"));
                    homeSelectCourse.setCourseList((List) msg.obj);
                    homeSelectCourse.setIsShowUnit(msg.arg1);
                    // The selection is saved as JSON under App_category and also passed to
                    // MainActivity as an extra.
                    preferences.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
                    startActivity(new Intent(WxLoginActivity.this,
                            MainActivity.class).putExtra("homeSelectCourse", homeSelectCourse));
                }
                break;
            default:
                // Every other message goes to the base class handler.
                super.onMessageReceived(msg);
                break;
        }
    }

}
