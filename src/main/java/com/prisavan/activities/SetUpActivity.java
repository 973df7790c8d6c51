/*
 * Shows the settings and profile screen (phone number, WeChat binding, cache size, download
 * definition, version and agreement links) and lets the user change each of them. Every onResume
 * rebuilds the screen through initViews, which calls initFields to post the session to
 * /setting/getSettingInfo and then fills the rows through updateSettingView. Row taps go through
 * onClick, which either launches another activity or opens a bottom dialog for logout, unbinding,
 * definition or cache clearing. Binding WeChat takes several steps: onClick sends a SendAuth
 * request, onResume reads the static wxResp when the user returns, fetchAccessToken and
 * fetchWxUserInfo call WeChat's API on worker threads and post back through handler, and
 * bindWxAccount sends the result to the server. Static fields carry the auth state across the trip
 * to the WeChat app and back.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SetUpInfo;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.utils.CacheUtil;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.HttpGetUtil;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * 功能： 设置及个人信息
 */
public class SetUpActivity extends BaseActivity implements OnClickListener {

    /**
     * View references are looked up again on every initViews call, so after each resume they point
     * at the views of the current layout.
     */
    private TextView logoutTv;
    private TextView versionTv;
    private TextView telNumTv;
    private TextView cacheSizeTv;
    private TextView protocolTv;
    private TextView definitionTv;

    private ImageView wxBindImage;

    private RelativeLayout modifyTelnumRl;
    private RelativeLayout definitionRl;
    private RelativeLayout modifyPwdRl;
    private RelativeLayout feedbookRl;
    private RelativeLayout clearCacheRl;
    private RelativeLayout destroyAccountRl;

    private TextView wxBindNicknameTv;
    /**
     * Shared by all navigation branches in onClick; each branch assigns a new Intent before
     * startActivity, so extras from an earlier tap never carry over.
     */
    private Intent intent;
    // 微信登录
    public static BaseResp wxResp;

