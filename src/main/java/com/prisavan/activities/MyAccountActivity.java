/*
 * Runs the "my account" screen: identity verification, WeChat binding and cash withdrawal. On
 * start it requests the certification info (request id 2057). The reply fills the name and ID-card
 * fields, locking them once an ID number exists, and sets the withdrawable amount and the WeChat
 * bind state. A withdrawal needs the agreement box ticked, a name of 2+ characters, an
 * 18-character ID, a bound account and at least 2 yuan; the bottom dialog's confirm posts request
 * 2064, and success opens WithdrawalSuccessActivity. Binding sends a WeChat SendAuth request,
 * reads the result through static fields in onResume, then chains the access token, user info and
 * server bind calls before reloading the certification info.
 */
package com.prisavan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.AccountUserMessage;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.HttpGetUtil;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.advert.CustomDialog;
import app.prefs.PreferenceStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox agreeCheckBox;
    private ImageView commitImage;  // 提交按钮
    private EditText nameEdit, cardEdit;
    /**
     * Set only by the 2057 reply; updateBindState does nothing while it is still null.
     */
    private AccountUserMessage userMessage;  // 用户认证消息实体类
    private CustomDialog messageDialog;  // 提示弹框
    private TextView moneyView, lookAccountView, bindingView, bindStatusView;
    private LinearLayout checkRow;
    /**
     * Starts at 0.0, below the 2 yuan minimum, so withdrawal is refused until the server reports
     * an amount.
     */
    private Double withdrawableAmount = 0.0;//提现金额
    /**
     * Stays null until a bound account is known; tryWithdraw treats null as "not bound". Index 1
     * holds the nickname and index 2 the avatar URL; submitWithdrawal reads index 0 as the openid
     * from stored preferences.
     */
    private String[] userInfo = null;
    private AlertDialog moneyDialog;// 转入弹出框
    /**
     * These static fields carry the authorization round trip: startWechatAuth writes them before
     * leaving for WeChat, and onResume reads them when the activity comes back.
     */
    public static IWXAPI wxAuthApi;// 调用微信授权（微信开放平台）
    public static String wxAuthType;// 微信授权来源标识
    public static String wxAuthCode = "";// 微信授权码
    /**
     * Set only when a request is actually sent, so onResume handles an authorization result once
     * and ignores ordinary resumes.
     */
    public static boolean wxAuthPending;// 等待微信授权结果
    private static int requestCode = 1001;
    public static BaseResp wxAuthResp;// 微信授权返回结果

    private String openId, unionId, headImgUrl, nickName;
    /**
     * Derived from isBind in the 2057 reply; when false, submitWithdrawal attaches the stored
     * openid.
     */
    private boolean isBound = false;    // 是否绑定微信
    /**
     * True once the server returns a non-empty ID number; then submitWithdrawal stops resending
     * the name and ID fields.
     */
    private boolean hasIdInfo = false;  // 是否有身份信息
    private SharedPreferences prefs;

    /** 姓名或身份证号变化时刷新提交按钮状态 */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes the submit button image on every edit to either field, so it always
            // matches the current input.
            initFields();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initViews();
        // Runs after initViews because the reply handler writes into the views bound there.
        loadCertificationInfo();// 加载认证信息
    }

    private void initViews() {
        nameEdit = findViewById(R.id.id_et_name);
        nameEdit.setHighlightColor(getResources().getColor(R.color.g4482d5));// 选中高亮颜色
        cardEdit = findViewById(R.id.id_et_card);
        cardEdit.setHighlightColor(getResources().getColor(R.color.g4482d5));// 选中高亮颜色
        moneyView = findViewById(R.id.id_withdrawal_money);
        lookAccountView = findViewById(R.id.id_tv_look_account);
        bindingView = findViewById(R.id.id_binding);
        bindStatusView = findViewById(R.id.id_tv_left);
        checkRow = findViewById(R.id.id_ll_four);
        agreeCheckBox = findViewById(R.id.id_check);
        checkRow.setOnClickListener(this);
        bindingView.setOnClickListener(this);
        lookAccountView.setOnClickListener(this);
        commitImage = findViewById(R.id.id_image_commit);
        commitImage.setOnClickListener(this);
        cardEdit.addTextChangedListener(textWatcher);//身份证号监听
        nameEdit.addTextChangedListener(textWatcher);//真实姓名监听
    }

    /**
     * 是否可以提交
     *
     * @return
     */
    public boolean initFields() {
        // 是否勾选协议框
        if (agreeCheckBox.isChecked()) {
            //判断名字是否有2位以上
            if (nameEdit.getText().toString().length() > 1) {
                // 判断身份证号是否有18位
                if (cardEdit.getText().toString().length() == 18) {
                    // Reached only when the box is ticked, the name has 2+ characters and the ID
                    // has exactly 18; e.g. name "张三" with a 17-character ID falls to the false
                    // image below. No character check is made, so 18 of any characters pass.
                    commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit));
                    return true;
                } else {
                    commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
                    return false;
                }
            } else {
                commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
                return false;
            }
        } else {
            commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
            return false;
        }
    }

    /**
     * 更新绑定状态
     */
    private void updateBindState() {
        if (null == userMessage) {
            return;
        }

        // Only the value "1" counts as bound here, while handleJsonResponse treats everything
        // except "0" as bound.
        if (userMessage.getIsBind().equals("1")) {//已绑定微信
            //修改文字并隐藏绑定按钮
            userInfo = new String[3];
            // Index 0 is left null; only the nickname and avatar are taken from the server.
            userInfo[1] = userMessage.getNickName();
            userInfo[2] = userMessage.getHeadImg();
            String infoOfAccount = "到账微信号（" + userInfo[1] + "）";
            bindStatusView.setText(infoOfAccount);
            bindingView.setVisibility(View.INVISIBLE);
            // Stores an empty openid with the server nickname and avatar, so local login data
            // matches the bound account.
            PreferenceStore.getInstance().saveWxLogin(this, "", userMessage.getNickName(), userMessage.getHeadImg());// 保存微信昵称和头像
        } else {
            //修改文字并显示绑定按钮
            bindStatusView.setText("到账微信号");
            bindingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 微信授权
     */
    private void startWechatAuth() {

        MyAccountActivity.wxAuthApi = wxApi;// 使用基类中的微信API
        // Without an installed WeChat app no request is sent and only a toast is shown.
        boolean isAppInstalled = wxAuthApi.isWXAppInstalled();
        if (isAppInstalled) {
            wxAuthType = "1";
            // The old response and code are cleared before sending, so onResume cannot act on a
            // previous round's result.
            wxAuthPending = true;
            wxAuthResp = null;
            wxAuthCode = "";
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxAuthApi.sendReq(req);
        } else {
            CustomToast toast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 消息弹框
     */
    private void showMessageDialog(String message) {
        // A new view is inflated on every call, but only the first call's view is used; later
        // calls reuse the cached dialog and just update its text and close listener.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_account, null);

        if (messageDialog == null) {
            messageDialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        }
        TextView textView = messageDialog.findViewById(R.id.id_message);
        textView.setText(message);
        messageDialog.findViewById(R.id.id_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * 转入微信
     */
    private void showWithdrawDialog() {
        AlertDialog.Builder withdrawDialogBuilder = new AlertDialog.Builder(this);
        View view = View.inflate(context, R.layout.dialog_my_account_to_money, null);// initialize the custom view
        moneyDialog = withdrawDialogBuilder.create();
        TextView userNameView = view.findViewById(R.id.id_name);
        // userInfo is non-null here because tryWithdraw checks it before opening this dialog.
        userNameView.setText(userInfo[1]);

        String amountStr = moneyView.getText().toString();
        String amount = "（￥" + amountStr + "）";
        TextView amountView = view.findViewById(R.id.id_money);
        amountView.setText(amount);

        // cancel button
        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyDialog.dismiss();
            }
        });
        CircleNetworkImage head_portrait = view.findViewById(R.id.head_portrait_cnwi);

        // The avatar is loaded only when the URL is longer than 2 characters; otherwise the view
        // keeps its default image.
        if (userInfo[2].length() > 2) {
            head_portrait.setImageUrl(userInfo[2], App.imageLoader);
        }
        // 提交按钮
        TextView commitButton = view.findViewById(R.id.id_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends the request but does not close this dialog; the success reply
                // opens a new activity instead.
                submitWithdrawal();// 提交提现申请
            }
        });
        moneyDialog.setView(view);
        moneyDialog.setCanceledOnTouchOutside(true);  // 点击空白可关闭弹窗
        moneyDialog.show();

        final Window window = moneyDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (window != null) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int height = view.getMeasuredHeight();
                    view.getMeasuredWidth();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    // Caps the dialog at 45% of the screen height; e.g. on a 2000 px screen the
                    // cap is 900, so a 600 px view gets 600 and a 1200 px view gets 900.
                    int max = (int) (dm.heightPixels * 0.45);

                    // The listener is never removed and returns true, so this cap is applied again
                    // on every draw, after the WRAP_CONTENT layout set below.
                    if (height < max)
                        window.setLayout(
                                WindowManager.LayoutParams.MATCH_PARENT, height);
                    else {
                        window.setLayout(
                                WindowManager.LayoutParams.MATCH_PARENT, max);
                    }
                    return true;
                }
            });
        }

        moneyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));// 设置背景色为白色
        moneyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 提现
     */
    private void tryWithdraw() {
        // The name and ID lengths are not rechecked here, since onClick reaches this only after
        // initFields returns true.
        if (!agreeCheckBox.isChecked()) {
            CustomToast toast = CustomToast.makeText(this, "请输入正确的身份信息", Toast.LENGTH_LONG);
            toast.show();
            return;
        } else if (userInfo == null) {
            CustomToast toast = CustomToast.makeText(this, "绑定微信号才可提现", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // The minimum is inclusive: an amount of exactly 2.0 opens the dialog, while 1.99 shows
        // the message dialog.
        if (withdrawableAmount >= 2) {
            showWithdrawDialog();
        } else {
            String message = "暂不可提现，可提现金额小于最低\n提现金额2元";
            showMessageDialog(message);
        }
    }

    /**
     * 获取认证信息post请求
     */
    private void loadCertificationInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Every request is tied to the current account's session id and uid from App.
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        String url = App.apiBaseUrl + "/fanli/getCertificationInfo";
        // The reply arrives in handleJsonResponse under id 2057.
        requestData(url, map, 2057);
    }

    /**
     * 提交申请
     */
    private void submitWithdrawal() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        // For an unbound account, userInfo is replaced by the stored WeChat login; the openid is
        // sent only when that stored value is non-empty.
        if (!isBound) {// 未绑定
            userInfo = PreferenceStore.getInstance().getWxLogin(MyAccountActivity.this);
            if (!userInfo[0].isEmpty()) {// openid不为空
                map.put("wx_openid", userInfo[0]);
            }
        }
        // Already verified accounts send no name or ID; unverified ones send whatever is in the
        // fields.
        if (!hasIdInfo) {// 未实名认证
            map.put("trueName", nameEdit.getText().toString());
            map.put("idCardNo", cardEdit.getText().toString());
        }
        map.put("market", App.channel);
        // The amount is taken from the displayed text, which the 2057 reply wrote from
        // withdrawableAmount.
        map.put("amount", moneyView.getText().toString());
        String url = App.apiBaseUrl + "/fanli/withdrawals";
        // The reply arrives in handleJsonResponse under id 2064.
        requestData(url, map, 2064);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int request) {
        // The superclass runs first; this override only adds handling for ids 2057 and 2064.
        super.handleJsonResponse(jsonObject, request);
        switch (request) {
            //查询到账账号的信息
            case 2057:
                if (null != jsonObject) {
                    // 字符串转换为实体类
                    userMessage = new Gson().fromJson(jsonObject.toString(), AccountUserMessage.class);
                    //提现金额 withdrawalsamount
                    if (!userMessage.getWithdrawalsamount().isEmpty()) {
                        // The amount is parsed from the raw JSON string; a non-numeric value would
                        // throw NumberFormatException. An empty value keeps the previous amount,
                        // which starts at 0.0.
                        withdrawableAmount = Double.valueOf(jsonObject.optString("withdrawalsamount"));
                    }
                    // Any isBind value other than "0" marks the account bound.
                    if (userMessage.getIsBind().equals("0")) {// 未绑定微信
                        isBound = false;
                    } else {
                        isBound = true;
                    }
                    // The view updates are posted with runOnUiThread because views may only be
                    // changed on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 实体内的赋值操作(身份证号，姓名)
                            if (!userMessage.getIdCardNo().isEmpty()) {
                                // A non-empty ID number counts as verified, whatever the name
                                // field holds.
                                hasIdInfo = true;
                                // 禁用修改真实姓名和身份证号
                                nameEdit.setText(userMessage.getUserName());
                                cardEdit.setText(userMessage.getIdCardNo());
                                // Removing focus, the key listener and clickability makes both
                                // fields read-only, so the verified identity cannot be edited
                                // before submitting.
                                nameEdit.setFocusableInTouchMode(false);
                                nameEdit.setKeyListener(null);
                                nameEdit.setClickable(false);
                                nameEdit.setFocusable(false);
                                cardEdit.setFocusableInTouchMode(false);
                                cardEdit.setKeyListener(null);
                                cardEdit.setClickable(false);
                                cardEdit.setFocusable(false);
                            } else {
                                hasIdInfo = false;
                            }
                            //金额转入字符串
                            String amount = "" + withdrawableAmount;
                            // Shown with Java's default double formatting, e.g. 2.5 becomes "2.5"
                            // and 0.0 stays "0.0"; submitWithdrawal sends this same text as the
                            // amount.
                            moneyView.setText(amount);
                            //刷新微信绑定状态
                            updateBindState();
                        }
                    });
                }
                break;
            // 提现申请结果
            case 2064:
                if (null != jsonObject) {
                    // Only errcode "0" counts as success; any other code does nothing more here.
                    // The extras pass the nickname, state "0", the server's addTime and the
                    // displayed amount.
                    if (jsonObject.optString("errcode").equals("0")) {
                        // 执行跳转功能
                        Intent intentTo = new Intent(this, WithdrawalSuccessActivity.class);
                        intentTo.putExtra("wxTitle", userInfo[1]);
                        intentTo.putExtra("state", "0");
                        intentTo.putExtra("time", jsonObject.optString("addTime"));
                        intentTo.putExtra("money", moneyView.getText().toString());
                        startActivity(intentTo);
                    }
                }
                break;
        }
    }

    @Override
    protected void handleResponseError(int requestId, int statusCode, String jsonString) {
        super.handleResponseError(requestId, statusCode, jsonString);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_ll_four://勾选同意按钮
                // Tapping the row toggles the checkbox by hand and then refreshes the submit
                // button, since the checkbox has no listener of its own.
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                } else {
                    agreeCheckBox.setChecked(true);
                }
                initFields();//是否可以提交
                break;
            case R.id.id_binding://绑定微信账号
                // 服务号授权登陆
                startWechatAuth();
                break;
            case R.id.id_tv_look_account:
                // 跳转账户明细
                Intent intent = new Intent(this, AccountDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.id_image_commit:
                // 检查是否可以提交
                boolean isCommit = initFields();
                // 提交
                if (isCommit) {
                    // tryWithdraw still checks the binding and the minimum amount before anything
                    // is sent.
                    tryWithdraw();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // App.shouldFinishPage is a one-time signal: it is cleared right after closing this page.
        if (App.shouldFinishPage) {
            finish();
            App.shouldFinishPage = false;
        }
        // The flag is cleared first, so this block handles an authorization result once.
        if (MyAccountActivity.wxAuthPending) {
            MyAccountActivity.wxAuthPending = false;
            // A null response after a pending request is reported as a failed authorization.
            if (MyAccountActivity.wxAuthResp != null) {
                switch (MyAccountActivity.wxAuthResp.errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        CustomToast toast = CustomToast.makeText(context, "用户取消授权", Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        CustomToast toast2 = CustomToast.makeText(context, "用户授权被拒", Toast.LENGTH_SHORT);
                        toast2.show();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        // On success the SDK response is cast to SendAuth.Resp to read its
                        // one-time code, which fetchAccessToken swaps for a token.
                        MyAccountActivity.wxAuthCode = ((SendAuth.Resp) MyAccountActivity.wxAuthResp).code;
                        fetchAccessToken();
                        break;
                    default:
                        CustomToast toastDefault = CustomToast.makeText(context, "用户授权失败", Toast.LENGTH_SHORT);
                        toastDefault.show();
                }
            } else {
                CustomToast toast1 = CustomToast.makeText(context, "用户授权失败", Toast.LENGTH_SHORT);
                toast1.show();
            }
        }
    }

    /**
     * 获取accessToken
     */
    private void fetchAccessToken() {
        // The network calls run on a new thread, not the main thread. Results come back through
        // handler.post, so bindWechat and its UI work run on the handler's thread.
        new Thread(() -> {
            final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                    + wxAppId + "&secret=" + wxSecret + "&code="
                    + wxAuthCode + "&grant_type=authorization_code";
            // A null reply is only logged. A reply missing any of the three keys makes getString
            // throw, so the JSONException branch ends the chain with no message to the user.
            String resString = HttpGetUtil.get(url);
            if (resString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resString);
                    final String accessToken = jsonObject.getString("access_token");
                    // openId and unionId are kept in fields because bindWechat reads them later,
                    // after the user-info request.
                    openId = jsonObject.getString("openid");
                    unionId = jsonObject.getString("unionid");
                    // 保存微信号的unionid
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit().putString("WX_unionid", unionId).apply();
                    // Each step posts the next one, so the order is always token, then user info,
                    // then server binding.
                    handler.post(() -> fetchWxUserInfo(accessToken, openId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 只记录接口地址，不记录密钥和授权码
                LogUtil.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
            }
        }).start();
    }

    /**
     * 获取微信用户的基本信息
     *
     * @param accessToken
     * @param openId
     */
    private void fetchWxUserInfo(final String accessToken, String openId) {
        // Runs on its own thread like fetchAccessToken; a missing headimgurl or nickname stops the
        // chain in the catch block.
        new Thread(() -> {

            final String userUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                    + "&openid=" + openId;
            String resString = HttpGetUtil.get(userUrl);
            if (resString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resString);
                    headImgUrl = jsonObject.getString("headimgurl");
                    nickName = jsonObject.getString("nickname");
                    // Passes the source flag set in startWechatAuth and the unionId stored by
                    // fetchAccessToken.
                    handler.post(() -> bindWechat(wxAuthType, openId, unionId, headImgUrl, nickName));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                // 只记录接口地址，不记录accessToken
                LogUtil.info("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
            }
        }).start();
    }

    /**
     * 绑定微信
     *
     * @param source
     * @param openid
     * @param unionid
     * @param headimage
     * @param wx_nickname
     */
    private void bindWechat(String source, String openid, String unionid, String headimage, String wx_nickname) {
        HashMap<String, String> map = new HashMap<>();
        // Replaced right away by the shared parameter map from CommonParams, so the first empty
        // map is never used.
        map = CommonParams.getCommonParams(this);
        map.put("source", source);  // 设置标识
        map.put("openid", openid);
        map.put("unionid", unionid);
        map.put("headimage", headimage);
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("appid", wxAppId);
        // The nickname is sent as Base64 of its bytes in the platform default charset, with
        // NO_WRAP so no line breaks appear in the form value.
        String encodeNickName = Base64.encodeToString(wx_nickname.getBytes(), Base64.NO_WRAP);
        map.put("wx_nickname", encodeNickName);
        map.put("from", "androidapp");
        String clientIP = IpUtils.getIpAddress();
        map.put("ip", clientIP);
        map.put("weixin_version", String.valueOf(wxAuthApi.getWXAppSupportAPI()));

        // The progress indicator is closed in both the success and error listeners.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/bindThird/bindingWXnuser", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonContent) {
                        dismissProgress();
                        try {
                            JSONObject totalObject = new JSONObject(jsonContent);
                            int errcode = totalObject.optInt("errcode");
                            // On success, reloading the certification info refreshes the bind
                            // label, hides the bind button and fills userInfo. The stored login
                            // gets the real openid and the Base64 nickname.
                            if (errcode == 0) {
                                CustomToast toast = CustomToast.makeText(context, "绑定微信成功", Toast.LENGTH_LONG);
                                toast.show();
                                // 绑定信息修改后改变信息状态
                                loadCertificationInfo();
                                PreferenceStore.getInstance().saveWxLogin(MyAccountActivity.this, openid, encodeNickName, headimage);
                            } else if (40003 == errcode) {
                                CustomToast toast3 = CustomToast.makeText(context, totalObject.optString("errmsg"), Toast.LENGTH_SHORT);
                                toast3.show();
                            } else {
                                CustomToast toast2 = CustomToast.makeText(context, "绑定微信失败", Toast.LENGTH_LONG);
                                toast2.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or HTTP failures from Volley come here.
                        dismissProgress();
                        showToast2(R.string.network_error);
                    }
                });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
