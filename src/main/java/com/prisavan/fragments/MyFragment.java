/*
 * Builds the personal account page hosted in MainActivity. It binds the header and entry rows,
 * shows either the account's name, sex and portrait or a login prompt, and opens a separate
 * activity for each tapped entry. Three count queries (agreements, unpaid orders, unread notices)
 * are sent when the activity is created. Each reply is routed by its action id in onResponseJson
 * into a field, then a handler message code carries it to onMessageReceived, which paints a badge
 * and syncs the shared red-dot flag. Returning from the notice, agreement or order page re-sends
 * the matching query, and the service row opens a bottom dialog that places a phone call.
 */
package com.prisavan.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CollectedLessonsActivity;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.offline.activity.MyCacheActivity;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.view.CircleNetworkImage;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFragment extends BaseFragmentNew implements View.OnClickListener {

    View rootView;
    /**
     * Reused by every onClick branch that starts a page; each branch overwrites it before use, so
     * no value carries between taps.
     */
    private Intent intent;
    private RelativeLayout setUpLayout;//设置
    private RelativeLayout collectionCourseLayout;//收藏课
    private RelativeLayout myAgreementLayout;//我的协议
    private RelativeLayout serviceCenterLayout;//服务中心
    private TextView noticeNumber;//未读公告消息数
    private FrameLayout extensionFrame;//推广中心帧布局，为了设置格外隐藏用
    private LinearLayout extensionLayout;// 推广中心
    private LinearLayout couponLayout;// 优惠券
    private RelativeLayout vipCourseLayout;// VIP课程
    private RelativeLayout infoLayout;//包含头像昵称的布局
    private RelativeLayout loginLayout;//包含登录的布局
    private TextView nicknameText;//昵称
    private TextView usernameText;//用户名
    private ImageView sexImage;//性别显示
    private CircleNetworkImage portraitImage;//头像
    private RelativeLayout headPortraitLayout;//头像
    private TextView notSignedNumberText;//协议数
    private TextView orderNotBuyNum;//待支付订单
    private TextView headmasterText;//班主任
    private TextView myCacheText;//我的缓存
    private TextView myCourseText;//我的课程
    private TextView learningReportText;//学习报告
    private TextView mistitledCollectionText;//错题集
    private LinearLayout walletLayout;// 我的钱包
    private RelativeLayout noticesLayout;// 公告
    private LinearLayout orderLayout;// 我的订单
    /**
     * Filled from the agreement reply's val.total; it drives the agreement badge but is not
     * counted by updateRedDot.
     */
    private int vipTotal;
    /**
     * Total from the order-list reply; feeds the unpaid-order badge and the red-dot sum.
     */
    private int orderTotal;
    /**
     * Unread count from the notice reply; feeds the notice badge and the red-dot sum.
     */
    private int unreadNotices;
    /**
     * Sent as the state parameter of every agreement query.
     */
    private String agreementState = "2";
    /**
     * Stays empty unless onCreateView finds a course; sent as masterId for notices and as
     * categoryId for agreements.
     */
    private String categoryId = "";
    /**
     * Set in onCreateView by casting the host activity, so the fragment must sit in MainActivity;
     * the headmaster entry and the settings prompt both read from it.
     */
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied; rootView is
        // kept so onResume can rebind the same tree.
        rootView = inflater.inflate(R.layout.my_fragment_layout, null, false);
        bindViews(rootView);
        mainActivity= (MainActivity) getActivity();
        // App's course list wins over the home selection; with neither present, categoryId keeps
        // its empty default and is still saved and sent.
        if (App.getInstance().courseList != null) {
            categoryId = String.valueOf(App.getInstance().courseList.getCategoryId());
        } else if (mainActivity != null && mainActivity.homeSelectCourse != null) {
            categoryId = String.valueOf(mainActivity.homeSelectCourse.getCategoryId());

        }
        // Written to the default preferences under "categoryId" on every view creation, replacing
        // any earlier value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("categoryId", categoryId);
        editor.apply();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 查询我的协议（查询公告前调用）
        requestAgreement();

        // 待支付订单
        requestOrderList();
        // 公告消息
        requestUnreadNotices();
    }

    /**
     * Public so other code can refresh the notice badge; the reply returns to onResponseJson under
     * action id 1537, and failures reach sendErrorMessage under the same id.
     */
    public void requestUnreadNotices() {
        HashMap<String, String> params = new HashMap<>();
        // Uid and session id are read from the account at each call, so a new login is picked up
        // on the next query.
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("masterId", categoryId);
        request(App.apiBaseUrl + "/notice/getUnreadNum", params,
                1537);
    }

    // 查询我的待支付订单
    private void requestOrderList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // Asks for orders in state "0" of category "1189"; only the reply's total is used, under
        // action id 1.
        params.put("categoryid", "1189");
        params.put("state", "0");
        request(App.apiBaseUrl + "/order/myOrderList", params, 1);
    }

    // 查询我的协议
    private void requestAgreement() {
        HashMap<String, String> params = new HashMap<>();
        // Only page 1 is requested, since onResponseJson reads nothing but the total from this
        // reply.
        params.put("sessionid", App.getAccount(getActivity()).getSessionid());
        params.put("uid", App.getAccount(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(1));
        params.put("categoryId", categoryId);
        params.put("state", agreementState);
        params.put("market", App.channel);
        // The reply comes back under action id 65539.
        requestFull(App.apiBaseUrl + "/setting/myAgreement", params, 65539, false, false);
    }

    /**
     * Runs from onCreateView and again on every onResume, so each call re-finds the views, re-sets
     * the listeners and rereads the account; the header therefore shows edits made in other pages
     * once this page resumes.
     */
    private void bindViews(View view) {
        setUpLayout = (RelativeLayout) view.findViewById(R.id.set_up_rl);
        setUpLayout.setOnClickListener(this);

        collectionCourseLayout = (RelativeLayout) view
                .findViewById(R.id.collection_course_rl);
        collectionCourseLayout.setOnClickListener(this);

        // The switched value is the literal "1189", which matches a case, so the about section is
        // hidden.
        switch ("1189") {
            case "1218":
            case "1189":
                view.findViewById(R.id.about_my_ll).setVisibility(View.GONE);
                break;
            default:
                break;
        }

        extensionFrame = (FrameLayout) view
                .findViewById(R.id.extension_fl);
        // Every test compares against the literal "1189", so all four are true and the promotion
        // frame is hidden.
        if (!"10".equals("1189")
                && !"1218".equals("1189")
                && !"1183".equals("1189")
                && !"1414".equals("1189")) {
            // 其余产品隐藏推广中心
            extensionFrame.setVisibility(View.GONE);
        }

        serviceCenterLayout = (RelativeLayout) view.findViewById(R.id.service_center_rl);
        serviceCenterLayout.setOnClickListener(this);

        infoLayout = (RelativeLayout) view
                .findViewById(R.id.info_rl);
        loginLayout = (RelativeLayout) view
                .findViewById(R.id.login_or_regist_rl);
        sexImage = (ImageView) view
                .findViewById(R.id.sex_iv);
        nicknameText = (TextView) view.findViewById(R.id.nickname_tv);
        usernameText = (TextView) view.findViewById(R.id.username_tv);
        notSignedNumberText = (TextView) view.findViewById(R.id.not_signe_number);
        portraitImage = (CircleNetworkImage) view.findViewById(R.id.head_portrait_cnwi);
        headPortraitLayout = (RelativeLayout) view.findViewById(R.id.head_portrait_rl);
        headPortraitLayout.setOnClickListener(this);

        vipCourseLayout = (RelativeLayout) view.findViewById(R.id.VIPCourse);
        // False for the literal "1189", so the VIP row stays visible.
        if ("1414".equals("1189")) {
            vipCourseLayout.setVisibility(View.GONE);
        }
        vipCourseLayout.setOnClickListener(this);

        // A true App.loggedFlag is treated as guest mode: the header shows the guest label and the
        // default portrait, and the entries gated in onClick show TryLoginDialog instead.
        if (!App.loggedFlag) {
            // Without a session id the login/register block replaces the info block; with one, the
            // account fields fill the header.
            if (App.getAccount(context).getSessionid() != null) {
                // Sex "1" selects the man icon; any other value, null included, selects the woman
                // icon.
                if ("1".equals(App.getAccount(context).getSex())) {
                    sexImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
                } else {
                    sexImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
                }
                usernameText.setText(App.getAccount(context).getUsername());
                // For an empty nickname, the username is written into the account object as its
                // nickname and shown through DateUtils.formatPhone with 4, with no phone-number
                // check.
                if (TextUtils.isEmpty(App.getAccount(context).getNickname())) {
                    App.getAccount(context).setNickname(App.getAccount(context).getUsername());
                    // 如果后台没返回昵称，就用用户名作为昵称
                    nicknameText.setText(DateUtils.formatPhone(App.getAccount(context).getNickname(), 4));
                } else if (App.getAccount(context).getUsername().equals(App.getAccount(context).getNickname())
                        && DateUtils.isPhoneNumber(App.getAccount(context).getNickname())) {
                    // 如果昵称就是手机号，就格式化显示
                    nicknameText.setText(DateUtils.formatPhone(App.getAccount(context).getNickname(), 4));
                } else {
                    // Any other nickname, for example one that differs from the username, is shown
                    // unchanged.
                    nicknameText.setText(App.getAccount(context).getNickname());
                }
                // Info block shown and login block hidden; the portrait loads from the account
                // icon through App.imageLoader.
                infoLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                portraitImage.setImageUrl(App.getAccount(context).getIcon(), App.imageLoader);
            } else {// 没有sessionid则显示登录注册
                infoLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // In guest mode the visibility of the info and login blocks is left as the layout or
            // an earlier bind set it.
            nicknameText.setText("游客");
            portraitImage.setDefaultImageResId(R.mipmap.default_icon);
        }

        headmasterText = (TextView) view.findViewById(R.id.headmaster_tv);
        headmasterText.setOnClickListener(this);

        myCourseText = (TextView) view.findViewById(R.id.my_course_tv);
        myCourseText.setOnClickListener(this);

        myCacheText = (TextView) view
                .findViewById(R.id.my_cache_tv);
        myCacheText.setOnClickListener(this);

        // Same literal switch as above, here hiding the my-course entry.
        switch ("1189") {
            case "1218":
            case "1189":
                myCourseText.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        learningReportText = (TextView) view.findViewById(R.id.learing_report_tv);
        learningReportText.setOnClickListener(this);

        mistitledCollectionText = (TextView) view.findViewById(R.id.mistitled_collection_tv);
        mistitledCollectionText.setOnClickListener(this);

        walletLayout = (LinearLayout) view.findViewById(R.id.wallet_ll);
        walletLayout.setOnClickListener(this);

        noticesLayout = (RelativeLayout) view
                .findViewById(R.id.my_notices_iv);
        noticesLayout.setOnClickListener(this);

        orderLayout = (LinearLayout) view.findViewById(R.id.order_ll);
        orderLayout.setOnClickListener(this);

        myAgreementLayout = (RelativeLayout) view.findViewById(R.id.my_agreement_rl);
        myAgreementLayout.setOnClickListener(this);

        orderNotBuyNum = (TextView) view.findViewById(R.id.order_notbuy_num);

        noticeNumber = (TextView) view.findViewById(R.id.not_notice_number);

        couponLayout = (LinearLayout) view.findViewById(R.id.coupon_ll);

        extensionLayout = (LinearLayout) view.findViewById(R.id.extension_ll);
        extensionLayout.setOnClickListener(this);

        couponLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here keeps the header in step with account changes made while another page was
        // on top.
        bindViews(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each gated entry starts its page only when App.loggedFlag is false; otherwise
            // TryLoginDialog asks the user to log in.
            case R.id.set_up_rl:// 设置
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.collection_course_rl:// 我的收藏
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), CollectedLessonsActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.service_center_rl:// 服务中心
                // No guest check here: the call dialog opens for everyone.
                showCallDialog();
                break;
            case R.id.extension_ll:// 推广中心
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), PromotionCenterActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.VIPCourse:// VIP课程
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), VIPCoursesActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.head_portrait_rl:// 头像
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(),
                            ModifyMyDataActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.headmaster_tv:// 班主任
                intent = new Intent(getActivity(),
                        HeadmasterActivity.class);
                // Passes the id of mainActivity.currentCourse under the extra "coursid", so the
                // host's current course has to be set before this row is tapped.
                intent.putExtra("coursid", mainActivity.currentCourse.getId());
                startActivity(intent);
                break;

            case R.id.my_course_tv:// 我的课程
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), MyCourseActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.my_cache_tv:// 我的缓存
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), MyCacheActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;

            case R.id.mistitled_collection_tv:// 错题集
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.learing_report_tv:// 学习报告
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), LearningReportActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.wallet_ll:// 我的钱包
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.coupon_ll:// 优惠券
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.my_notices_iv:// 公告
                intent = new Intent(getActivity(),
                        NoticeActivity.class);
                // Request code 1281 makes onActivityResult re-query unread notices on return; this
                // entry has no guest check.
                startActivityForResult(intent, 1281);
                break;
            case R.id.my_agreement_rl: // 我的合同
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), MyAgreementActivity.class);
                    // Request code 2 triggers a fresh agreement query on return.
                    startActivityForResult(intent, 2);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.order_ll:// 我的订单
                if (!App.loggedFlag) {
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    // Request code 3 triggers a fresh order query on return.
                    startActivityForResult(intent, 3);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so any return, including a back press, refreshes the
        // matching badge.
        switch (requestCode) {
            case 1281:
                requestUnreadNotices();
                break;
            case 2:
                requestAgreement();
                break;
            case 3:
                requestOrderList();
                break;
            default:
                break;
        }

    }

    @Override
    protected void sendErrorMessage(int actionId, int errcode, String errmsg) {
        // For the notice query only errcode 40002 gives a toast and a log line; its other errcodes
        // are dropped without reaching super. Every other action falls through to the base
        // handling.
        switch (actionId) {
            case 1537:
                if (errcode == 40002) {
                    showToast(R.string.unknown_error);
                    LogUtil.error(simpleName, "----ACTIONID_NOTREDNOTICESNUM "
                            + "----errcode: " + errcode + " errmsg:" + errmsg);
                }
                break;

            default:
                super.sendErrorMessage(actionId, errcode, errmsg);
                break;
        }
    }

    @Override
    protected void onResponseJson(JSONObject json, int actionId) throws Exception {
        // The base class sees every reply before the counts are read.
        super.onResponseJson(json, actionId);
        switch (actionId) {
            case 65539:
                // optInt yields 0 when total is missing, which hides the badge; the order and
                // notice branches use getInt, which throws JSONException on a missing key and
                // leaves the old count in place.
                JSONObject val = json.getJSONObject("val");
                vipTotal = val.optInt("total");
                // The message code differs from the action id: agreement replies post 1, order
                // replies post 769 and notice replies post 1281, and onMessageReceived matches on
                // these codes.
                handler.sendEmptyMessage(1);
                break;
            case 1:
                orderTotal = json.getInt("total");
                handler.sendEmptyMessage(769);
                break;
            case 1537:
                unreadNotices = json.getInt("unRead");
                handler.sendEmptyMessage(1281);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // Runs for every message, so the red dot is recomputed from the current order and notice
        // counts whichever count just changed.
        updateRedDot();
        switch (msg.what) {
            case 769://订单
                setBadge(orderNotBuyNum, orderTotal);
                break;
            case 1281://公告
                setBadge(noticeNumber, unreadNotices);
                break;
            case 1://协议
                setBadge(notSignedNumberText, vipTotal);
                break;
            default:
                break;
        }
    }

    /**
     * Zero or negative counts hide the badge, as does a detached fragment, checked before
     * getResources is reached. Example: 7 shows "7" on the main background, 99 still shows "99",
     * and 150 shows "99+" on the other background.
     */
    public void setBadge(TextView badgeView, int num) {
        if (0 >= num || !isAdded()) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            if (num > 99) {
                badgeView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
                badgeView.setText("99+");
            } else {
                badgeView.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.notice_red_background_main, null));
                badgeView.setText(String.valueOf(num));
            }
        }
    }

    /**
     * The red dot shows when unread notices plus unpaid orders are above zero; agreements are not
     * counted. The flag is kept in MainActivity.showRedDot and stored under "showreddot_key".
     */
    public void updateRedDot() {
        // Storage is written only when the flag flips; for example, counts 0 + 2 with the flag
        // already true leave the preferences untouched.
        if (unreadNotices + orderTotal > 0) {
            if (!MainActivity.showRedDot) {
                MainActivity.showRedDot = true;
                // The file name is per user, built from the account uid.
                SharedPreferences prefs = context.getSharedPreferences("user_" + App.getAccount(context).getUid(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showreddot_key", true);
                editor.apply();
                // initFields runs only after both the static flag and the stored value have
                // changed.
                MainActivity.initFields();
            }
        } else {
            if (MainActivity.showRedDot) {
                MainActivity.showRedDot = false;
                SharedPreferences prefs = context.getSharedPreferences("user_" + App.getAccount(context).getUid(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showreddot_key", false);
                editor.apply();
                MainActivity.initFields();
            }
        }
    }

    private void showCallDialog() {
        // Both an outside touch and the back key cancel the dialog.
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);

        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        // requestWindowFeature has to come before setContentView, which happens at the end of this
        // method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent, padding-free decor with the window sized to the full display lets the
        // inflated layout draw its own sheet from the bottom edge.
        win.getDecorView().setBackgroundColor(0);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = win.getAttributes();
        p.height = d.getHeight();
        p.width = d.getWidth();
        win.setAttributes(p);

        TextView dialPhone = (TextView) view.findViewById(R.id.dial_phone_tv);
        dialPhone.setOnClickListener(v -> {
            // Below Android M the number is dialed directly. On M and above, a
            // missing permission starts a runtime request and also opens the settings prompt at
            // once, before the user has answered.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkCallPermission(Manifest.permission.CALL_PHONE, 10111)) {
                    callPhone("4000000000");
                } else {
                    showPermissionSettingsDialog();
                }
            } else {
                callPhone("4000000000");
            }
            // Dismissed on every path, including while a permission request is still pending.
            dialog.dismiss();
        });

        TextView cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(view);// 设置dialog content view 加载的布局id
        dialog.show();
    }

    /**
     * ACTION_CALL dials without the dialer's confirmation and needs the CALL_PHONE permission at
     * the moment of the call, or startActivity throws a SecurityException.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    /* call phone */
    public boolean checkCallPermission(String permission, int requestCode) {
        // Returns true only when the permission is already granted; otherwise it sends the runtime
        // request with requestCode and returns false, so the caller must not dial yet.
        boolean isCheck = true;
        if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{permission},
                    requestCode);
            isCheck = false;
        }
        return isCheck;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 10111 matches the request code the dial handler passes to checkCallPermission.
            case 10111:
                // If request is cancelled, the result arrays are empty.
                if (permissions.length != 0 && grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone("4000000000");
                } else {
                    // A denial or a cancelled request shows the settings prompt.
                    showPermissionSettingsDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionSettingsDialog() {
        // Uses the host's two-button dialog; the positive action opens this app's details page in
        // system settings by package name, and the negative one calls hideProgress.
        mainActivity.showTwoButtonDialog("温馨提示",
                "获取通话权限失败,\n请前往设置！",
                "去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                    startActivity(intent);
                }, "取 消", (dialog, which) -> hideProgress());
    }

}
