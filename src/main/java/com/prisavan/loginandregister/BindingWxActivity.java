/*
 * Binds a phone number to a WeChat identity for a user the WeChat log-in could not match, then
 * logs that user in. Both buttons first require an 11-character number. The code button runs the
 * inherited two-step SMS request and starts a 60-second countdown on success. The log-in button
 * sends the number, the code and the WeChat extras to the bind endpoint. A successful bind saves
 * the account with the WeChat ids, reports RESULT_OK to the caller and hands over to
 * navigateAfterLogin.
 */
package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号: a WeChat user with no account (thirdauth errcode -1) binds a phone number, proved by
 * an SMS code, and is logged in. Extras: openid, unionid, headimgurl, nick.
 * Endpoints: the code as on the SMS log-in screen (/userInfo/getrandom, /userInfo/sendsms); the
 * bind step as in SetUpActivity (/bindThird/bindingWXnuser, "source" = the number) plus "yzm";
 * its reply is the account, saved like every log-in.
 */
public class BindingWxActivity extends BaseLoginActivity implements View.OnClickListener {

    private EditText phoneEdit, codeEdit;
    private TextView codeButton, messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_binding_wx_layout);
        phoneEdit = findViewById(R.id.enterNum_et);
        codeEdit = findViewById(R.id.enter_code_et);
        codeButton = findViewById(R.id.getcode_btn);
        messageView = findViewById(R.id.loginmessage_tv);
        codeButton.setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String phone = phoneEdit.getText().toString().trim();
        // This check applies to both buttons, so a code is never requested or submitted for a
        // number of any other length.
        if (phone.length() != 11) {
            messageView.setText("手机号格式错误，请重新输入");
            return;
        }
        if (v.getId() == R.id.getcode_btn) {
            requestSmsCode(phone, json -> {
                if (json.optInt("errcode", -1) == 0) {
                    toast("验证码发送成功");
                    codeButton.setEnabled(false);
                    // Counts 60000 ms in 1000 ms ticks. The label shows whole seconds left by
                    // integer division, so 45600 ms shows 45s. The button stays disabled until
                    // onFinish.
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            codeButton.setText("获取验证码 (" + millisUntilFinished / 1000 + "s)");
                        }

                        @Override
                        public void onFinish() {
                            codeButton.setText("获取验证码");
                            codeButton.setEnabled(true);
                        }
                    }.start();
                } else {
                    toast(json.optString("errmsg"));
                }
            });
        } else if (v.getId() == R.id.login_btn) {
            // An empty code stops here with a message and no request is sent.
            if (codeEdit.getText().length() == 0) {
                messageView.setText("请输入验证码");
            } else {
                bind(phone, codeEdit.getText().toString());
            }
        }
    }

    private void bind(String phone, String code) {
        Intent from = getIntent();
        final String openId = from.getStringExtra("openid");
        final String unionId = from.getStringExtra("unionid");
        // A missing nick becomes an empty string so the Base64 step below has bytes to encode.
        String nick = from.getStringExtra("nick") == null ? "" : from.getStringExtra("nick");
        HashMap<String, String> params = CommonParams.getCommonParams(this);
        params.put("source", phone);
        params.put("yzm", code);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", from.getStringExtra("headimgurl"));
        params.put("appid", wxAppId);
        // NO_WRAP keeps the encoded nickname on one line, without the line breaks the default
        // flags add.
        params.put("wx_nickname", Base64.encodeToString(nick.getBytes(), Base64.NO_WRAP));
        params.put("market", App.channel);
        params.put("from", "androidapp");
        params.put("ip", IpUtils.getIpAddress());
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/bindThird/bindingWXnuser", params, response -> {
            dismissProgress();
            try {
                JSONObject json = new JSONObject(response);
                // A missing errcode reads as -1, and the reply's errmsg is shown in the message
                // view.
                if (json.optInt("errcode", -1) == 0) {
                    // One editor carries both the shared log-in keys and the WeChat ones, applied
                    // in a single write.
                    saveLogin(json, new Gson().fromJson(json.toString(), Account.class))
                            .putBoolean("weixinlogin", true)
                            .putString("openid", openId)
                            .putString("unionid", unionId)
                            .apply();
                    // Tells the screen that started this one for a result that the bind succeeded.
                    setResult(Activity.RESULT_OK);
                    ShortMessageLoginActivity.navigateAfterLogin(context, handler);
                } else {
                    messageView.setText(json.optString("errmsg"));
                }
            } catch (JSONException e) {
                // A body that is not JSON is only printed; the progress dialog has already been
                // dismissed.
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showNetworkErrorToast();
        });
    }

    /**
     * The toast is also reported to VdsAgent after it is shown.
     */
    private void toast(String text) {
        CustomToast toast = CustomToast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }
}
