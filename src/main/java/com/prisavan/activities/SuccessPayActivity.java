/*
 * Shows the screen after a successful payment. It reads from the launching intent where to return,
 * then sends two independent requests: one for the course teacher's QR code data, one for
 * public-account info. The teacher reply is parsed in handleJsonResponse and passed through
 * handler to onMessageReceived. That fills the card either with the teacher's code and a
 * copy-number button, or with the public-account code and a follow button. The account info is
 * only stored and is read in onResume, where the shared AppConfig.lastStatus flag decides whether
 * a follow-status dialog appears once.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.IpUtils;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the launching intent; finishOrGoMain uses it to choose between returning result
     * 40055 to the caller and starting MainActivity.
     */
    private boolean needSuccessReturn = false;
    private String memberSystemId;
    private CommodityDetails teacherQrcode;//班主任二维码信息
    /**
     * Passed to HeadmasterActivity.copyWxAndOpen; it is assigned only in updateBanzhurenView and
     * is cleared when a copy is tried offline.
     */
    private String wxNumber;

    private TextView enterCurriculumView;
    private TextView wxTipsView;
    private TextView messageContentView;
    private NetworkImageView wxImageView;
    private LinearLayout wxCopyLayout;//复制微信号按钮
    private LinearLayout goFollowLayout;//关注公众号按钮

    // 获取微信公众号
    private AppGZHInfo gzhInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_pay);

        // Intent values must be read first because initFields sends memberSystemId as the id
        // parameter. Both requests are asynchronous, so their replies can arrive in either order.
        initIntentValue();
        initView();
        requestGzhInfo();
        initFields();
    }

    private void initIntentValue() {
        needSuccessReturn = getIntent().getBooleanExtra("needSuccesssReturn",
                false);
        memberSystemId = getIntent().getStringExtra("memberSystemid");
    }

    private void initView() {
        enterCurriculumView = findViewById(R.id.enter_curriculum);
        enterCurriculumView.setOnClickListener(this);
        messageContentView = findViewById(R.id.msg_content);
        wxTipsView = findViewById(R.id.wx_tips);

        goFollowLayout = findViewById(R.id.go_follow);
        goFollowLayout.setOnClickListener(this);
        wxCopyLayout = findViewById(R.id.wx_copy);
        wxCopyLayout.setOnClickListener(this);

        wxImageView = findViewById(R.id.wx_img);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.enter_curriculum:
                finishOrGoMain(needSuccessReturn);
                break;

            case R.id.go_follow:
                //关注公众号
                HomeFragment.openWeChatGzh(context);
                break;
            // Offline, the stored number is wiped and only a toast is shown. Since wxNumber is set
            // again only when teacher data is bound, later taps pass an empty number until another
            // teacher reply is bound.
            case R.id.wx_copy:
                //复制微信号
                if (IpUtils.isNetworkAvailable(context)) {
                    HeadmasterActivity.copyWxAndOpen(context, wxNumber);
                } else {
                    wxNumber = "";
                    showToast2(R.string.network_error);
                }
                break;
        }
    }

    private void updateBanzhurenView() {
        // Runs only once a teacher record has been parsed; otherwise the layout keeps its default
        // content. The inner test needs both flags to equal the string "1". For example, isBuy "1"
        // with isShowBanzhuren "0" falls to the public-account branch, which still takes its QR
        // image from the same record.
        if (!EmptyUtils.isEmpty2(teacherQrcode) && teacherQrcode != null) {
            // 判断是否购买课程，是否显示班主任
            if (teacherQrcode.getIsBuy().equals("1") && teacherQrcode.getIsShowBanzhuren().equals("1")) {
                //1、买课了，展示班主任信息 绑定班主任的数据
                messageContentView.setText(teacherQrcode.getBanzhurenLabelTitle());
                wxTipsView.setText(teacherQrcode.getBanzhurenQrcodeTitle());
                wxImageView.setImageUrl(teacherQrcode.getBanzhurenQrcodeUrl(), App.imageLoader);
                wxNumber = teacherQrcode.getBanzhurenwx();

                //复制微信号按钮
                wxCopyLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(wxCopyLayout, View.VISIBLE);
                goFollowLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(goFollowLayout, View.GONE);
            } else {
                // 2、否则展示微信公众号
                messageContentView.setText("关注公众号，课程答疑、主页\n动态一手掌握");
                wxTipsView.setText("学习助手公众号");
                wxImageView.setImageUrl(teacherQrcode.getGzhQrCode(), App.imageLoader);

                wxCopyLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(wxCopyLayout, View.GONE);
                goFollowLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(goFollowLayout, View.VISIBLE);
            }
        }

    }

    /**
     * 查班主任信息
     */
    public void initFields() {
        // Request code 2072 routes the reply to the teacher branch of handleJsonResponse; session
        // id and uid come from the stored account.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", memberSystemId);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        requestData(App.apiBaseUrl + "/fanli/getTeacherQrcode", params, 2072);
    }

    /*公众号信息*/
    public void requestGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        // The category id is read from courseList on the App instance, so that object must already
        // be set when this screen opens.
        requestData(App.apiBaseUrl + "/userInfo/getAppGZHInfo", params, 337009, true, false);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        super.handleJsonResponse(jsonObject, requestCode);
        switch (requestCode) {
            case 2072://班主任的相关数据
                try {
                    // Only errcode 0 parses the teacherInfo string. getString throws JSONException
                    // when that key is absent; then teacherQrcode keeps its old value and no
                    // update message is posted.
                    if (jsonObject.optInt("errcode") == 0) {
                        Gson gson = new Gson();
                        teacherQrcode = gson.fromJson(jsonObject.getString("teacherInfo"), CommodityDetails.class);
                        // The view update is posted through handler instead of being done here, so
                        // it runs in onMessageReceived.
                        handler.obtainMessage(2072).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 337009:
                //这里的接口是获取微信服务号的。
                gzhInfo = new Gson().fromJson(jsonObject.toString(), AppGZHInfo.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        switch (msg.what) {
            case 2072:
                updateBanzhurenView();
                break;
            default:
                break;
        }
    }

    private void finishOrGoMain(boolean needSuccessReturn) {
        if (needSuccessReturn) {
            setResult(40055);
            finish();
        } else {
            // Opens MainActivity with showtag 1 while this activity stays on the back stack.
            startMainActivity(1);
        }
    }

    /**
     * @param showtag 显示栏目标识
     */
    private void startMainActivity(int showtag) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("showtag", showtag);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 是否关注微信公众号
        String gzhName = "";
        // gzhName stays empty until gzhInfo has loaded. A null name from getGzhName is not equal
        // to "" and is therefore passed on as null.
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                gzhName = gzhInfo.getGzhName();
            } else {
                gzhName = "";
            }
        }

        // AppConfig.lastStatus is shared app state. A value of 1 shows the dialog with true and 0
        // shows it with false; either case resets the flag to -1 so the dialog appears only once
        // per status set. Any other value shows nothing.
        if (AppConfig.lastStatus == 1) {
            HomeFragment.showGzhAuthorizedDialog(context, gzhName,true);
            AppConfig.lastStatus = -1;
        } else if (AppConfig.lastStatus == 0) {
            HomeFragment.showGzhAuthorizedDialog(context, gzhName,false);
            AppConfig.lastStatus = -1;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
