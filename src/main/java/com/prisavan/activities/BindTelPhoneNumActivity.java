/*
 * Takes a mobile number typed as "xxx xxxx xxxx", checks it and starts the bind-phone SMS flow.
 * phoneTextWatcher keeps the spaces in place and shows the send button once the text has 13
 * characters. A click strips the spaces, validates the 11 digits with isValidPhone, then requests
 * a random code and token. handleJsonResponse uses that token to request an SMS, and on success it
 * opens GetSettingCodeActivity. phoneNumber and sendsmsToken carry data from one step to the next,
 * so the two requests must run in that order.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class BindTelPhoneNumActivity extends BaseActivity implements OnClickListener {
    private EditText phoneEditText;
    private ImageView clearButton;
    private TextView getCodeButton, getShortTokenButton;// getCodeButton获取短信按钮 ,getShortTokenButton短信令牌注册按钮

    private String randomCode/*用于判断登录随机码*/, phoneNumber/*手机号*/,
            message/*用于获取短信结果信息，判断是否发送成功*/, code/*用于接口获取验证码*/, sendsmsToken/*token*/;
            

    @Override
    protected void onCreate(Bundle savedData) {
        super.onCreate(savedData);
        setContentView(R.layout.bind_telphone_num_activity_layout);
        initFields();

    }

    private void initFields() {
        phoneEditText = (EditText) findViewById(R.id.telphone_num_et);
        clearButton = (ImageView) findViewById(R.id.clear_iv);
        getCodeButton = (TextView) findViewById(R.id.getcode_btn);
        getShortTokenButton = (TextView) findViewById(R.id.getshortokenter_btn);
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        clearButton.setOnClickListener(this);
        getShortTokenButton.setOnClickListener(this);

    }


    /**
     * Matches exactly 11 characters: a known three-character prefix followed by eight digits. For
     * example, "13812345678" passes through 13[0-9], while "12812345678" fails. The regex is
     * compiled again on every call.
     */
    public static boolean isValidPhone(String str) throws PatternSyntaxException {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_iv:
                phoneEditText.setText("");
                clearButton.setVisibility(View.GONE);
                break;

            case R.id.getshortokenter_btn:
                String phoneNumStr=phoneEditText.getText().toString();
                // Drops the spaces at indexes 3 and 8, e.g. "138 1234 5678" becomes "13812345678".
                // This needs at least 13 characters, and this button is only made visible when the
                // text is 13 characters long.
                phoneNumber = phoneNumStr.substring(0, 3) + phoneNumStr.substring(4, 8) + phoneNumStr.substring(9, 13);

                if (isValidPhone(phoneNumber)){

                    requestRandomCode();

                }else {
                    CustomToast.makeText(context, "请输入11位有效手机号", Toast.LENGTH_LONG);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Step one asks for a random code and an SMS token; the reply arrives under request code
     * 0x000005.
     */
    private void requestRandomCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ip", IpUtils.getIpAddress());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());

        requestData(App.apiBaseUrl + "/setting/logoffGetRandom", params, 0x000005);

    }

    /**
     * Step two sends the token and mobile number so the server texts a code; the reply arrives
     * under request code 0x000008.
     */
    private void sendSmsCode(String mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", mobile);
        params.put("market", App.channel);
        showProgress(false);
        requestData(App.apiBaseUrl + "/setting/logoffSendsms", params, 0x000008);

    }

    /**
     * Formats input as groups of 3, 4 and 4 digits separated by spaces, and switches the two
     * buttons by text length.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
            if (s != null && s.length() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Spaces are kept only at indexes 3 and 8; other characters are copied only if
                    // they are not spaces. When the builder reaches length 4 or 9 with a digit at
                    // the end, a space is inserted before that digit.
                    if (i == 3 || i == 8 || (s.charAt(i) != ' ')) {
                        sb.append(s.charAt(i));
                        if (sb.length() == 4 || sb.length() == 9) {
                            char c = sb.charAt(sb.length() - 1);
                            if (c != ' ') {
                                //插入空格
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                }
                // Only rewrites when formatting changed the text. setText fires this watcher
                // again, but on that pass the text already matches, so the recursion stops. Cursor
                // example: typing "1" after "138" gives start 3, before 0 and the text "138 1";
                // the character at index 3 is a space, so index goes from 4 to 5, the end of the
                // text.
                if (!sb.toString().equals(s.toString())) {
                    int index = start + 1;
                    if (start < sb.length() && sb.charAt(start) == ' ') {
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
                    phoneEditText.setText(sb.toString());
                    phoneEditText.setSelection(Math.min(index, sb.length()));
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            // lastText was set in onTextChanged, which runs before this callback. 13 characters
            // means 11 digits plus two spaces, so the SMS-token button replaces the plain code
            // button.
            if (lastText.length() == 13) {
                getCodeButton.setVisibility(View.GONE);//获取短信验证码按钮
                getShortTokenButton.setVisibility(View.VISIBLE);//短信令牌注册按钮

            } else {
                getCodeButton.setVisibility(View.VISIBLE);//获取短信验证码按钮
                getShortTokenButton.setVisibility(View.GONE);//短信令牌注册按钮

            }
            // Any non-empty text shows the clear button here; only the clear click hides it again.
            if (lastText.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            }
            // This holds the formatted text with its spaces; the click handler overwrites it with
            // the stripped digits before requesting.
            phoneNumber = phoneEditText.getText().toString();
        }
    };


    @Override
    protected void handleJsonResponse(JSONObject jsonObj, int requestCode) {
        super.handleJsonResponse(jsonObj, requestCode);
        switch (requestCode) {
            case 0x000005:
                // On success the random code and SMS token are kept, and the SMS request follows
                // at once with the stripped number.
                if (jsonObj.optInt("errcode") == 0) {
                    randomCode = jsonObj.optString("random");
                    sendsmsToken = jsonObj.optString("sendsms_token");
                    sendSmsCode(phoneNumber);
                } else {
                    CustomToast.makeText(context, "该账号已经绑定其他账号，请先解绑", Toast.LENGTH_LONG);
                }
                break;

            case 0x000008:
                // On success the returned code is shown in a toast. It is also passed, with the
                // number, the token and the action ACTIONID_BINDPHONE, to the code entry screen.
                if (jsonObj.optInt("errcode") == 0) {
                    message = jsonObj.optString("message");
                    code = jsonObj.optString("code");
                    Intent intent = new Intent(BindTelPhoneNumActivity.this, GetSettingCodeActivity.class);
                    intent.putExtra("telphone", phoneNumber);
                    intent.putExtra("code", code);
                    intent.putExtra("sendsms_token", sendsmsToken);
                    intent.putExtra("actionType", "ACTIONID_BINDPHONE");
                    CustomToast mCustomToast = CustomToast.makeText(context, code,
                            Toast.LENGTH_LONG);
                    mCustomToast.show();
                    startActivity(intent);
                } else {
                    CustomToast mCustomToast = CustomToast.makeText(context, message,
                            Toast.LENGTH_SHORT);
                    mCustomToast.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        // Transport failures and non-zero error codes both show the network error toast.
        super.onRequestError(requestCode);
        showToast2(R.string.network_error);
    }

    @Override
    protected void onErrorCode(int errcode) {
        super.onErrorCode(errcode);
        showToast2(R.string.network_error);

    }

    @Override
    public void initStatusBar() {
    }

}
