/*
 * Handles the results WeChat returns for share, auth and subscribe-message requests. Auth results
 * are parked in the static field of the first screen whose pending flag is set, checked in a fixed
 * order, and the switch below is skipped. A confirmed subscribe keeps the openId, reports it to
 * the app backend in addGzhSource, then reuses a token cached in default SharedPreferences or
 * fetches one in requestAccessToken, and sends the message via sendSubscribeMessage. The activity
 * finishes on every path, while the started network work continues after it closes.
 */
package com.selratro.wxapi;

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
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Built in onCreate with wxAppId; its only use is parsing the launching intent.
     */
    private IWXAPI api;
    protected Context context;
    /**
     * Written only by a successful subscribe result in onResp and read by the later report and
     * message steps, so it must be set before they run.
     */
    private String userOpenId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(WXEntryActivity.this, wxAppId);
        context = this;
        // handleIntent decodes the WeChat intent and calls onReq or onResp on this handler, which
        // is why api is built first.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A raised flag means that screen awaits an auth result: the response is stored in its
        // static field and this activity closes before the switch. With several flags raised, the
        // first check in this order takes the response.
        if (SetUpActivity.wxAuthPending) {
            SetUpActivity.wxResp = baseResp;
            finish();
            return;
        }
        if (ShortMessageLoginActivity.wxAuthPending) {
            ShortMessageLoginActivity.wxAuthResp = baseResp;
            finish();
            return;
        }
        if (PassWordLoginActivity.wxAuthPending) {
            PassWordLoginActivity.wxResp = baseResp;
            finish();
            return;
        }
        if (WxLoginActivity.awaitingAuth) {
            WxLoginActivity.authResponse = baseResp;
            finish();
            return;
        }
        if (MyAccountActivity.wxAuthPending) {
            MyAccountActivity.wxAuthResp = baseResp;
            finish();
            return;
        }
        // Only reached when no screen awaits auth; just share and subscribe types are handled, and
        // unlisted codes go straight to finish.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                int type = baseResp.getType();
                if (type == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                    // Kept before addGzhSource, since its report and the token chain read it.
                    userOpenId = baseResp.openId;
                    SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
                    // A null action is treated as unconfirmed. Example: "confirm" sets lastStatus
                    // 1 and starts the report and message; anything else sets 0 and stops.
                    if (subscribeMsgResp.action != null && subscribeMsgResp.action.contains("confirm")) {
                        AppConfig.lastStatus = 1;
                        addGzhSource();
                    } else {
                        AppConfig.lastStatus = 0;
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                int cancelType = baseResp.getType();
                if (cancelType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    //分享
                    CustomToast toast = CustomToast.makeText(WXEntryActivity.this, "取消分享", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                } else if (cancelType == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                    // A cancelled subscribe records 0, as an unconfirmed one does.
                    AppConfig.lastStatus = 0;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                int denyType = baseResp.getType();
                if (denyType == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                    // Denial matters only for subscribe, which records 0.
                    AppConfig.lastStatus = 0;
                }
                break;
        }
        // Closes for every outcome; the report and message work goes on in the background.
        finish();
    }

    /**
     * Queues the backend report on a one-thread executor and then starts the token and message
     * chain on the calling thread, not waiting for the report.
     */
    private void addGzhSource() {
        ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1);
        stpe.execute(() -> {
            HashMap<String, String> map = new HashMap<>(3);
            // The form sends account uid and sessionid, the channel, the category id, the app id
            // and the openId from onResp.
            map.put("uid", App.getAccount(context).getUid());
            map.put("sessionid", App.getAccount(context).getSessionid());
            map.put("market", App.channel);
            // Adding "" converts the category id to a String for the map.
            map.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
            map.put("appId", wxAppId);
            map.put("openId", userOpenId);
            VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/addUserGZHMasterId", map, json -> {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int errCode = jsonObject.optInt("errcode");
                    // optInt yields 0 when errcode is missing, so such a reply is treated as
                    // success.
                    if (errCode == 0) {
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
        // The queued task still runs after shutdown; the thread ends once it completes.
        stpe.shutdown();
        // Starts right after queuing, regardless of how the report ends.
        requestAccessToken();
    }

    //获取access_token
    private void requestAccessToken() {
        ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String accessToken = sp.getString("WX_access_token", "");
        // The token and its expires_in share one key as "token,expiresIn"; an empty value gives
        // one element, so the check fails and a new token is fetched.
        String[] cache = accessToken.split(",");
        long savedTime = DateUtils.getTimeDifference(sp.getString("WX_access_token_expires", ""), DateUtils.getCurrentTime());
        // The difference divided by 1000 is compared with the stored expires_in. Example:
        // 1,500,000 becomes 1500, under a stored 7200, so the cached token is reused; 7,300,000
        // becomes 7300 and a fetch follows.
        long time = savedTime / 1000;
        // time > 0 also sends a zero or negative difference to the fetch path.
        if (cache.length == 2 && !TextUtils.isEmpty(cache[0]) && time > 0 && time < Long.valueOf(cache[1])) {//原access_token未失效
            sendSubscribeMessage(cache[0]);
        } else {
            // The token request runs on the executor thread, where HttpGetUtil.get's returned
            // string is parsed at once.
            stpe.execute(() -> {
                String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + wxAppId + "&secret=" + wxSecret;
                String result = HttpGetUtil.get(url);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String token = jsonObject.optString("access_token");
                    // optString gives "" for a missing access_token, so an error reply ends here
                    // without sending.
                    if (TextUtils.isEmpty(token)) {
                        showToast2(R.string.unknown_error);
                        LogUtil.error("VolleyHttpUtil", "---获取accessToken失败! errcode: " + jsonObject.optString("errcode") + "---");
                    } else {
                        // Stored as token plus expires_in so the cache check can split them; the
                        // save time goes to the second key.
                        sp.edit().putString("WX_access_token", token + "," + jsonObject.optString("expires_in")).apply();
                        sp.edit().putString("WX_access_token_expires", DateUtils.getCurrentTime()).apply();
                        // From here sendSubscribeMessage runs on the executor thread.
                        sendSubscribeMessage(token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
        // On the cached path nothing was queued; on the fetch path the task still completes after
        // shutdown.
        stpe.shutdown();
    }

    //发送订阅消息
    private void sendSubscribeMessage(String accessToken) {
        // Needs both the openId from onResp and a token; otherwise it logs and returns without
        // sending.
        if (TextUtils.isEmpty(userOpenId) || TextUtils.isEmpty(accessToken)) {
            LogUtil.error(className, "userOpenId 或 accessToken 不能为空~");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("touser", userOpenId);
            jsonObject.put("template_id", wxTemplateId);
            jsonObject.put("url", AppConfig.activityUrl);
            // scene is HomeFragment.sharedIndex; url, title, prompt text and color come from
            // AppConfig.
            jsonObject.put("scene", HomeFragment.sharedIndex);
            jsonObject.put("title", AppConfig.followTip);

            // The prompt and its color sit under data.content as value and color.
            JSONObject dataObject = new JSONObject();
            JSONObject contentObject = new JSONObject();
            contentObject.put("value", AppConfig.followPrompt);
            contentObject.put("color", AppConfig.textColorHex);
            dataObject.put("content", contentObject);
            jsonObject.put("data", dataObject);

            VolleyHttpUtil.postJson("https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken, jsonObject, response -> {
                int errorCode = response.optInt("errcode");
                if (errorCode != 0) {
                    // On 40001 both cache keys are cleared and requestAccessToken is called; with
                    // no cache it fetches a new token and sends the message again.
                    if (errorCode == 40001) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("WX_access_token").remove("WX_access_token_expires").apply();
                        requestAccessToken();
                    } else {
                        CustomToast toast = CustomToast.makeText(context, "系统繁忙，请稍候重试~", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                    // Logged for every non-zero errcode, after the branch above.
                    LogUtil.error("VolleyHttpUtil", response.optString("errmsg"));
                }
            }, error -> showNetworkErrorToast());
        } catch (Exception e) {
            // Covers JSONException from the put calls and anything thrown while queuing the
            // request.
            e.printStackTrace();
        }
    }

    /**
     * Nothing to release; each executor was shut down right after its task was queued.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
