/*
 * Logs in by number and password, or by WeChat. The password path checks the inputs and posts them
 * with the common device parameters; on errcode 0 it saves the account with the encrypted password
 * and then calls navigateAfterLogin. The WeChat path sets wxAuthPending and sends an authorisation
 * request, then reads wxResp in onResume when the user comes back. An approved code is exchanged
 * on a worker thread for WeChat's token and user info. The result returns to the main thread for
 * /bindThird/thirdauth, which either logs the user in or opens BindingWxActivity when no account
 * matches.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.utils.CipherUtils;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.HttpGetUtil;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * 密码登录. Opened from the SMS log-in screen ("ShortMsgTel" pre-fills the number) and after a
 * session ends (40052/40006).
 * Endpoints: no sibling logs in by password; the log-in step of the sibling screens
 * (ChooseLoginModeActivity, one-click number log-in) is /userInfo/getLocalMobileAndRegister, so the
 * number and password go there with the same device parameters. The WeChat button runs the sibling
 * ShortMessageLoginActivity's WeChat log-in: /bindThird/thirdauth, errcode -1 → BindingWxActivity.
 */
public class PassWordLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Set before WeChat is asked for authorisation; WXEntryActivity then puts the reply in wxResp.
     */
    public static boolean wxAuthPending;
    /**
     * Null until a reply is stored, and reset to null with every new request so a stale answer is
     * never read.
     */
    public static BaseResp wxResp;

    private EditText phoneEdit;
    private EditText pwdEdit;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_password_login_layout);
        phoneEdit = findViewById(R.id.enterNum_et);
        pwdEdit = findViewById(R.id.password_et);
        messageView = findViewById(R.id.loginmessage_tv);
        // A missing or empty extra falls back to the last saved user name.
        String tel = getIntent().getStringExtra("ShortMsgTel");
        if (TextUtils.isEmpty(tel)) {
            tel = prefs.getString("account_user", "");
        }
        phoneEdit.setText(tel);
        findViewById(R.id.clear_iv).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forgetpwd_tv).setOnClickListener(this);
        findViewById(R.id.short_message_login_tv).setOnClickListener(this);
        ImageView wxButton = findViewById(R.id.wxlogin_iv);
        wxButton.setOnClickListener(this);
        // WeChat log-in only for the products that have it, as on the SMS screen.
        switch ("1189") {
            case "1183":
            case "1218":
            case "1414":
            case "10":
                break;
            default:
                wxButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.clear_iv:
                phoneEdit.setText("");
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.forgetpwd_tv:
                Intent intent = new Intent(this, ForgetPwdUernameActivity.class);
                String phone = phoneEdit.getText().toString().trim();
                // The number is passed on only when it has 11 characters; otherwise the reset
                // screen fills in the account's own number.
                if (phone.length() == 11) {
                    intent.putExtra("phoneNumber", phone);
                }
                startActivity(intent);
                break;
            case R.id.short_message_login_tv:
                startActivity(new Intent(this, ShortMessageLoginActivity.class));
                // Finishing this screen keeps the two log-in screens from stacking up.
                finish();
                break;
            case R.id.wxlogin_iv:
                requestWxAuth();
                break;
        }
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        // Not trimmed, unlike the number, so spaces are part of the password.
        final String pwd = pwdEdit.getText().toString();
        if (phone.length() != 11) {
            messageView.setText("手机号格式错误，请重新输入");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            messageView.setText("请输入密码");
            return;
        }
        HashMap<String, String> params = CommonParams.getCommonParams(this);
        params.put("mobile", phone);
        params.put("pwd", pwd);
        params.put("market", App.channel);
        params.put("from", "androidapp");
        params.put("ip", IpUtils.getIpAddress());
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getLocalMobileAndRegister", params, response -> {
            dismissProgress();
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode", -1) == 0) {
                    // Only the encrypted form is stored; the plain password is what was sent in
                    // the request.
                    onLoggedIn(json, CipherUtils.encrypt(pwd, "abc@2014"));
                } else {
                    messageView.setText(json.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showNetworkErrorToast();
        });
    }

    /**
     * Saves the account as the other log-in screens do and goes on to the course screens.
     */
    private void onLoggedIn(JSONObject json, String encryptedPwd) {
        // Writes the shared log-in keys plus the password in one write.
        saveLogin(json, new Gson().fromJson(json.toString(), Account.class))
                .putString("account_pwd", encryptedPwd)
                .apply();
        ShortMessageLoginActivity.navigateAfterLogin(context, handler);
    }

    private void requestWxAuth() {
        // When WeChat is not installed, nothing is sent and wxAuthPending stays as it was.
        if (!wxApi.isWXAppInstalled()) {
            CustomToast toast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        wxAuthPending = true;
        wxResp = null;
        SendAuth.Req req = new SendAuth.Req();
        // The requested scope asks for user info, which is read later through sns/userinfo.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        wxApi.sendReq(req);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume passes through here, so the flag limits handling to the first resume after
        // an authorisation request.
        if (!wxAuthPending) {
            return;
        }
        // The flag is cleared before the reply is read, so a later resume cannot handle the same
        // reply twice.
        wxAuthPending = false;
        if (wxResp != null && wxResp.errCode == BaseResp.ErrCode.ERR_OK) {
            requestWxUser(((SendAuth.Resp) wxResp).code);
        } else {
            // No stored reply means the user came back without WeChat answering; that case is
            // reported as a failed authorisation.
            String text = wxResp == null ? "用户授权失败"
                    : wxResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消授权"
                    : wxResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED ? "用户授权被拒" : "用户授权失败";
            CustomToast toast = CustomToast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * WeChat token and user info (api.weixin.qq.com) are read off the main thread, as the SMS
     * screen does, then the account is looked up by /bindThird/thirdauth.
     */
    private void requestWxUser(final String code) {
        new Thread(() -> {
            try {
                String tokenReply = HttpGetUtil.get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId
                        + "&secret=" + wxSecret + "&code=" + code + "&grant_type=authorization_code");
                // A null reply ends the thread silently, with no progress dialog or toast.
                if (tokenReply == null) return;
                JSONObject token = new JSONObject(tokenReply);
                String openId = token.getString("openid");
                // getString throws when a key is missing, which ends the thread in the catch with
                // only a stack trace.
                String unionId = token.getString("unionid");
                String userReply = HttpGetUtil.get("https://api.weixin.qq.com/sns/userinfo?access_token="
                        + token.getString("access_token") + "&openid=" + openId);
                if (userReply == null) return;
                JSONObject user = new JSONObject(userReply);
                String head = user.getString("headimgurl");
                String nick = user.getString("nickname");
                // Stored before the account lookup, so the WeChat ids are kept even if thirdauth
                // fails.
                prefs.edit().putString("WX_unionid", unionId).apply();
                PreferenceStore.getInstance().saveWxLogin(PassWordLoginActivity.this, openId, nick, head);
                // Volley calls and view updates belong on the main thread, so the work is handed
                // over through handler.
                handler.post(() -> loginByWx(openId, unionId, head, nick));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void loginByWx(final String openId, final String unionId, final String head, final String nick) {
        HashMap<String, String> map = CommonParams.getCommonParams(this);
        map.put("market", App.channel);
        map.put("source", "1");
        map.put("openid", openId);
        map.put("unionid", unionId);
        map.put("headimage", head);
        // Base64 with NO_WRAP, so the nickname is sent as a single line.
        map.put("nickname", Base64.encodeToString(nick.getBytes(), Base64.NO_WRAP));
        map.put("from", "androidapp");
        map.put("ip", IpUtils.getIpAddress());
        map.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/bindThird/thirdauth", map, response -> {
            dismissProgress();
            try {
                JSONObject json = new JSONObject(response);
                // errcode is read as a string; optString turns a numeric -1 into "-1", so this
                // matches whether the value arrives as a number or as text.
                if ("-1".equals(json.optString("errcode"))) {
                    // Started with request code 0; BindingWxActivity answers RESULT_OK when the
                    // bind succeeds.
                    startActivityForResult(new Intent(context, BindingWxActivity.class)
                            .putExtra("openid", openId).putExtra("unionid", unionId)
                            .putExtra("headimgurl", head).putExtra("nick", nick), 0);
                } else if (json.optInt("errcode", -1) == 0) {
                    prefs.edit().putBoolean("weixinlogin", true).putString("openid", openId)
                            .putString("unionid", unionId).apply();
                    // An empty string is stored under account_pwd for a WeChat log-in, replacing
                    // any saved password.
                    onLoggedIn(json, "");
                } else {
                    // Any other code shows errmsg on this screen.
                    messageView.setText(json.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showNetworkErrorToast();
        });
    }
}
