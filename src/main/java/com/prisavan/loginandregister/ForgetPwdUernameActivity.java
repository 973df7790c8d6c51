/*
 * Resets the password using an SMS code instead of the old password. The number is pre-filled from
 * the phoneNumber extra or, failing that, the saved account. Clicks check the number's length,
 * then either request a code or submit the change once the code and password pass their checks.
 * Getting a code takes two calls in order: getRandom returns a sendsms_token kept in a field, and
 * sendSms sends it back with the number. On success the new password is stored encrypted and the
 * screen closes.
 */
package com.prisavan.loginandregister;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.CipherUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 (from ModifyPassWordActivity, extra "phoneNumber"): an SMS code to the account's number
 * replaces the old password when setting a new one.
 * Endpoints: the code as in the settings phone screens (/setting/getRandom, /setting/sendsms); the
 * new password as in ModifyPassWordActivity (/setting/changePassword, "newPwd"), sent "mobile" and
 * "yzm" in place of the old "pwd".
 */
public class ForgetPwdUernameActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, codeEdit, pwdEdit;
    private TextView codeButton;
    /**
     * Only requestRandom's success path calls sendSms, and it sets this field immediately before
     * doing so.
     */
    private String sendSmsToken;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_forget_pwd_layout);
        phoneEdit = findViewById(R.id.enter_telnum_et);
        codeEdit = findViewById(R.id.enter_code_et);
        pwdEdit = findViewById(R.id.enter_new_pwd_et);
        codeButton = findViewById(R.id.getcode_btn);
        String phone = getIntent().getStringExtra("phoneNumber");
        // A null extra falls back to the logged-in account's number; an empty-string extra is kept
        // as it is.
        phoneEdit.setText(phone != null ? phone : App.getAccount(context).getTel());
        codeButton.setOnClickListener(this);
        findViewById(R.id.submission_tv).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String phone = phoneEdit.getText().toString().trim();
        // Both buttons require exactly 11 characters after trimming, so neither a code request nor
        // a change is sent otherwise.
        if (phone.length() != 11) {
            toast("手机号格式错误，请重新输入");
            return;
        }
        if (v.getId() == R.id.getcode_btn) {
            requestRandom(phone);
        } else if (v.getId() == R.id.submission_tv) {
            String pwd = pwdEdit.getText().toString();
            if (codeEdit.getText().length() == 0) {
                toast("请输入验证码");
            } else if (pwd.length() < 6 || pwd.length() > 16) {
                toast("请输入6-16位新密码");
            } else {
                changePassword(phone, codeEdit.getText().toString(), pwd);
            }
        }
    }

    private void requestRandom(final String phone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ip", IpUtils.getIpAddress());
        map.put("sessionid", orEmpty(App.getAccount(context).getSessionid()));
        map.put("uid", orEmpty(App.getAccount(context).getUid()));
        // A missing errcode reads as -1 and shows errmsg. A network error shows the generic
        // network toast; no progress dialog is shown for this step.
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/getRandom", map, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode", -1) == 0) {
                    sendSmsToken = json.optString("sendsms_token");
                    sendSms(phone);
                } else {
                    toast(json.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> showToast2(R.string.network_error));
    }

    private void sendSms(String phone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", orEmpty(App.getAccount(context).getSessionid()));
        map.put("uid", orEmpty(App.getAccount(context).getUid()));
        // The token from the preceding getRandom reply, sent back together with the number.
        map.put("sendsms_token", sendSmsToken);
        map.put("mobile", phone);
        map.put("market", App.channel);
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/sendsms", map, response -> {
            dismissProgress();
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode", -1) == 0) {
                    toast("验证码已发送，请注意查收~");
                    codeButton.setEnabled(false);
                    // Disables the button for 60 seconds while the label shows whole seconds left,
                    // for example (42) at 42900 ms; onFinish restores the label and the button.
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            codeButton.setText("(" + millisUntilFinished / 1000 + ")");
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showToast2(R.string.network_error);
        });
    }

    private void changePassword(String phone, String code, final String newPwd) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", orEmpty(App.getAccount(context).getSessionid()));
        map.put("uid", orEmpty(App.getAccount(context).getUid()));
        // The number and the code take the place of the old password.
        map.put("mobile", phone);
        map.put("yzm", code);
        map.put("newPwd", newPwd);
        map.put("from", "androidapp");
        map.put("ip", IpUtils.getIpAddress());
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/changePassword", map, response -> {
            dismissProgress();
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode", -1) == 0) {
                    toast("密码修改成功");
                    // Stored encrypted, as ModifyPassWordActivity stores it.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("account_pwd", CipherUtils.encrypt(newPwd, "abc@2014")).apply();
                    // The screen closes only on success; on failure it stays open and the input is
                    // kept.
                    finish();
                } else {
                    toast(json.optString("errmsg"));
                }
            } catch (JSONException e) {
                // A body that is not JSON is only printed, with no toast; the progress dialog was
                // already dismissed.
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showToast2(R.string.network_error);
        });
    }

    /**
     * Opened from the password log-in screen there is no session yet; Volley refuses null values.
     */
    private static String orEmpty(String value) {
        // Used for every session and uid field in all three requests.
        return value == null ? "" : value;
    }

    private void toast(String text) {
        CustomToast toast = CustomToast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so it stops updating the button after the screen is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
