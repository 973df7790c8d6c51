/*
 * Shows the teacher assigned to a course: avatar, name, WeChat id and QR code. onCreate binds the
 * views, then initFields requests the teacher with tag 288. handleJsonResponse stores the
 * teacherInfo values in fields and posts message 288. onMessageReceived turns that message into
 * updateViews, which loads both images through App.imageLoader. The WeChat button copies the id
 * and opens WeChat, but only when the network is available.
 */
package com.prisavan.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONObject;

public class HeadmasterActivity extends BaseActivity implements View.OnClickListener {

    private TextView wxTextView;
    private CircleNetworkImage headImageView;
    private Button wxButton;
    private NetworkImageView wxQrImageView;
    /**
     * These four fields are null until a successful response; they are written by
     * handleJsonResponse and read by updateViews and onClick.
     */
    private String wxNumber;
    private String headImgUrl;
    private String qrCodeUrl;
    private String teacherName;
    private TextView nameTextView;
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headmaster);
        initViews();
        initFields();
    }

    /**
     * Views are bound before initFields starts the request, so updateViews always finds them set.
     */
    private void initViews() {
        wxTextView = (TextView) findViewById(R.id.tv_wx);
        backImageView = (ImageView) findViewById(R.id.gobcak_iv);
        backImageView.setOnClickListener(this);
        wxButton = (Button) findViewById(R.id.btn_gowx);
        wxButton.setOnClickListener(this);
        headImageView = (CircleNetworkImage) findViewById(R.id.iv_headImg);
        wxQrImageView = (NetworkImageView) findViewById(R.id.niv_Wx);
        nameTextView = (TextView) findViewById(R.id.tv_nane);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_gowx:
                // The network check lives here; copyWxAndOpen itself does not check connectivity.
                if (IpUtils.isNetworkAvailable(context)) {
                    // If no response has arrived yet, wxNumber is still null, and
                    // TextUtils.isEmpty treats that as empty.
                    copyWxAndOpen(context, wxNumber);
                } else {
                    showToast2(R.string.network_error);
                }
                break;
            case R.id.gobcak_iv:
                finish();
                break;
        }
    }

    /**
     * The "copied" toast is shown before the install check, so it also appears when the clip is
     * not set. The clipboard is written only when wxApi reports WeChat installed and the manager
     * is non-null.
     */
    public static void copyWxAndOpen(Context context, String wxNumber) {
        if (!TextUtils.isEmpty(wxNumber)) {
            CustomToast copiedToast = CustomToast.makeText(context, "微信号已复制~", Toast.LENGTH_SHORT);
            copiedToast.show();
            VdsAgent.showToast(copiedToast);
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData =
                    ClipData.newPlainText("wx", wxNumber);
            if (wxApi.isWXAppInstalled() && clipboardManager != null) {
                clipboardManager.setPrimaryClip(mClipData);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Launches WeChat's launcher activity by explicit component.
                // FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an
                // Activity.
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                context.startActivity(intent);
            } else {
                CustomToast toast = CustomToast.makeText(context, "请安装微信~", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } else {
            CustomToast toast = CustomToast.makeText(context, "微信号为空~", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    public void initFields() {
        HashMap<String, String> pramas = new HashMap<String, String>();
        pramas.put("sessionid", App.getAccount(context).getSessionid());
        pramas.put("uid", App.getAccount(context).getUid());
        Intent from = this.getIntent();
        // The extra key is read as "coursid"; if it is absent the parameter is null, which HashMap
        // accepts.
        pramas.put("courseId", from.getStringExtra("coursid"));
        this.requestData(App.apiBaseUrl + "/myStudyCenter/findMyTeacher", pramas, 288);
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int msgwhat) {
        super.handleJsonResponse(json, msgwhat);
        // Posted for every response before the switch, and again after a successful parse, so
        // updateViews runs once on failure and twice on success.
        handler.obtainMessage(288).sendToTarget();
        switch (msgwhat) {
            case 288:
                // errcode is compared as a string; optString returns "" when it is missing, so a
                // missing code counts as failure here.
                if ("0".equals(json.optString("errcode"))) {
                    // optJSONObject returns null when teacherInfo is absent, and the next line
                    // would then throw, so a success response must carry that object.
                    JSONObject result = json.optJSONObject("teacherInfo");
                    headImgUrl = result.optString("headImg");
                    teacherName = result.optString("name");
                    wxNumber = result.optString("weixinhao");
                    qrCodeUrl = result.optString("qrcode");
                    handler.obtainMessage(288).sendToTarget();
                } else {
                    CustomToast toast = CustomToast.makeText(getApplicationContext(), "数据加载失败~", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // Message 288 is the only one handled; it marks that the teacher fields have changed.
        switch (msg.what) {
            case 288:
                updateViews();
                break;
        }
    }

    /**
     * 当数据加载或更新完成之后，刷新界面.
     */
    private void updateViews() {
        // 头像
        headImageView.setImageUrl(headImgUrl,App.imageLoader);
        // 微信二维码
        wxQrImageView.setImageUrl(qrCodeUrl,App.imageLoader);
        // 名字
        nameTextView.setText(teacherName);
        // 微信号
        wxTextView.setText("微信号：" + wxNumber);
        // "微信号：" plus a null wxNumber would read "微信号：null", so an empty or null id clears the
        // label instead.
        if (TextUtils.isEmpty(wxNumber)) wxTextView.setText("");
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
