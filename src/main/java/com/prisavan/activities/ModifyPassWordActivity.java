/*
 * Lets a signed-in user change their password in two fields: the old password and the new one. Two
 * text watchers share the usedPwdValid and newPwdValid flags and swap an inactive finish button
 * for an active one once both lengths qualify. The active button leads to submitPassword. That
 * method first checks the old password against the copy stored encrypted in default
 * SharedPreferences, then posts both passwords to the server. On success it re-encrypts the new
 * password back into the same preference key. Eye icons switch each field between masked and plain
 * text, and the forgot-password link opens ForgetPwdUernameActivity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.loginandregister.ForgetPwdUernameActivity;
import com.prisavan.utils.CipherUtils;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码界面
public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText usedPwdEt, newPwdEt;                   //已用密码,新密码输入框
    private ImageView clearUsedPwdIv, clearNewPwdIv;        //清除已用密码,新密码输入框
    private ImageView showUsedPwdIv, showNewPwdIv;          //显示已用密码，新密码输入框
    private ImageView closeUsedPwdIv, closeNewPwdIv;        //隐藏已用密码，新密码框
    private TextView forgetPwdTv, finishBtn, finishOkBtn;   //忘记密码，完成
    private String phoneNumber;                             //手机号码
    /**
     * Written by usedPwdWatcher and read by both watchers, so the pair of flags always reflects
     * the latest edit in either field.
     */
    private boolean usedPwdValid = false;                   //已用密码是否有效
    private boolean newPwdValid = false;                    //新密码是否有效
    private SharedPreferences preferences;
    /**
     * Kept in step with the fields by the watchers. The empty-string start means submitPassword
     * never compares against null, even before any typing.
     */
    private String usedPwd = "", newPwd = "";               //已用密码，新密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pass_word_activity_layout);
        // Must be read before any click can reach submitPassword, which reads and writes
        // "account_pwd" through this instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // phoneNumber stays null when the extra is missing or judged empty. onClick then checks it
        // again before forwarding it.
        if (!EmptyUtils.isEmpty2(getIntent().getStringExtra("phoneNumber"))){
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }
        initFields();
    }
    private void initFields(){
        usedPwdEt = (EditText) findViewById(R.id.enter_used_pwd_et);
        newPwdEt = (EditText) findViewById(R.id.enter_new_pwd_et);
        clearUsedPwdIv = (ImageView) findViewById(R.id.clear_used_pwd_iv);             //已用密码删除
        clearUsedPwdIv.setOnClickListener(this);
        clearNewPwdIv = (ImageView) findViewById(R.id.clear_new_pwd_iv);               //密码删除
        clearNewPwdIv.setOnClickListener(this);
        showUsedPwdIv = (ImageView) findViewById(R.id.show_used_pwd_iv);               //已用密码显示
        showUsedPwdIv.setOnClickListener(this);
        showNewPwdIv = (ImageView) findViewById(R.id.show_new_pwd_iv);                 //密码显示
        showNewPwdIv.setOnClickListener(this);
        closeUsedPwdIv = (ImageView) findViewById(R.id.close_used_pwd_iv);             //已用密码隐藏
        closeUsedPwdIv.setOnClickListener(this);
        closeNewPwdIv = (ImageView) findViewById(R.id.close_new_pwd_iv);               //密码隐藏
        closeNewPwdIv.setOnClickListener(this);
        forgetPwdTv = (TextView) findViewById(R.id.forgetpwd_tv);                    //忘记密码
        forgetPwdTv.setOnClickListener(this);
        finishBtn = (TextView) findViewById(R.id.finsh_btn);                          //完成
        finishBtn.setOnClickListener(this);
        finishOkBtn = (TextView) findViewById(R.id.finsh_ok_btn);
        finishOkBtn.setOnClickListener(this);

        // Watchers are attached before the transformation methods are set; neither call changes
        // the text, so no watcher fires during setup.
        usedPwdEt.addTextChangedListener(usedPwdWatcher);       //已用密码
        newPwdEt.addTextChangedListener(newPwdWatcher);         //新密码
        usedPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());       //默认隐藏已用密码
        newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());         //默认隐藏新密码

    }

    TextWatcher usedPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same value as s.length(); the field's Editable is the object being edited.
            int pwdLen = usedPwdEt.getText().length();
            usedPwd = s.toString();
            // The clear icon follows content, not validity: one typed character shows it, and
            // clearing the field hides it again.
            if (s.length() > 0) {

                clearUsedPwdIv.setVisibility(View.VISIBLE);
            } else {

                clearUsedPwdIv.setVisibility(View.GONE);
            }
            // 密码长度是否在合理范围内
            if (pwdLen >= 6) {

                usedPwdValid = true;
            } else {

                usedPwdValid = false;
            }
            // 已用密码、新密码是否都有效
            if (usedPwdValid && newPwdValid) {
                finishOkBtn.setVisibility(View.VISIBLE);
                // Each visibility change is reported to VdsAgent as well, keeping its view state
                // in step with the real one.
                VdsAgent.onSetViewVisibility(finishOkBtn, View.VISIBLE);
                finishBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(finishBtn, View.GONE);
            } else {
                finishBtn.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(finishBtn, View.VISIBLE);
                finishOkBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(finishOkBtn, View.GONE);
            }

        }
    };
    TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int pwdLen = newPwdEt.getText().length();
            newPwd = s.toString();
            if (s.length() > 0) {

                clearNewPwdIv.setVisibility(View.VISIBLE);
            } else {

                clearNewPwdIv.setVisibility(View.GONE);
            }
            // 密码长度是否在合理范围内
            if (pwdLen >= 6
                    && pwdLen <= 16) {

                newPwdValid = true;
            } else {

                newPwdValid = false;
            }
            // 已用密码、新密码是否都有效
            if (usedPwdValid && newPwdValid) {
                finishOkBtn.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(finishOkBtn, View.VISIBLE);
                finishBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(finishBtn, View.GONE);

            } else {
                finishBtn.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(finishBtn, View.VISIBLE);
                finishOkBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(finishOkBtn, View.GONE);
            }

        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.forgetpwd_tv:         //忘记密码
                Intent intent = new Intent(this, ForgetPwdUernameActivity.class);
                // The phone number is forwarded only when it has exactly 11 characters; otherwise
                // the next screen starts without the extra.
                if (!EmptyUtils.isEmpty2(phoneNumber) && phoneNumber.length() == 11){
                    intent.putExtra("phoneNumber",phoneNumber);
                }
                startActivity(intent);
                break;
            case R.id.clear_used_pwd_iv:    //删除已用密码
                // setText fires usedPwdWatcher, which clears usedPwd, hides the clear icon and
                // drops the finish button back to inactive.
                usedPwdEt.setText("");
                break;
            case R.id.clear_new_pwd_iv:     //删除新密码
                newPwdEt.setText("");
                break;
            case R.id.show_used_pwd_iv:     //隐藏已用密码
                // Tapping the "show" icon masks the text and swaps in the "close" icon; the
                // close_* cases below do the reverse with HideReturnsTransformationMethod.
                showUsedPwdIv.setVisibility(View.GONE);
                closeUsedPwdIv.setVisibility(View.VISIBLE);
                usedPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the cursor to the end of the text after the transformation is swapped.
                usedPwdEt.setSelection(usedPwdEt.length());
                break;
            case R.id.show_new_pwd_iv:      //隐藏新密码
                showNewPwdIv.setVisibility(View.GONE);
                closeNewPwdIv.setVisibility(View.VISIBLE);
                newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPwdEt.setSelection(newPwdEt.length());
                break;
            case R.id.close_used_pwd_iv:    //显示已用密码
                showUsedPwdIv.setVisibility(View.VISIBLE);
                closeUsedPwdIv.setVisibility(View.GONE);
                usedPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                usedPwdEt.setSelection(usedPwdEt.length());
                break;
            case R.id.close_new_pwd_iv:     //显示新密码
                showNewPwdIv.setVisibility(View.VISIBLE);
                closeNewPwdIv.setVisibility(View.GONE);
                newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPwdEt.setSelection(newPwdEt.length());
                break;

            case R.id.finsh_ok_btn:         //提交
                submitPassword();
                break;
        }

    }
    //提交密码
    private  void submitPassword(){
        // Reads the locally stored ciphertext of the current password; an empty default means
        // nothing was saved.
        String password = preferences.getString("account_pwd", "");
        String password1 = "";
        if (!TextUtils.isEmpty(password)) {
            // 解密本地保存的密码
            try {
                // The same key string is used here and when re-encrypting on success, so the two
                // must stay identical or later comparisons fail.
                password1 = CipherUtils.decrypt(password, "abc@2014");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If nothing was stored or decryption threw, password1 stays "". Because usedPwd has at
        // least 6 characters by the time this runs, the check then fails and the user sees the
        // wrong-password toast.
        if (!password1.equals(usedPwd)){
            CustomToast toast = CustomToast.makeText(this, "原密码错误，请重新输入", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        // The form carries the old and new passwords together with the session id and uid from
        // App.getAccount, plus a fixed "from" tag and the device IP.
        HashMap map = new HashMap();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("pwd", usedPwd);
        map.put("newPwd", newPwd);
        map.put("from", "androidapp");
        map.put("ip", IpUtils.getIpAddress());
        // The progress indicator is dismissed at the start of both the success and the error
        // callback.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/changePassword",
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when "errcode" is absent, so a JSON reply without
                            // that field takes the success branch.
                            int errorCode = jsonObject.optInt("errcode");
                            String errorMgs = jsonObject.optString("errmsg");
                            if (errorCode==0){
                                CustomToast toast = CustomToast.makeText(ModifyPassWordActivity.this, "密码修改成功", Toast.LENGTH_LONG);
                                toast.show();
                                VdsAgent.showToast(toast);
                                // The new password is saved before the screen is finished, so a
                                // later change compares against it rather than the old one.
                                preferences.edit().putString("account_pwd", CipherUtils.encrypt(newPwd, "abc@2014")).apply();
                                App.finishOfClass(ModifyPassWordActivity.class);
                            }else {
                                CustomToast toast = CustomToast.makeText(ModifyPassWordActivity.this, errorMgs, Toast.LENGTH_LONG);
                                toast.show();
                                VdsAgent.showToast(toast);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        dismissProgress();
                        // Any Volley failure (timeout, no connection, HTTP error) shows the
                        // generic network-error string; the fields keep their contents so the user
                        // can retry.
                        showToast2(R.string.network_error);
                    }

                });

    }


    /**
     * Defers entirely to BaseActivity.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
