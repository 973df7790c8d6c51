/*
 * Takes the user through account deletion. It loads the deletion agreement into a WebView and
 * shows the confirm control only after a 60-second countdown, then checks the bound phone before
 * requesting an SMS code. Every request goes through requestData with a numeric code, and
 * handleJsonResponse routes each reply by that code: 291 for the agreement, 3 for the phone check,
 * 5 for the random code and 8 for the SMS. The steps must run in that order because later ones
 * read state stored by earlier replies: the phone check sets phone, which the SMS request uses,
 * and the random-code reply supplies sendsmsToken. A successful SMS reply opens the code-entry
 * screen.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户注销
 *
 */
public class DestroyAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_readRisk1;
    private TextView tv_readRisk2;
    /**
     * Stays empty until the phone check succeeds; after that it holds the bound number that later
     * steps send and pass on.
     */
    private String phone = "";
    private WebView promptContent;

    private String smsCode;
    /**
     * Filled from the random-code reply together with sendsmsToken.
     */
    private String randomCode;
    /**
     * Token from the random-code reply; sendSms sends it and the SMS reply passes it to the
     * code-entry screen, so it is still null if sendSms runs before that reply.
     */
    private String sendsmsToken;
    /**
     * Set only by a successful SMS reply.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account);
        initFields();//初始化数据
        requestLogoffAgreement();//服务协议
    }


    public void initFields() {
        tv_readRisk1 = (TextView) findViewById(R.id.tv_readRisk1);
        tv_readRisk2 = (TextView) findViewById(R.id.tv_readRisk2);
        tv_readRisk2.setOnClickListener(this);
        promptContent = (WebView) findViewById(R.id.promptContent);//协议内容
        //倒计时
        final CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction of a second, so 45500 ms left shows as 45S.
                tv_readRisk1.setText(getResources().getString(R.string.readRisk) + "(" + (millisUntilFinished / 1000) + "S)");
            }

            @Override
            public void onFinish() {
                // Swaps the countdown label for the clickable label.
                tv_readRisk2.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_readRisk2, View.VISIBLE);
                tv_readRisk1.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_readRisk1, View.GONE);
            }


        };
        timer.start();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_readRisk2:
                // The phone check is the first network step after the agreement, and its reply
                // decides which dialog appears.
                checkBindingMobile();
                break;
        }
    }

    /**
     * 获取协议
     */
    public void requestLogoffAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // Code 291 routes the reply to the agreement branch, which renders the returned HTML.
        requestData(App.apiBaseUrl + "/setting/getLogoffAgreement", params, 291);//从网页加载
    }


    /***
     * 检查是否绑定手机
     */
    private void checkBindingMobile() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // Code 3 routes the reply to the phone-check branch.
        requestData(App.apiBaseUrl + "/setting/isBindingMobile", params, 3);
    }

    /**
     * Shown when the account has no bound mobile: one button opens settings and closes this
     * screen, the other opens the binding screen and leaves this one open.
     */
    private void showBindPhoneDialog() {
        final Dialog dialog = new Dialog(DestroyAccountActivity.this);
        LayoutInflater factory = LayoutInflater.from(DestroyAccountActivity.this);
        View v = factory.inflate(R.layout.act_bind_phone_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Must come before setContentView below, because window features can't be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the dialog to the full screen width, while its height follows the layout.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        //设置具体点击监听事件
        v.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startActivity(new Intent(DestroyAccountActivity.this, SetUpActivity.class));//跳转到设置页面
                // Because this screen closes after starting settings, returning from settings does
                // not come back to the deletion flow.
                onBackPressed();// 直接关闭当前页面
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startActivity(new Intent(DestroyAccountActivity.this, BindTelPhoneNumActivity.class));//跳转到绑定手机页面
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 注销登录提醒
     */
    private void showLogoffReminderDialog() {
        // Final confirmation that reuses the bind dialog's button ids with different actions: the
        // first button confirms deletion, and the second opens settings without closing this
        // screen.
        final Dialog dialog = new Dialog(DestroyAccountActivity.this);
        LayoutInflater factory = LayoutInflater.from(DestroyAccountActivity.this);
        View v = factory.inflate(R.layout.act_logout_reminder_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        //设置具体点击监听事件
        v.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onConfirmDestroy();// 确认注销
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            //再看看
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startActivity(new Intent(DestroyAccountActivity.this, SetUpActivity.class));//跳转到设置页面
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 确认注销
     */
    public void onConfirmDestroy() {
        if (phone != null || "".equals(phone)) {
            requestRandomCode();
        }
    }

    /**
     * 请求授权码
     */
    private void requestRandomCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ip", IpUtils.getIpAddress());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // Sends the device IP along with the session; code 5 routes the reply to the branch that
        // stores the token and sends the SMS.
        requestData(App.apiBaseUrl + "/setting/logoffGetRandom", params, 5);
    }

    /**
     * 发送短信
     */
    private void sendSms(
            String mobile
    ) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", mobile);
        params.put("market", App.channel);
        showProgress(false);
        // Code 8 routes the reply to the branch that opens the code-entry screen.
        requestData(App.apiBaseUrl + "/setting/logoffSendsms", params, 8);
    }

    @Override
    protected void handleJsonResponse(JSONObject resp, int value) {
        super.handleJsonResponse(resp, value);
        switch (value) {
            case 3:   //判断是否绑定手机号
                // A nonzero errcode ends the flow here without showing any dialog or toast.
                int errcode = resp.optInt("errcode");
                String mobile = resp.optString("mobile");
                if (errcode == 0) {
                    //errcode:0成功
                    if (mobile == null || "" == mobile || "".equals(mobile)) {
                        showBindPhoneDialog(); //未绑定手机号弹框
                        return;
                    }
                    // 判断绑定的手机号和登录的手机号是否一致
                    if (App.getAccount(context).getTel().equals(mobile)) {
                        this.phone = mobile;
                        showLogoffReminderDialog(); //显示注销时提醒
                    } else {
                        CustomToast cToast = CustomToast.makeText(context, "手机号不匹配", Toast.LENGTH_LONG);
                        cToast.show();
                        VdsAgent.showToast(cToast);
                    }
                }

                break;
            case 5:
                int errorcode = resp.optInt("errcode");
                if (errorcode == 0) {
                    // Both values must be stored before sendSms runs, because sendSms reads
                    // sendsmsToken from the field.
                    randomCode = resp.optString("random");
                    sendsmsToken = resp.optString("sendsms_token");
                    sendSms(phone);//发送短信
                } else {
                    // Every nonzero errcode here shows the same fixed message.
                    CustomToast cToast = CustomToast.makeText(context, "该账号已经绑定其他账号，请先解绑", Toast.LENGTH_LONG);
                    cToast.show();
                    VdsAgent.showToast(cToast);
                }
                break;

            case 291:
                String wzSecrecy=resp.optString("agreement");
                // The agreement is rendered only when errmsg is exactly "ok"; otherwise a
                // load-failure toast appears.
                if("ok".equals(resp.optString("errmsg"))) {// ok
                    promptContent.getSettings().setDefaultTextEncodingName("UTF -8");
                    // Percent signs are escaped before hash signs, since the other order would
                    // turn the %23 just inserted into %2523. Both need escaping because loadData
                    // reads its data as URL-encoded, and an unescaped # would cut the content
                    // short.
                    promptContent.loadData(wzSecrecy.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);//解决乱码
                    VdsAgent.loadData(promptContent, wzSecrecy, "text/html; charset=UTF-8", null);
                }else{
                    CustomToast toast = CustomToast.makeText(getApplicationContext(), "数据加载失败~", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);

                }
                break;
            case 8:  //注销验证码
                if (resp.optInt("errcode") == 0) {
                    message = resp.optString("message");
                    smsCode = resp.optString("code");

                    // The code-entry screen receives the phone, the returned code, the token and a
                    // fixed action id.
                    Intent intent = new Intent(this, GetSettingCodeActivity.class);//跳转到输入验证码页面
                    //  将手机号，验证码传输到另一个页面
                    intent.putExtra("telphone", phone);
                    intent.putExtra("code", smsCode);
                    intent.putExtra("sendsms_token", sendsmsToken);
                    intent.putExtra("actionType", "ACTIONID_CHECKSMS");
                    startActivity(intent);


                    CustomToast cToast = CustomToast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG);
                    cToast.show();
                    VdsAgent.showToast(cToast);
                } else {
                    CustomToast cToast = CustomToast.makeText(context, message, Toast.LENGTH_SHORT);
                    cToast.show();
                    VdsAgent.showToast(cToast);
                }

                break;
        }
    }


}
