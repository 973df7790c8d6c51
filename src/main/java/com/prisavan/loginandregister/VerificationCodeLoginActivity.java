/*
 * Logs a user in with a phone number and a six-digit SMS code. onCreate reads the number from the
 * intent, shows it split 3-4-4 when it has 11 characters, and starts a 60-second countdown that
 * hides the resend link while it runs. Typing swaps the inactive finish button for the active one.
 * Tapping the active one posts the number, the code and the SMS token, stores the returned account
 * through saveLogin, and hands navigation to ShortMessageLoginActivity. Resend calls
 * requestSmsCode again and restarts the countdown only when the reply reports errcode 0.
 */
package com.prisavan.loginandregister;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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
 * 验证码登录: the number from ShortMessageLoginActivity ("telphone") and the 6-digit SMS code the
 * user types; an unregistered number gets an account. Laid out like GetSettingCodeActivity (same
 * layout, 60-s resend countdown).
 * Endpoints: resend = the SMS screen's /userInfo/getrandom then /userInfo/sendsms; log-in = the
 * sibling one-click log-in step /userInfo/getLocalMobileAndRegister, sent the number and the code
 * ("mobile", "yzm", "sendsms_token") instead of a carrier token.
 */
public class VerificationCodeLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    private String phone;
    private EditText codeEdit;
    private TextView countdownView, resendView, finishView, finishOkView;
    private View countDownLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_setting_code);
        // Spaces are stripped, so "123 4567 8901" becomes 12345678901. Both login and resend use
        // this stripped value.
        phone = getIntent().getStringExtra("telphone").replace(" ", "");
        // Kept in an inherited field. login sends an empty string when this extra is absent.
        sendSmsToken = getIntent().getStringExtra("sendsms_token");
        ((TextView) findViewById(R.id.new_telphonenum_tv)).setText(phone.length() == 11
                ? phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11) : phone);
        // The layout's number field is reused here as the code input.
        codeEdit = findViewById(R.id.telphone_num_et);
        countdownView = findViewById(R.id.s_num_tv);
        resendView = findViewById(R.id.again_tv);
        finishView = findViewById(R.id.finsh_btn);
        finishOkView = findViewById(R.id.finsh_ok_btn);
        countDownLayout = findViewById(R.id.count_down_ll);
        finishOkView.setOnClickListener(this);
        resendView.setOnClickListener(this);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The log-in button is active only at six digits.
                boolean complete = s.length() == 6;
                // finishView and finishOkView are never visible at the same time. Only
                // finishOkView has a click listener, so deleting a digit disables log-in again.
                finishView.setVisibility(complete ? View.GONE : View.VISIBLE);
                finishOkView.setVisibility(complete ? View.VISIBLE : View.GONE);
            }
        });
        startCountdown();
    }

    private void startCountdown() {
        resendView.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.VISIBLE);
        // Ticks every second from 60 s. Integer division shows whole seconds, so 42700 ms left
        // reads "(42)". The timer is kept in an inherited field.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownView.setText("(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // At the end the resend link takes the countdown's place.
                resendView.setVisibility(View.VISIBLE);
                countDownLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.finsh_ok_btn:
                // This case is reachable only with exactly six characters entered, because this
                // button is visible only then.
                login(codeEdit.getText().toString());
                break;
            case R.id.again_tv:
                requestSmsCode(phone, json -> {
                    // A missing errcode defaults to -1 and counts as a failure, which shows
                    // errmsg. The countdown restarts only after a successful send, so the link
                    // stays available after a failed one.
                    boolean sent = json.optInt("errcode", -1) == 0;
                    toast(sent ? "验证码已发送，请注意查收" : json.optString("errmsg"));
                    if (sent) {
                        startCountdown();
                    }
                });
                break;
        }
    }

    private void login(String code) {
        // Common parameters plus number, code, token, channel, source and device IP. A progress
        // dialog stays up until either callback runs.
        HashMap<String, String> params = CommonParams.getCommonParams(this);
        params.put("mobile", phone);
        params.put("yzm", code);
        params.put("sendsms_token", sendSmsToken == null ? "" : sendSmsToken);
        params.put("market", App.channel);
        params.put("from", "androidapp");
        params.put("ip", IpUtils.getIpAddress());
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getLocalMobileAndRegister", params, response -> {
            dismissProgress();
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode", -1) == 0) {
                    // On errcode 0 the whole reply is mapped onto Account. saveLogin returns an
                    // editor; the password and the new-register flag are added to it before a
                    // single apply.
                    Account account = new Gson().fromJson(json.toString(), Account.class);
                    saveLogin(json, account).putString("account_pwd", account.getPwd())
                            .putString("isNewRegister", account.getIsNewRegister())
                            .apply();
                    ShortMessageLoginActivity.navigateAfterLogin(context, handler);
                } else {
                    toast(json.optString("errmsg"));
                    // A rejected code clears the field. Through the watcher, this hides the active
                    // button again.
                    codeEdit.setText(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network failure the dialog is dismissed and the shared error toast is shown.
            // The field keeps what was typed.
            dismissProgress();
            showNetworkErrorToast();
        });
    }

    private void toast(String text) {
        // Shows a long custom toast, then passes it to VdsAgent.
        CustomToast toast = CustomToast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }
}
