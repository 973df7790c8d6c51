/*
 * Collects a new phone number and starts SMS verification for it. The input field is reformatted
 * as the user types into a 3-4-4 grouped form, and a send button appears only when the text
 * reaches 13 characters. A tap strips the spaces and checks the number against a prefix pattern.
 * It then chains two server calls: getRandom returns a random value and an SMS token, and sendsms
 * uses that token to send a code. On success the number, token and code are handed to
 * GetSettingCodeActivity. Shared fields carry phoneNumber and the token from one callback to the
 * next.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/*
    更新手机号界面
 */
public class ModifyTelPhoneNumActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEt;
    private ImageView clearIv;
    private TextView modifyPhoneTv, getCodeBtn, getShortTokenBtn;
    /**
     * phoneNumber is set by the watcher with spaces and again by onClick without them. The form
     * submitted from onClick uses the space-free value.
     */
    private String phoneNumber, errorMsg, smsCode;
    private String randomCode, sendsmsToken;
    private String telphone;    //已绑定手机号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with App's activity list; sendSms later passes this instance to
        // App.removeActivity after handing off to the code screen.
        App.addActivity(this);
        setContentView(R.layout.modify_telphone_num_activity_layout);
        telphone = getIntent().getStringExtra("telphone");
        initFields();
    }

    private void initFields(){
        phoneEt = (EditText) findViewById(R.id.telphone_num_et);
        clearIv = (ImageView) findViewById(R.id.clear_iv);
        getCodeBtn = (TextView) findViewById(R.id.getcode_btn);
        getShortTokenBtn = (TextView) findViewById(R.id.getshortokenter_btn);
        modifyPhoneTv = (TextView) findViewById(R.id.modify_telphone_num_tv);
        phoneEt.addTextChangedListener(phoneTextWatcher);
        clearIv.setOnClickListener(this);
        getShortTokenBtn.setOnClickListener(this);
        if (!TextUtils.isEmpty(telphone)){
            // Expects at least 11 characters and shows them grouped 3-4-4, e.g. "13800001111"
            // becomes "138 0000 1111"; a shorter extra would make substring throw.
            modifyPhoneTv.setText(telphone.substring(0,3) +" "+telphone.substring(3,7)+ " "+telphone.substring(7, 11));
        }
    }
    TextWatcher phoneTextWatcher = new TextWatcher() {
        // Holds the latest text seen by onTextChanged so afterTextChanged can read its length.
        private CharSequence currentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 保存当前文本，用于afterTextChanged
            currentText = s;
            // Rebuilds the text with spaces only at index 3 and index 8, dropping any other space
            // the user typed or pasted.
            if (null != s && 0 != s.length()) {
                StringBuilder contents = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // 除第4、9位外的空格不保留
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        contents.append(s.charAt(i));
                    }
                    // A space goes in before the 4th and 9th characters. Typing "1380": at i=3 the
                    // builder holds "1380", length 4, so it becomes "138 0".
                    if (contents.length() == 4 || contents.length() == 9) {
                        if (contents.charAt(contents.length() - 1) == ' ') {
                            continue;
                        }
                        contents.insert(contents.length() - 1, ' ');
                    }
                }
                // setText re-enters this watcher with the already formatted text, which rebuilds
                // to itself. That equality check ends the recursion after one nested pass.
                if (!contents.toString().equals(s.toString())) {
                    // Cursor trace for typing the 4th digit: start=3 and before=0, so index starts
                    // at 4. contents.charAt(3) is the new space and this is an insertion, so index
                    // becomes 5, which is the end of "138 0".
                    int index = start + 1;
                    // 对光标进行处理
                    // 判断当前所在位置是否为空格
                    if (start < contents.length() && contents.charAt(start) == ' ') {
                        // 判断是否为增加或删除
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    phoneEt.setText(contents.toString());
                    // Clamped to the new length, since deletions can leave index past the end of
                    // the rebuilt text.
                    phoneEt.setSelection(Math.min(index, contents.length()));
                }
            } else {          // 内容为空时，隐藏清除图标
                clearIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 13 is 11 digits plus the two inserted spaces; any other length keeps the inactive
            // getCodeBtn shown instead of the send button.
            if (currentText.length() == 13){
                getCodeBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(getCodeBtn, View.GONE);
                getShortTokenBtn.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(getShortTokenBtn, View.VISIBLE);
            }else {
                getCodeBtn.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(getCodeBtn, View.VISIBLE);
                getShortTokenBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(getShortTokenBtn, View.GONE);
            }

            // Hiding the icon for empty text is done in onTextChanged; this branch only shows it
            // again.
            if (currentText.length() > 0) {
                clearIv.setVisibility(View.VISIBLE);
            }

            phoneNumber = phoneEt.getText().toString();
        }
    };

    /**
     * Expects digits only, with the spaces already removed. The pattern accepts exactly 11 digits:
     * a three-digit prefix from the listed ranges followed by 8 more digits.
     */
    public static boolean isValidPhoneNumber( String phoneNumber) throws PatternSyntaxException {
        // 校验手机号码格式
        String phoneRegEx = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        Pattern p = Pattern.compile(phoneRegEx);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.clear_iv:
                // Setting empty text fires the watcher, which swaps back to getCodeBtn; the icon
                // is hidden here as well.
                phoneEt.setText("");
                clearIv.setVisibility(View.GONE);
                break;
            case R.id.getshortokenter_btn:
                // Strips the display spaces so "138 0000 1111" is validated and sent as 11 bare
                // digits.
                phoneNumber = phoneEt.getText().toString().replace(" ","");
                if (isValidPhoneNumber(phoneNumber)) {
                    requestRandomCode();
                } else {
                    CustomToast toast = CustomToast.makeText(context, "请输入11位有效手机号", Toast.LENGTH_LONG);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                break;
        }
    }
    /**
     * 向服务端请求随机码
     */
    private void requestRandomCode() {
        // Identifies the session only; the phone number is not sent until sendSms.
        HashMap map = new HashMap();
        map.put("ip", IpUtils.getIpAddress());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/getRandom",
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws when "errcode" is missing, which lands in the catch
                            // below with nothing shown to the user.
                            if (jsonObject.getInt("errcode") == 0) {
                                randomCode = jsonObject.optString("random");
                                sendsmsToken = jsonObject.optString("sendsms_token");
                                // sendSms runs only when a token came back. With errcode 0 but an
                                // empty token, the tap produces no visible result.
                                if (!TextUtils.isEmpty(sendsmsToken)) {
                                    sendSms(phoneNumber);
                                }
                            } else {
                                // Every nonzero errcode shows this fixed message rather than the
                                // server's errmsg.
                                CustomToast.makeText(context, "该账号已经绑定其他账号，请先解绑", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast2(R.string.network_error);
                    }
                });
    }

    /**
     * Takes the number as a final parameter so the callback forwards exactly what was sent, even
     * if the field changes meanwhile.
     */
    private void sendSms(final String phone){
        // 先调用接口发送短信
        HashMap map = new HashMap();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("sendsms_token", sendsmsToken);
        map.put("mobile", phone);
        // Sends the number with the token from getRandom; the call relies on requestRandomCode
        // having set sendsmsToken first.
        map.put("market", App.channel);
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/sendsms",
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errorCode = jsonObject.getInt("errcode");
                            errorMsg = jsonObject.optString("errmsg");
                            if (errorCode == 0) {
                                // 获取验证码
                                smsCode = jsonObject.optString("code");
                                // 跳转到输入验证码的Activity
                                Intent it = new Intent(ModifyTelPhoneNumActivity.this,
                                        GetSettingCodeActivity.class);
                                // Passes the number, the token, the code returned by the server
                                // and an "actionType" of "checksms" to the code-entry screen.
                                it.putExtra("telphone", phone);
                                it.putExtra("sendsms_token", sendsmsToken);
                                it.putExtra("code", smsCode);
                                it.putExtra("actionType", "checksms");
                                startActivity(it);
                                CustomToast toast = CustomToast.makeText(context, "验证码已发送，请注意查收~", Toast.LENGTH_LONG);
                                toast.show();
                                VdsAgent.showToast(toast);
                                App.removeActivity(ModifyTelPhoneNumActivity.this);
                            } else {
                                // Breaks the server message after each full-width comma so long
                                // messages wrap inside the toast.
                                CustomToast toast = CustomToast.makeText(ModifyTelPhoneNumActivity.this.context, errorMsg.replace("，", "，\n"), Toast.LENGTH_LONG);
                                toast.show();
                                VdsAgent.showToast(toast);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the progress indicator is dismissed; unlike requestRandomCode, a
                        // network failure here shows no toast.
                        dismissProgress();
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
