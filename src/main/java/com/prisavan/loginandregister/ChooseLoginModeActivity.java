/*
 * Runs the entry login screen: it shows a privacy-agreement dialog until the user has agreed once,
 * asks for runtime permissions, reads a banner config from the server and wires the two entry
 * buttons. The login button tries one-click login through PhoneNumberAuthHelper, which needs an
 * available environment and a successful pre-fetch. If either is missing, it opens
 * ShortMessageLoginActivity. A token from the helper goes to the server in
 * registerWithLocalMobile, while the trial link logs in with the device through loginByUuid. Both
 * save the returned Account and session in default SharedPreferences and hand off to
 * navigateAfterLogin, and async results come back through the inherited handler as messages 1, 2
 * and 1824.
 */
package com.prisavan.loginandregister;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.AppExit;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MessageDialogBuilder;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLoginModeActivity extends BaseActivity implements View.OnClickListener {
    private TextView loginBtn;
    private TextView haveTryTv;
    private ImageView mainImage;
    /**
     * Replaced by the parsed server response when loginByUuid succeeds.
     */
    private Account account = new Account();
    /**
     * Read from the "isFirstOpen" preference with different defaults: false in onCreate and
     * onResume, true in showAgreementDialog, so a fresh install with no key still gets the dialog.
     */
    private boolean firstOpen = true;
    /**
     * Gates both entry buttons. It becomes true when consent was given on an earlier launch or the
     * user taps agree, and disagreeing sets it back to false so the next tap reopens the dialog.
     */
    private boolean agreedPrivacy = false;
    /**
     * Taken from the "isOnline" extra; when true, initViews shows the logged-in-elsewhere notice.
     */
    private boolean isOnline = false;
    private int permissionRequestCode = 1001;
    private TextView headTv;//app_name
    private TextView smallHeadTv;//小标题
    private SharedPreferences preferences;
    //认证登录服务
    private PhoneNumberAuthHelper authHelper;
    /**
     * Receives the final token results for one-click login; created in initAuthHelper and also
     * passed to getInstance and setAuthListener.
     */
    private TokenResultListener tokenListener;
    private String token;
    /**
     * Set only by the pre-fetch callbacks in initAuthHelper. While false, tryOneClickLogin goes
     * straight to SMS login.
     */
    private boolean preLoginSucceeded = false;
    /**
     * When this or tryUser is set, the pre-fetch result, success or failure, triggers a login
     * attempt through message 2 with no tap needed.
     */
    private boolean fromLogout = false;
    /**
     * Also makes a "700000" token failure finish this screen, and stops onBackPressed from exiting
     * the app.
     */
    private boolean tryUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chooseloginmode);
        // Extras and preferences must be read before showAgreementDialog, which uses preferences
        // and would fail on a null field.
        fromLogout = getIntent().getBooleanExtra("isFromLogout", false);
        tryUser = getIntent().getBooleanExtra("isTryUser", false);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        firstOpen = preferences.getBoolean("isFirstOpen", false);
        // Mode 0 means agreeing only records consent; onAgreeClick has no case for 0, so no login
        // starts.
        this.showAgreementDialog(0);
        initFields();
        loadAdList();
        // initViews runs last and creates authHelper, which the pre-fetch callbacks and message 2
        // depend on.
        initViews();
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        switch (msg.what) {
            case 1: {
                // The link is only ever hidden here; it stays visible when the server enabled it
                // or when this message never arrives.
                if (!App.showTryLogin) {
                    haveTryTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(haveTryTv, View.GONE);
                }
                break;
            }
            case 2: {
                tryOneClickLogin();
                break;
            }
            case 1824: {
                HomeSelectCourse homeSelectCourse = new HomeSelectCourse();
                // A null obj skips both the saved category and the move to MainActivity, leaving
                // this screen open.
                if (msg.obj != null) {
                    homeSelectCourse.setCategoryId(Integer.valueOf("1189"));
                    homeSelectCourse.setCourseList((List) msg.obj);
                    homeSelectCourse.setIsShowUnit(msg.arg1);
                    // Stores the bean as Gson JSON under "App_category", then passes the same
                    // object to MainActivity as an extra.
                    preferences.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
                    startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", homeSelectCourse));
                }
                break;
            }
        }
    }

    /**
     * 尝试使用一键登录功能
     */
    private void tryOneClickLogin() {
        if (authHelper.checkEnvAvailable() && preLoginSucceeded) {
            //初始化
            //拉起授权页前，配置 UI
            configureAuthUi();
            showProgress(true);
            authHelper.getLoginToken(this, 3000);
        } else {
            startShortMessageLogin();
        }
    }

    /**
     * 加载轮播广告
     */
    private void loadAdList() {
        String URL = App.apiBaseUrl + "/userInfo/getAdList";
        HashMap<String, String> hashMap = new HashMap<>(16);
        hashMap.put("type", "openBanner");
        hashMap.put("market", App.channel);
        showProgress(false);
        VolleyHttpUtil.postForm(URL, hashMap, s -> {
            dismissProgress();
            try {
                JSONObject response = new JSONObject(s);
                if (response.optInt("errcode") == 0) {
                    if ("1".equals(response.optString("isShowTryLogin"))) {
                        App.showTryLogin = true;
                    }
                    handler.sendEmptyMessage(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> dismissProgress());
    }

    @Override
    public void onResume() {
        super.onResume();
        firstOpen = preferences.getBoolean("isFirstOpen", false);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The mode goes through to onAgreeClick: 0 only records consent, 1 continues to one-click
     * login and 2 to trial login. When consent is already saved, it sets agreedPrivacy and returns
     * without any dialog.
     */
    private void showAgreementDialog(final int mode) {///启动app时的登录界面的提示内容弹出框
        firstOpen = preferences.getBoolean("isFirstOpen", true);//用于控制启动app登录界面的提示内容是否显示
        if (!firstOpen) {
            agreedPrivacy = true;
            return;
        }
        final Dialog dialog = new Dialog(this);///创建一个Dialog
        // Not cancelable, so the only ways out are the two buttons.
        dialog.setCancelable(false);///点击外部是否可取消
        View view = LayoutInflater.from(ChooseLoginModeActivity.this).inflate(R.layout.act_agreement_dialog, null);///替换样式布局
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);///设置无标题
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);///设置居中
            // A transparent decor with no padding leaves only the inflated layout visible,
            // stretched to full width by the params below.
            window.getDecorView().setBackgroundColor(0);///背景透明
            window.getDecorView().setPadding(0, 0, 0, 0);///透明上下左右四个内边距
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        final TextView tv = view.findViewById(R.id.content_tv);///提示的内容文字
        view.findViewById(R.id.notuse_tv).setOnClickListener(v -> onDisagreeClick(dialog, v));///点击不同意并使用
        view.findViewById(R.id.okuse_tv).setOnClickListener(v -> onAgreeClick(dialog, mode, v));///点击同意并使用
        try {
            String agreement = "感谢您使用亿题库APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            if ("1414".equals("1189")) {
                agreement = "感谢您使用银行招聘亿题库APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            }
            // Each bracketed title is six characters including both brackets, which is where the
            // +6 span ends come from. If a title were absent, indexOf would return -1, setSpan
            // would throw into the catch below, and the text view would keep its layout text.
            int userIndex = agreement.indexOf("《用户协议》"), privacyIndex = agreement.indexOf("《隐私政策》");
            SpannableString ss = new SpannableString(agreement);
            // Opens the user agreement through ShortMessageLoginActivity when the first bracketed
            // title is tapped.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };
            ss.setSpan(clickableSpan, userIndex, userIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Same as above, for the privacy policy over the second title.
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };
            ss.setSpan(clickableSpan1, privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Overrides drawing to paint the linked title in the theme color with underlining
            // turned off.
            UnderlineSpan underlineSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(ChooseLoginModeActivity.this.context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(underlineSpan, userIndex, userIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan1 = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(ChooseLoginModeActivity.this.context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(underlineSpan1, privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
            // Without LinkMovementMethod, taps on the ClickableSpans would not be delivered.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 暂不同意并使用
     */
    final void onDisagreeClick(Dialog dialog, View v) {
        agreedPrivacy = false;
        dialog.dismiss();
    }

    /**
     * 同意并使用
     */
    final void onAgreeClick(Dialog dialog, int mode, View v) {
        preferences.edit().putBoolean("isFirstOpen", false).apply();
        agreedPrivacy = true;
        dialog.dismiss();
        switch (mode) {
            case 1: {
                //点击“使用本机号码一键登录”
                if (authHelper.checkEnvAvailable()) {
                    //初始化
                    //拉起授权页前，配置 UI
                    configureAuthUi();
                    showProgress(true);
                    authHelper.getLoginToken(this, 3000);
                } else startShortMessageLogin();
                break;
            }
            case 2: {
                //点击“直接试用”
                loginByUuid();
                break;
            }
        }
    }

    /**
     * 动态获取所需要的权限，避免授权拦截
     */
    public void initFields() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.KILL_BACKGROUND_PROCESSES) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.KILL_BACKGROUND_PROCESSES,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
            }, permissionRequestCode);
        }
    }


    private void initViews() {
        // Shows the notice once; its button only dismisses progress and the dialog.
        if (isOnline) {
            MessageDialogBuilder.create(this.context).setMessage("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER).setPositiveButton("我知道了", (position, v) -> dismissProgress()).show();
        }
        mainImage = findViewById(R.id.main_IV);
        headTv = findViewById(R.id.head_tv);
        headTv.setText(getString(R.string.app_name));
        smallHeadTv = findViewById(R.id.small_head_TV);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        haveTryTv = findViewById(R.id.have_try);
        // Trial login needs consent first. Without it, the dialog opens in mode 2 and onAgreeClick
        // continues to loginByUuid.
        haveTryTv.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (agreedPrivacy) {
                    loginByUuid();
                } else {
                    showAgreementDialog(2);///启动app时的登录界面的提示内容弹出框
                }
            }
        });
        // Pre-fetch starts here, after the views exist, because its callbacks can lead to message
        // 2.
        initAuthHelper();/*一键登录授权*/
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the login button is routed here; the trial link has its own listener.
        if (v.getId() == R.id.login_btn) {
            if (agreedPrivacy) {
                tryOneClickLogin();
            } else {
                showAgreementDialog(1);///启动app时的登录界面的提示内容弹出框
            }
        }
    }

    /**
     * uuid登录
     */
    private void loginByUuid() {
        String URL = App.apiBaseUrl + "/userInfo/uuidlogin";/*直接试用*/
        HashMap<String, String> hashMap = new HashMap<>(16);
        hashMap.put("ip", IpUtils.getIpAddress());
        hashMap.put("market", App.channel);
        hashMap.putAll(CommonParams.getCommonParams(this));
        VolleyHttpUtil.postForm(URL, hashMap, s -> {
            dismissProgress();
            try {
                JSONObject response = new JSONObject(s);
                if (response.getInt("errcode") == 0) {
                    account = new Gson().fromJson(response.toString(), Account.class);
                    App.loggedFlag = true;
                    App.saveAccount(context, account);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("login_state", true);
                    editor.putString("app_account", response.toString());
                    editor.putString("sessionid", account.getSessionid());
                    editor.putString("uid", account.getUid());
                    // Stores true here, while registerWithLocalMobile stores false, which is how
                    // the two login kinds are told apart.
                    editor.putBoolean("isTryLogin", App.loggedFlag);
                    editor.apply();
                    ShortMessageLoginActivity.navigateAfterLogin(context, handler);
                } else {
                    String msg = response.optString("errmsg");
                    CustomToast customToast = CustomToast.makeText(context, msg, Toast.LENGTH_SHORT);
                    customToast.show();
                    VdsAgent.showToast(customToast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> {
            dismissProgress();
            showToast2(R.string.network_error);
        });
    }

    /**
     * 请求阿里云接口返回的登录token
     */
    private void initAuthHelper() {
        //创建TokenListener
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String resultJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        TokenRet tokenRet = null;
                        try {
                            tokenRet = JSON.parseObject(resultJson, TokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A result that fails to parse or carries code "600001" is passed over
                        // with no action. Any other code is treated as holding a token: the auth
                        // page is closed and the token is sent to the server.
                        if (tokenRet != null && !"600001".equals(tokenRet.getCode())) {
                            token = tokenRet.getToken();
                            authHelper.quitLoginPage();
                            registerWithLocalMobile(token);
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(String resultJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        authHelper.hideLoginLoading();
                        TokenRet tokenRet = null;
                        try {
                            tokenRet = JSON.parseObject(resultJson, TokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        authHelper.hideLoginLoading();
                        // Code "700000" finishes the screen only for a trial user and otherwise
                        // does nothing. Any other code, or unparseable JSON, falls back to SMS
                        // login.
                        if (tokenRet != null && "700000".equals(tokenRet.getCode())) {
                            if (tryUser) {
                                finish();
                            }
                        } else {
                            startShortMessageLogin();
                        }
                    }
                });
            }
        };
        //创建授权辅助类
        authHelper = PhoneNumberAuthHelper.getInstance(this, tokenListener);
        authHelper.setAuthSDKInfo(getString(R.string.ali_pass_word));
        authHelper.setAuthListener(tokenListener);
        authHelper.setLoggerEnable(true);
        authHelper.accelerateLoginPage(3000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(final String vendor) {
                //预取号成功
                preLoginSucceeded = true;
                // Both pre-fetch outcomes send the same message; tryOneClickLogin then reads
                // preLoginSucceeded to choose between one-click and SMS.
                if (fromLogout || tryUser) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onTokenFailed(final String vendor, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preLoginSucceeded = false;
                        if (fromLogout || tryUser) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
            }
        });
    }

    /**
     * 拉起授权页前，配置 UI
     */
    private void configureAuthUi() {
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        // The registered "switch_acc_tv" view just closes the auth page.
        authHelper.addAuthRegistViewConfig("switch_acc_tv", new AuthRegisterViewConfig.Builder()
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        authHelper.quitLoginPage();
                    }
                }).build());
        // Orientation value for the auth page: 7 by default, 3 only on API level 26.
        int i = 7;
        if (Build.VERSION.SDK_INT == 26) {
            i = 3;
        }
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《用户协议》", "1414".equals("1189") ? "http://api2.alpha-host.example/api/statement.htm" : "http://api.beta-host.example:8091/userInfo/getRegisterAgreement")
                .setAppPrivacyTwo("《隐私政策》", "1414".equals("1189") ? "http://api2.beta-host.example/api/privacy.htm" : "http://api.beta-host.example:8091/userInfo/getPrivacyAgreement")
                .setAppPrivacyColor(getResources().getColor(R.color.g222222), getResources().getColor(R.color.theme_bar_title))

                .setPrivacyState(false)
                .setCheckboxHidden(true)
                .setNavReturnImgPath("toback")
                .setPrivacyMargin(68)
                .setPrivacyBefore("登录即代表同意")
                .setLogBtnBackgroundPath("com_getshortok_btn_layerlist")
                .setLogBtnMarginLeftAndRight(68)
                .setPrivacyOffsetY_B(32)
                .setLogBtnHeight(60)
                .setSloganText("")
                .setNumFieldOffsetY(160)
                .setSloganOffsetY(250)
                .setSloganTextSize(14)
                .setSwitchAccTextColor(Color.parseColor("#bbbbbb"))
                .setSwitchAccText("其他方式登录").setLogBtnHeight(45)
                .setLogBtnWidth(220)
                .setSwitchAccTextSize(13)
                .setSwitchAccTextColor(getResources().getColor(R.color.g222222))
                .setNumberColor(getResources().getColor(R.color.g222222))
                .setLogBtnTextSize(17)
                .setNumberSize(24)

                .setStatusBarColor(!"1016".equals("1189") && !"1151".equals("1189") && !"1189".equals("1189") ? getResources().getColor(R.color.theme_bar_other_title) : Color.TRANSPARENT)
                .setNavColor(getResources().getColor(R.color.theme_bar_other_title))
                .setLogBtnText("本机号码一键登录")
                .setNavText("")
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
                .setLightColor(true)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("applog")
                .setScreenOrientation(i)
                .create());
    }

    /**
     * 授权服务登录
     */
    public void registerWithLocalMobile(final String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("AccessToken", accessToken);
        params.put("platform", "android");
        params.put("from", "androidapp");
        params.put("market", App.channel);
        params.put("projecttype", "3");
        params.put("ip", IpUtils.getIpAddress());
        params.put("uuid", App.getDeviceId(context));
        String mobiletype = String.format("Android %s", Build.VERSION.RELEASE);
        String mobileos = String.format("%s %s", Build.BRAND, Build.MODEL);
        params.put("mobiletype", mobiletype);
        params.put("mobileos", mobileos);
        params.put("resolution", CommonParams.getResolution(context));
        params.put("networkmode", CommonParams.getNetworkMode(context));
        //取应用名称
        params.put("app_name", context.getString(R.string.app_name));
        //取版本号
        String versionName = "1.0.0";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("app_version", versionName);
        // Takes the text after the last dot, so "2.3.15" gives "15". A name with no dot gives
        // lastIndexOf -1, so the whole string is used.
        params.put("app_build", versionName.substring(versionName.lastIndexOf(".") + 1));

        String loginUrl = App.apiBaseUrl + "/userInfo/getLocalMobileAndRegister";
        showProgress(true);
        VolleyHttpUtil.postForm(loginUrl, params, s -> {
            dismissProgress();
            JSONObject obj;
            try {
                obj = new JSONObject(s);
                int errcode = obj.getInt("errcode");
                if (errcode == 0) {
                    Account account = new Gson().fromJson(obj.toString(), Account.class);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("login_state", true);
                    App.saveAccount(context, account);
                    // False marks a real account, the opposite of loginByUuid; no "uid" key is
                    // written on this path.
                    App.loggedFlag = false;
                    editor.putBoolean("isTryLogin", App.loggedFlag);
                    editor.putString("app_account", obj.toString());
                    editor.putString("account_user", account.getUsername());
                    editor.putString("account_pwd", account.getPwd());
                    editor.putString("sessionid", account.getSessionid());
                    editor.putString("isNewRegister", account.getIsNewRegister());
                    editor.apply();
                    ShortMessageLoginActivity.navigateAfterLogin(context, handler);
                } else {
                    String msg = obj.optString("errmsg");
                    CustomToast customToast = CustomToast.makeText(context, msg, Toast.LENGTH_SHORT);
                    customToast.show();
                    VdsAgent.showToast(customToast);
                    startShortMessageLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showToast2(R.string.network_error);
            startShortMessageLogin();
        });
    }

    /**
     * 跳转到手机号登录界面
     */
    private void startShortMessageLogin() {
        // The instance serves only to get its class for the Intent.
        ShortMessageLoginActivity temp = new ShortMessageLoginActivity();
        startActivity(new Intent(this, temp.getClass()));
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!ActivityUtils.setStatusBarLightMode(this, true)) {
            ActivityUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!getIntent().getBooleanExtra("isTryUser", false)) {
            App.finishAll();
            AppExit.exitApp();
        }
    }
}