    /**
     * Set to "1" just before an auth request and later sent to the bind endpoint as the "source"
     * field; it is static so it keeps its value while the user is in the WeChat app.
     */
    public static String loginSource;
    /**
     * openId and unionId are written by fetchAccessToken, and headImageUrl and nickName by
     * fetchWxUserInfo, all on worker threads; bindWxAccount reads them. nickName is also
     * overwritten by initFields from the server's record and shown next to the bind switch.
     */
    private String openId, unionId, headImageUrl, nickName;
    private SharedPreferences prefs;
    private String telNum;
    /**
     * Raised when an auth request is sent and cleared the next time onResume runs, so a WeChat
     * result is handled once; without it every resume would read wxResp again.
     */
    public static boolean wxAuthPending = false;
    /**
     * Set true when onResume accepts an authorization code and reset to false whenever a new
     * request starts.
     */
    public boolean wxAuthorizing = false;
    /**
     * Created and registered on each bind tap and kept static; bindWxAccount later reads its
     * supported API level for the weixin_version field.
     */
    public static IWXAPI wxAuthApi;
    /**
     * Holds the code from the SendAuth response; fetchAccessToken puts it in the token request,
     * and it is cleared before each new request so an old code is never reused.
     */
    public String authCode = "";
    /**
     * Comes from the server in initFields and is also set directly after a bind or unbind
     * succeeds; it decides whether a tap on the WeChat switch starts binding or opens the unbind
     * dialog.
     */
    private boolean isWxBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout is set here; views are found, wired and filled in initViews, which
        // onResume calls and which always runs after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_activity_layout);

    }

    /**
     * Finds every view, wires the click listeners, builds the agreement links and starts
     * initFields; because onResume calls it each time, listeners and spans are rebuilt and the
     * settings are reloaded on every return to this screen.
     */
    private void initViews() {
        // prefs is kept for logout, which clears the login flags through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        logoutTv = findViewById(R.id.loginout_rl);
        logoutTv.setOnClickListener(this);
        definitionRl = findViewById(R.id.definition_rl);
        definitionRl.setOnClickListener(this);
        // The literal "1189" contains itself, so this condition is always true and the
        // download-definition row is always hidden.
        if ("1189".contains("1218") || "1189".contains("1189")) {
            definitionRl.setVisibility(View.GONE);
            // Each visibility change is also reported to GrowingIO's VdsAgent right after the real
            // setVisibility call; the same pairing appears for clicks, toasts and dialogs
            // throughout the class.
            VdsAgent.onSetViewVisibility(definitionRl, View.GONE);
        }
        definitionTv = findViewById(R.id.definition_tv);
        modifyTelnumRl = findViewById(R.id.modify_telnum_rl);
        telNumTv = findViewById(R.id.telphone_num_tv);
        clearCacheRl = findViewById(R.id.rl_clearcache);
        clearCacheRl.setOnClickListener(this);

        feedbookRl = findViewById(R.id.feedbook_rl);
        destroyAccountRl = findViewById(R.id.destroyAccount_rl);
        modifyPwdRl = findViewById(R.id.modify_pwd_rl);
        wxBindNicknameTv = findViewById(R.id.wx_bind_nickname_tv);
        wxBindImage = findViewById(R.id.wx_bind_iv);
        versionTv = findViewById(R.id.version_tv);
        // getVersionName returns the package's versionName with a "V " prefix.
        String versionName = getVersionName();
        versionTv.setText(versionName);
        cacheSizeTv = findViewById(R.id.text_cache_size);
        wxBindImage.setOnClickListener(this);
        feedbookRl.setOnClickListener(this);
        telNumTv.setOnClickListener(this);
        destroyAccountRl.setOnClickListener(this);
        modifyPwdRl.setOnClickListener(this);
        modifyTelnumRl.setOnClickListener(this);
        // The switch value "1189" matches none of the listed cases, so the default branch always
        // runs and hides both the WeChat bind row and its divider line.
        switch ("1189") {
            case "10":
            case "1218":
            case "1183":
            case "1414":
                break;
            default:
                View wxBindRl = findViewById(R.id.wx_bind_rl);
                wxBindRl.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(wxBindRl, View.GONE);
                View wxBindLineView = findViewById(R.id.wx_bind_line_view);
                wxBindLineView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(wxBindLineView, View.GONE);
        }
        // Starts the settings request; the phone, WeChat and cache rows only get their values when
        // that response arrives.
        initFields();// 获取个人信息
        protocolTv = findViewById(R.id.userpt_tv);
        try {
            // 添加用户协议/隐私政策富文本并响应事件
            String protocolStr = "服务协议 | 隐私政策";
            // Span bounds come from indexOf on the fixed text: "服务协议" gives 0 to 4 and "隐私政策"
            // gives 7 to 11, with " | " in between. If either phrase is removed from the text,
            // indexOf returns -1, setSpan throws and the catch below leaves the protocol text
            // unset.
            int firstStart = protocolStr.indexOf("服务协议"), firstEnd = firstStart + "服务协议".length();
            int secondStart = protocolStr.indexOf("隐私政策"), secondEnd = secondStart + "隐私政策".length();
            SpannableString string = new SpannableString(protocolStr);
            // Tapping the first range opens the user agreement through the static helper on
            // ShortMessageLoginActivity; the second range opens the privacy policy the same way.
            ClickableSpan clickFirst = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text inserted at either edge outside the span.
            string.setSpan(clickFirst, firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickSecond = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };
            string.setSpan(clickSecond, secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // These UnderlineSpan subclasses cover the same ranges as the clickable spans; their
            // updateDrawState paints the text in theme_home_bar_text and sets underlining off.
            string.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            }, firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            }, secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolTv.setText(string);
            // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so
            // neither link would respond.
            protocolTv.setMovementMethod(LinkMovementMethod.getInstance());//该方法必须调用
        } catch (Exception e) {
            // Any failure while building the spans is only printed, and the rest of the screen
            // stays usable without the links.
            e.printStackTrace();
        }
    }

    /**
     * 更新设置页面
     */
    private void updateSettingView(String telNum, boolean isBd) {
        // Views change only while App.loggedFlag is false; when it is true, this method leaves
        // everything on screen as it was.
        if (!App.loggedFlag) {
            // 更新电话号码
            telNumTv.setText(DateUtils.formatPhone(telNum, 4));
            // isBd selects between the bound label, which shows the nickname inside 微信号(…), and
            // the plain label, each with its matching on or off switch image.
            if (isBd) {
                wxBindNicknameTv.setText("微信号(" + nickName + ")");
                wxBindImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_open));
            } else {
                wxBindNicknameTv.setText("微信号");
                wxBindImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_close));
            }
            // 更新缓存
            try {
                // Cache size is recomputed on every refresh; if reading it throws, the label keeps
                // its previous text.
                String cacheSize = CacheUtil.getCacheSize(context);
                cacheSizeTv.setText(cacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored keys "ld", "sd" and "hd" map to the three labels below; any other value
            // leaves definitionTv unchanged. showDefinitionDialog reads these labels back, so the
            // keys and labels here must stay in step with the three setter methods.
            String keyValue = PreferenceStore.getInstance().getDownloadDefinition(context);
            // 下载清晰度
            switch (keyValue) {
                case "ld":
                    definitionTv.setText("普清");
                    break;
                case "sd":
                    definitionTv.setText("标清");
                    break;
                case "hd":
                    definitionTv.setText("高清");
                    break;
            }
        }
    }

    /**
     * Clicks from every row come here and are told apart by view id; only cache clearing works
     * offline.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        //清除缓存不需要判断网络状态
        if (v.getId() == R.id.rl_clearcache) {
            showClearCacheDialog();
            return;
        }

        // Every other action needs a connection; without one, the tap only shows the network_error
        // toast.
        if (IpUtils.isNetworkAvailable(this)) {
            switch (v.getId()) {
                case R.id.modify_pwd_rl:// 修改密码
                    intent = new Intent(this, ModifyPassWordActivity.class);
                    // telNum is the number last loaded by initFields; it is null until the first
                    // successful response.
                    intent.putExtra("phoneNumber", telNum);
                    startActivity(intent);
                    break;
                case R.id.feedbook_rl:// 反馈意见
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                    break;
                // Tapping the number itself and tapping its row both open the change-number screen
                // with the current number.
                case R.id.telphone_num_tv:
                case R.id.modify_telnum_rl:// 绑定手机号
                    intent = new Intent(this, ModifyTelPhoneNumActivity.class);
                    intent.putExtra("telphone", telNum);
                    startActivity(intent);
                    break;
                case R.id.wx_bind_iv://微信绑定解绑
                    // When unbound, a new WeChat authorization starts; when bound, the unbind
                    // confirmation opens instead.
                    if (!isWxBound) {
                        // The API object is created and registered with wxAppId on every tap, and
                        // stored statically so later steps can use it.
                        wxAuthApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
                        wxResp = null;
                        wxAuthApi.registerApp(wxAppId);
                        if (wxAuthApi.isWXAppInstalled()) {//查询微信是否已安装
                            // The auth state is reset before sending, so onResume cannot act on an
                            // earlier response: wxAuthPending marks that a reply is expected, and
                            // wxResp and authCode start empty.
                            loginSource = "1";
                            wxAuthPending = true;
                            wxAuthorizing = false;
                            wxResp = null;
                            authCode = "";
                            SendAuth.Req req = new SendAuth.Req();
                            // snsapi_userinfo is the scope that lets fetchWxUserInfo read the
                            // nickname and avatar afterwards.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxAuthApi.sendReq(req);
                        } else {
                            // If WeChat is not installed, only a long toast suggests installing
                            // it; no auth state changes.
                            CustomToast customToast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
                            customToast.show();
                            VdsAgent.showToast(customToast);
                        }
                    } else {//点击后进行解绑
                        showUnbindDialog();
                    }
                    break;
                case R.id.loginout_rl:// 退出登录
                    showLogoutDialog();
                    break;
                case R.id.definition_rl://下载清晰度
                    showDefinitionDialog();
                    break;
                case R.id.destroyAccount_rl://账号注销
                    intent = new Intent(this, DestroyAccountActivity.class);
                    startActivity(intent);
                    break;
            }
        } else {
            showToast2(R.string.network_error);
        }

    }

    /**
     * 解绑微信
     */
    private void unbindWechat() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("source", "1");
        // Posts sessionid, uid and source "1" to /setting/unBinding. On errcode 0 the switch image
        // turns off, isWxBound is cleared and initFields reloads the labels from the server; any
        // other errcode only shows a failure toast.
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/unBinding", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            private void handleResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    int errCode = jObj.optInt("errcode");
                    if (errCode == 0) {
                        CustomToast customToast = CustomToast.makeText(context, "微信绑定解除成功", Toast.LENGTH_LONG);
                        customToast.show();
                        VdsAgent.showToast(customToast);
                        wxBindImage.setImageDrawable(getResources().getDrawable(R.mipmap.wx_close));
                        isWxBound = false;
                        initFields();

                    } else {
                        CustomToast customToast = CustomToast.makeText(context, "微信绑定解除失败", Toast.LENGTH_LONG);
                        customToast.show();
                        VdsAgent.showToast(customToast);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only printed, and the screen keeps its previous
                    // state.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                // A network failure shows the shared network_error toast and leaves the binding
                // unchanged.
                showToast2(R.string.network_error);
            }
        });
    }

    /**
     * Handles the return from WeChat before refreshing the page, so the toast for the auth result
     * appears before initViews reloads everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The pending flag is cleared first, so the result is handled once even if onResume runs
        // again later.
        if (wxAuthPending) {
            wxAuthPending = false;
            if (wxResp != null) {
                int result = wxResp.errCode;
                // The error code picks the outcome: ERR_OK continues the binding, ERR_AUTH_DENIED
                // and ERR_USER_CANCEL get their own toasts, and any other code gets a generic
                // failure toast.
                switch (result) {
                    case BaseResp.ErrCode.ERR_OK:// 0
                        CustomToast customToast = CustomToast.makeText(context, "页面刷新中，请稍候..", Toast.LENGTH_SHORT);
                        customToast.show();
                        VdsAgent.showToast(customToast);
                        wxAuthorizing = true;
                        // On success the response is a SendAuth.Resp, whose code is stored for the
                        // token exchange that starts next.
                        authCode = ((SendAuth.Resp) wxResp).code;
                        fetchAccessToken();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:// -4
                        customToast = CustomToast.makeText(context, "用户授权被拒", Toast.LENGTH_SHORT);
                        customToast.show();
                        VdsAgent.showToast(customToast);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:// -2
                        customToast = CustomToast.makeText(context, "用户取消授权", Toast.LENGTH_SHORT);
                        customToast.show();
                        VdsAgent.showToast(customToast);
                        break;
                    default:
                        customToast = CustomToast.makeText(context, "用户授权失败", Toast.LENGTH_SHORT);
                        customToast.show();
                        VdsAgent.showToast(customToast);
                        break;
                }
            } else {
                // Returning while a request was pending but with wxResp still null is reported as
                // a failed authorization.
                CustomToast customToast = CustomToast.makeText(context, "用户授权失败", Toast.LENGTH_SHORT);
                customToast.show();
                VdsAgent.showToast(customToast);
            }
        }
        // 重新调用数据刷新页面信息
        initViews();
    }

    /**
     * 获取微信accesstoken信息
     */
    private void fetchAccessToken() {
        // Runs on a new thread because HttpGetUtil.get returns its result synchronously; it
        // exchanges authCode for an access token at WeChat's OAuth endpoint.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query carries wxAppId, wxSecret and authCode with
                // grant_type=authorization_code.
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId + "&secret=" + wxSecret + "&code=" + authCode + "&grant_type=authorization_code";
                String str = HttpGetUtil.get(url);
                // A null body only logs the endpoint; no toast is shown and the binding stops
                // here.
                if (str != null) {
                    try {
                        JSONObject jObj1 = new JSONObject(str);
                        // getString throws when access_token, openid or unionid is missing, so
                        // such a reply lands in the catch and the binding stops without a message.
                        final String accessToken = jObj1.getString("access_token");
                        // openId and unionId go into fields rather than locals; unionId is not
                        // passed on but read when fetchWxUserInfo posts bindWxAccount.
                        openId = jObj1.getString("openid");
                        unionId = jObj1.getString("unionid");
                        // The next step is handed to handler, which then starts the user-info
                        // request.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                fetchWxUserInfo(accessToken, openId);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 不记录含密钥的完整地址
                    LogUtil.log("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                }
            }
        }).start();
    }

    /**
     * 获取微信用户信息
     */
    private void fetchWxUserInfo(String accessToken,
                                 final String openid) {
        // Second worker-thread call: it reads the nickname and avatar URL for this token and
        // openid, stores them in fields, and posts bindWxAccount with loginSource and unionId.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
                String str = HttpGetUtil.get(url);
                if (str != null) {
                    try {
                        JSONObject jObj1 = new JSONObject(str);
                        // A reply without headimgurl or nickname throws into the catch, and
                        // nothing is sent to the server.
                        headImageUrl = jObj1.getString("headimgurl");
                        nickName = jObj1.getString("nickname");
                        handler.post(() -> bindWxAccount(loginSource, openid, unionId, headImageUrl, nickName));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 不记录含access_token的完整地址
                    LogUtil.log("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
                }
            }
        }).start();
        // Cleared right after the thread starts, before its request completes.
        wxAuthPending = false;
    }

    /**
     * 绑定微信
     */
    private void bindWxAccount(String phoneNumber, String openId, String weixinUnionId, String headImageUrl, String nickName) {
        // Starts from the map returned by CommonParams.getCommonParams and adds the WeChat
        // identity and the session; keys put here replace any entries of the same name in that
        // map.
        HashMap<String, String> params = new HashMap<>();
        params = CommonParams.getCommonParams(this);
        // The first argument, named phoneNumber, receives loginSource ("1") from fetchWxUserInfo
        // and is sent as "source".
        params.put("source", phoneNumber);
        params.put("openid", openId);
        params.put("unionid", weixinUnionId);
        params.put("headimage", headImageUrl);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("appid", wxAppId);
        // The nickname is Base64-encoded from its default-charset bytes, and NO_WRAP keeps the
        // result on one line inside the form field.
        String encodeStr = Base64.encodeToString(nickName.getBytes(), Base64.NO_WRAP);
        params.put("wx_nickname", encodeStr);
        params.put("from", "androidapp");
        params.put("ip", IpUtils.getIpAddress());
        // weixin_version is the API level that the installed WeChat app reports through the static
        // wxAuthApi created on the bind tap.
        params.put("weixin_version", String.valueOf(wxAuthApi.getWXAppSupportAPI()));
        // Progress is shown before the request and dismissed at the start of both the success and
        // the error handler.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/bindThird/bindingWXnuser", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        dismissProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int errCode = jObj.optInt("errcode");
                            // errcode 0 turns the switch on, sets isWxBound and reloads the labels
                            // through initFields; 40003 shows the server's errmsg as is; any other
                            // code shows a generic failure toast.
                            if (errCode == 0) {
                                wxBindImage.setImageDrawable(getResources().getDrawable(R.mipmap.wx_open));
                                CustomToast customToast = CustomToast.makeText(context, "绑定微信成功", Toast.LENGTH_LONG);
                                customToast.show();
                                VdsAgent.showToast(customToast);
                                isWxBound = true;
                                initFields();
                            } else if (40003 == errCode) {
                                CustomToast customToast = CustomToast.makeText(context, jObj.optString("errmsg"), Toast.LENGTH_SHORT);
                                customToast.show();
                                VdsAgent.showToast(customToast);
                            } else {
                                CustomToast customToast = CustomToast.makeText(context, "绑定微信失败", Toast.LENGTH_LONG);
                                customToast.show();
                                VdsAgent.showToast(customToast);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showToast2(R.string.network_error);
                    }
                });

    }

    /**
     * 退出确认对话框
     */
    private void showLogoutDialog() {
        // Builds a dialog anchored to the bottom, sized to the full display width and height, with
        // a transparent, unpadded decor so the inflated layout controls all the visuals.
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);// 设置点击外部可取消
        dialog.setCancelable(true);
        // 填充对话框的布局
        View inflate = LayoutInflater.from(context).inflate(
                R.layout.act_logout_dialog, null);
        // 初始化控件
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // requestWindowFeature must come before setContentView, which runs near the end of this
        // method; Android rejects the call once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.height = d.getHeight(); // 高度设置为屏幕高
        lp.width = d.getWidth(); // 宽度设置为屏幕宽
        dialogWindow.setAttributes(lp);
        // Confirm starts the logout request and closes the dialog at once, without waiting for the
        // reply.
        inflate.findViewById(R.id.dial_phone_tv).setOnClickListener(
                new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        logout(); // 注销方法
                        dialog.dismiss();
                    }
                });
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(
                new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
        dialog.setContentView(inflate);
        // 显示对话框
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 解绑微信
     */
    private void showUnbindDialog() {
        // Same bottom style as the logout dialog but full width with wrap-content height; the
        // layout reuses the dial_phone_tv and cancel_tv ids for its confirm and cancel buttons.
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.act_unbind_wechat_dialog, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        TextView unbindTv = view.findViewById(R.id.dial_phone_tv);
        TextView cancelTv = view.findViewById(R.id.cancel_tv);
        unbindTv.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The dialog closes right after the request is posted; the result arrives later as
                // a toast.
                unbindWechat(); // 解绑
                dialog.dismiss();
            }
        });
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    // 注销方法
    private void logout() {
        // Sends sessionid, uid and the device id from App.getDeviceId to /setting/logout, with
        // progress shown until one of the handlers runs.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("uuid", App.getDeviceId(context));
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/logout", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        dismissProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int errCode = jObj.optInt("errcode");
                            // Local sign-out happens only after the server returns errcode 0;
                            // otherwise the user stays signed in and sees a failure toast.
                            if (errCode == 0) {
                                // Clears login_state, weixinlogin and isTryLogin, sets isOpenApp
                                // to true and resets App.loggedFlag; commit writes each flag
                                // synchronously before the next step runs.
                                prefs.edit().putBoolean("login_state", false).commit();
                                prefs.edit().putBoolean("weixinlogin", false)
                                        .commit();
                                App.loggedFlag = false;
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit().putBoolean("isOpenApp", true).apply();

                                prefs.edit().putBoolean("isTryLogin", false).commit();
                                CustomToast customToast = CustomToast.makeText(context, "退出成功", Toast.LENGTH_LONG);
                                customToast.show();
                                VdsAgent.showToast(customToast);
                                // The analytics user id is cleared before leaving the screen.
                                GrowingIO.getInstance().clearUserId();
                                // The login chooser is started with isFromLogout before
                                // App.finishAll is called, so the next screen is already requested
                                // when the current ones are closed.
                                intent = new Intent(SetUpActivity.this, ChooseLoginModeActivity.class);
                                intent.putExtra("isFromLogout", true);
                                startActivity(intent);
                                App.finishAll();
                            } else {
                                CustomToast customToast = CustomToast.makeText(context, "退出失败", Toast.LENGTH_LONG);
                                customToast.show();
                                VdsAgent.showToast(customToast);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showToast2(R.string.network_error);
                    }
                });
    }

    /**
     * 刷新页面信息：绑定手机号，微信昵称及绑定状态
     */
    public void initFields() {
        // Called from initViews and after a bind or unbind succeeds; posts sessionid and uid to
        // /setting/getSettingInfo and shows progress until a handler runs.
        HashMap<String, String> paramsReset = new HashMap<String, String>();
        paramsReset.put("sessionid", App.getAccount(context).getSessionid());
        paramsReset.put("uid", App.getAccount(context).getUid());
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/getSettingInfo", paramsReset, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            private void handleResponse(String response) {
                dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errCode = jsonObject.optInt("errcode");
                    // Only errcode 0 updates state; other codes just dismiss the progress with no
                    // message and leave telNum, isWxBound and nickName as they were.
                    if (errCode == 0) {
                        JSONObject infoObject = jsonObject.optJSONObject("info");
                        Gson gson = new Gson();
                        // The "info" object is mapped with Gson into SetUpInfo; its phone number,
                        // bind flag and nickname become the fields the rest of the screen reads.
                        SetUpInfo setUpInfo = gson.fromJson(infoObject.toString(), SetUpInfo.class);
                        telNum = setUpInfo.getTelNum();
                        isWxBound = setUpInfo.isIsBind();
                        nickName = setUpInfo.getNickName();
                        // 更新页面显示信息
                        updateSettingView(telNum, isWxBound);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showToast2(R.string.network_error);
            }
        });
    }

    /**
     * Bottom, full-width dialog with three choices; each lambda calls a setter that writes the
     * label and the stored key and then closes the dialog.
     */
    private void showDefinitionDialog() {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.com_definition_popw_layout, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // 普清
        TextView puqingTv = view.findViewById(R.id.puqing_tv);
        // 标清
        TextView biaoqingTv = view.findViewById(R.id.biaoqing_tv);
        // 高清
        TextView gaoqingTv = view.findViewById(R.id.gaoqing_tv);

        puqingTv.setOnClickListener(v -> setStandardDefinition(dialog, v));

        biaoqingTv.setOnClickListener(v -> setSdDefinition(dialog, v));

        gaoqingTv.setOnClickListener(v -> setHdDefinition(dialog, v));
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismissDialog(dialog, v));
        // All three choices start in the neutral g222222 color, and then only the current choice
        // is recolored with theme_bar_title.
        puqingTv.setTextColor(getResources().getColor(R.color.g222222));
        biaoqingTv.setTextColor(getResources().getColor(R.color.g222222));
        gaoqingTv.setTextColor(getResources().getColor(R.color.g222222));

        //初始化弹出下载清晰度弹框时的颜色
        switch (definitionTv.getText().toString()) {
            // The current choice is read from definitionTv's label, not from the stored key.
            case "普清":
                puqingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "标清":
                biaoqingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "高清":
                gaoqingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            // An empty or unknown label, as before any stored key has been shown, falls back to
            // highlighting 普清.
            default:
                puqingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }

        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);

    }

    //设置清晰度为普清
    final void setStandardDefinition(Dialog dialog, View v) {
        // Label and stored key are written together; "ld" here must match the "ld" case in
        // updateSettingView.
        definitionTv.setText("普清");
        PreferenceStore.getInstance().setDownloadDefinition(context, "ld");
        dialog.dismiss();
    }

    //设置清晰度为标清
    final void setSdDefinition(Dialog dialog, View v) {
        // Pairs 标清 with "sd", the key that updateSettingView maps back to this label.
        definitionTv.setText("标清");
        PreferenceStore.getInstance().setDownloadDefinition(context, "sd");
        dialog.dismiss();
    }

    //设置清晰度为高清
    final void setHdDefinition(Dialog dialog, View v) {
        // Pairs 高清 with "hd", the key that updateSettingView maps back to this label.
        definitionTv.setText("高清");
        PreferenceStore.getInstance().setDownloadDefinition(context, "hd");
        dialog.dismiss();
    }

    //关闭dialog弹框
    static final void dismissDialog(Dialog dialog, View v) {
        // Only closes the dialog; the stored definition stays as it was.
        dialog.dismiss();
    }

    // 清除缓存弹框
    private void showClearCacheDialog() {
        // Centered, full-width confirmation dialog; cancel only closes it, and confirm clears the
        // cache.
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_clean_app, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        // 设置宽度为屏宽
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.clean_app_cancle).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.clean_app_sure).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    // After clearing, the size is read again so the row shows what remains; an
                    // exception skips the label update, but the dialog still closes.
                    CacheUtil.clearCache(context);
                    String cacheSize = CacheUtil.getCacheSize(context);
                    cacheSizeTv.setText(cacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);

    }

    /**
     * 获取应用版本号
     *
     * @return 应用版本号
     */
    public String getVersionName() {
        // Reads versionName for this package with no flags and prefixes it with "V ", so a
        // versionName of x.y shows as "V x.y".
        PackageInfo packageInfo = null;
        PackageManager packageManager = this.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            // A lookup failure is only printed.
            e.printStackTrace();
        }
        return "V " + packageInfo.versionName;
    }

    @Override
    public void initStatusBar() {
        // Only delegates to BaseActivity's status bar setup.
        super.initStatusBar();
    }
}
