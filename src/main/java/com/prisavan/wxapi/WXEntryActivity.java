/*
 * Entry screen for WeChat SDK callbacks. An auth response goes to the first screen whose pending
 * flag is set, and it reads the response from a static field. Responses nobody claims update
 * AppConfig.lastStatus for subscribe results, or toast on a cancelled share. A confirmed
 * subscription then records the follow source on the app server, and it gets an access token
 * (cached in default SharedPreferences) to send a one-time subscribe message to the stored openId.
 */
package com.prisavan.wxapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MyAccountActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.loginandregister.WxLoginActivity;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.HttpGetUtil;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{


    protected Context context;
    private IWXAPI api;
    // 用户在公众号平台的openId
    private String openId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The SDK handle is built for wxAppId and given the launching intent, and the SDK then
        // calls onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, wxAppId);
        context = this;

        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        // 拦截返回信息
        if (SetUpActivity.wxAuthPending) {
            // The flags are tested in a fixed order. The first one set gets the response, and this
            // activity closes without reaching the switch below, so if two screens are pending
            // only the earlier one in this chain receives it.
            SetUpActivity.wxResp = resp;
            finish();
            return;
        } else if (ShortMessageLoginActivity.wxAuthPending) {
            ShortMessageLoginActivity.wxAuthResp = resp;
            finish();
            return;
        } else if (PassWordLoginActivity.wxAuthPending) {
            PassWordLoginActivity.wxResp = resp;
            finish();
            return;
        } else if (WxLoginActivity.awaitingAuth) {
            // 微信登录，则将response资源给WxLoginActivity
            WxLoginActivity.authResponse = resp;
            finish();
            return;
        } else if (MyAccountActivity.wxAuthPending) {
            MyAccountActivity.wxAuthResp = resp;
            finish();
            return;
        }

        // Only unclaimed responses get here. Type 18 is the one handled as a SubscribeMessage.Resp
        // below, and lastStatus becomes 0 when it is denied or cancelled and 1 when it is
        // confirmed.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
                switch (resp.getType()) {
                    case 18:
                        AppConfig.lastStatus = 0;
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
                switch (resp.getType()) {
                    case 2:
                        CustomToast toast = CustomToast.makeText(this, "取消分享", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        break;
                    case 18:
                        AppConfig.lastStatus = 0;
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_OK:// 成功
                switch (resp.getType()) {
                    case 2:
                        break;
                    case 18:
                        // Stored in a field because the background tasks started from
                        // addUserGzhSource read openId later.
                        this.openId = resp.openId;
                        SubscribeMessage.Resp resp2 = (SubscribeMessage.Resp) resp;
                        // An action that contains "confirm" sets 1 and starts the server calls. A
                        // null or any other action sets 0.
                        if (resp2.action != null && resp2.action.contains("confirm")) {
                            // 用户确认订阅
                            AppConfig.lastStatus = 1;
                            addUserGzhSource();
                        } else {
                            AppConfig.lastStatus = 0;
                        }
                        break;
                }
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * addUserGzhSource 添加用户关注公众号来源
     */
    private void addUserGzhSource() {
        // A single-thread executor is used for one task; shutdown lets that queued task finish and
        // then ends the thread. requestAccessToken starts right after submitting, so the token
        // flow runs alongside this POST rather than after it.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.execute(() -> {
            String url = App.apiBaseUrl + "/userInfo/addUserGZHMasterId";
            HashMap<String, String> map = new HashMap<>(3);
            map.put("uid", App.getAccount(context).getUid());
            map.put("sessionid", App.getAccount(context).getSessionid());
            map.put("market", App.channel);
            map.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
            map.put("appId", wxAppId);
            map.put("openId", openId);
            // An errcode of 0, or no errcode at all, counts as success. Any other value shows
            // unknown_error, and a body that is not JSON is only printed.
            VolleyHttpUtil.postForm(url, map, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        LogUtil.info("VolleyHttpUtil", "\n----------------成功添加用户关注公众号来源！----------\n");
                    } else {
                        showToast2(R.string.unknown_error);
                        LogUtil.error("VolleyHttpUtil", "\n----------------添加用户关注公众号来源失败！----------\n");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    }, error -> showNetworkErrorToast());
        });
        executor.shutdown();
        requestAccessToken();
    }

    /**
     * requestAccessToken 获取access_token，用于发送订阅消息。
     */
    private void requestAccessToken() {
        // The executor is used only when a fresh token is needed, but it is shut down on both
        // paths.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The cache holds "token,expires_in", for example "abc,7200". A missing value gives "" and
        // splits to one element, which forces a fetch.
        String[] tokens = defaultSharedPreferences.getString("WX_access_token", "").split(",");  // 获取access_token值
        // The stored fetch time is subtracted from now and divided by 1000 to get seconds.
        // Example: fetched 100 s ago with 7200 stored gives 0 < 100 < 7200, so the cached token is
        // reused. A difference of 0 s or 7200 s or more fetches again.
        long timeDifference = DateUtils.getTimeDifference(defaultSharedPreferences.getString("WX_access_token_expires", ""), // 获取上次存入本地的时间值
                DateUtils.getCurrentTime()); // 获取当前时间 -  上次存储的时间, 求时间差
        long timeDifference2 = timeDifference / 1000;

        // 判断是否需要重新获取access_token，access_token缓存如果non-null, 则获取是否过期
        if (tokens.length == 2 && !TextUtils.isEmpty(tokens[0]) && (timeDifference2 > 0)
                && (timeDifference2 < Long.valueOf(tokens[1]))) {
            sendSubscribeMessage(tokens[0]); // 已缓存值并且未过期
        } else {
            // 原生网络请求
            executor.execute(() -> {
                // A blocking GET with the app id and secret, so it runs on the executor thread.
                String url2 = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + wxAppId
                        + "&secret=" + wxSecret;
                String resultString = HttpGetUtil.get(url2);
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String accessToken = jsonObject.optString("access_token");
                    // An empty access_token means the reply carried an error code instead, and
                    // that code is logged.
                    if (TextUtils.isEmpty(accessToken)) {
                        showToast2(R.string.unknown_error);
                        LogUtil.error("VolleyHttpUtil", "---获取accessToken失败! errcode: " + jsonObject.optString("errcode") + "---");
                    } else {
                        // 保存获取的access_token值及有效期
                        defaultSharedPreferences.edit().putString("WX_access_token", accessToken + "," +
                                jsonObject.optString("expires_in")).apply();
                        // 保存获取access_token的时间
                        defaultSharedPreferences.edit().putString("WX_access_token_expires", DateUtils.getCurrentTime()).apply();
                        // Runs on the executor thread with the token that was just saved.
                        sendSubscribeMessage(accessToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
        executor.shutdown();
    }


    /**
     * sendSubscribeMessage 发送一次性订阅消息。
     *
     * @param accessToken 公众号接口调用凭证
     */
    private void sendSubscribeMessage(String accessToken) {
        // openId is set only on a confirmed type-18 response, so any other path ends here.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            LogUtil.error(className, "userOpenId 或 accessToken 不能为空~");
            return;
        }
        String url = "https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken;
        try {
            // The body names the recipient, the template, a link, the scene index and a title,
            // plus one content field with its text value and color.
            JSONObject json = new JSONObject();
            json.put("touser", openId);
            json.put("template_id", wxTemplateId);
            json.put("url", AppConfig.activityUrl);
            json.put("scene", HomeFragment.sharedIndex);
            json.put("title", AppConfig.followTip);
            JSONObject data = new JSONObject();
            data.put("content", new JSONObject().put("value", AppConfig.followPrompt).put("color", AppConfig.textColorHex));
            json.put("data", data);
            VolleyHttpUtil.postJson(url, json, response -> {
                int errcode = response.optInt("errcode");
                if (errcode != 0) {
                    // 40001 clears both cached keys, so the requestAccessToken call that follows
                    // always takes the fetch branch.
                    if (errcode == 40001) { // access_token 失效
                        // 清除缓存的access_token，重新获取access_token
                        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("WX_access_token").remove("WX_access_token_expires").apply();
                        requestAccessToken();
                    } else { // 发送订阅消息失败
                        CustomToast toast = CustomToast.makeText(context, "系统繁忙，请稍候重试~", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                    // errmsg is logged for every nonzero errcode, 40001 included.
                    LogUtil.error("VolleyHttpUtil", response.optString("errmsg"));
                }
            },
                    error -> showNetworkErrorToast());

        } catch (Exception e) {
            // Any failure while building the JSON is printed, and no request is sent.
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
