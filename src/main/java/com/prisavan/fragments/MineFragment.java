/*
 * Shows the user's own page: the account header, shortcuts to the account screens, and count
 * badges for unpaid orders, unread notices and a pending total. onCreateView builds the views and
 * saves the current course category id to the default preferences, and onActivityCreated then
 * requests the order list and the unread notice count. onResponseJson stores each count from a
 * response in a field and posts a handler message. onMessageReceived then refreshes the shared
 * red-dot flag and draws the matching badge. Returning from the order or notice screen re-requests
 * that count, and onResume rebuilds the header from the stored account.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.view.CircleNetworkImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Package: com.prisavan.fragments
 * @ClassName: MineFragment
 * @Annotation: 我的--fragment
 */
public class MineFragment extends BaseFragmentNew implements View.OnClickListener {
    /**
     * 头部的大布局
     **/
    private RelativeLayout infoRl;
    /**
     * 头部没登陆的布局
     **/
    private RelativeLayout topTitleRl;
    /**
     * 头像
     **/
    private CircleNetworkImage headPortrait;
    /**
     * 个人信息
     **/
    private RelativeLayout headPortraitRl;
    /**
     * 用户性别图标
     **/
    private ImageView sexIv;
    /**
     * 用户昵称
     *
     **/
    private TextView nicknameTv;
    /**
     * 账号
     **/

    private TextView usernameTv;
    /**
     * 具体功能
     **/
    private RelativeLayout mistitledCollectionRl, setUpRl, myNoticesRl, myCourseRl;
    /**
     * These counts are filled by onResponseJson and read later by onMessageReceived on the
     * handler. orderTotal and unreadNotice together also decide the red dot in updateRedDot.
     */
    private int orderTotal, pendingTotal,unreadNotice;

    /**
     * 未签到次数
     **/
    private TextView notSigneNumberTv;
    private TextView orderNotBuyNum;
    private TextView notNoticeNumber;
    /**
     * Sent as masterId in the notice request. It stays "" when neither App's course list nor the
     * activity's selected course exists.
     */
    private String categoryId = "";
    private MainActivity mainActivity;
    private LinearLayout orderLl;
    private LinearLayout walletLl;
    private LinearLayout couponLl;
    private LinearLayout extensionLl;
    /**
     * Reused by every click that opens a screen; each case overwrites it before use.
     */
    private Intent intent;

    /**
     * Kept so that onResume can re-run initViews on the same view tree.
     */
    View rootView;

    /**
     * 点击完成将布局添加到父布局 返回视图对象
     *
     * @param inflater           填充视图的布局
     * @param container          所嵌布局的父布局
     * @param savedInstanceState 上一次的状态
     * @return 返回的view
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_fragment_layout, null, false);
        initViews(rootView);
        // The host activity is used in this method only as a second source of the category id.
        mainActivity = ((MainActivity) getActivity());
        // The course list on App wins over the course selected on the home screen. Either id is
        // turned into a string, so a category id of 12 is stored as "12".
        if (App.getInstance().courseList != null) {
            categoryId = String.valueOf(App.getInstance().courseList.getCategoryId());
        } else if (mainActivity != null && mainActivity.homeSelectCourse != null) {
            categoryId = String.valueOf(mainActivity.homeSelectCourse.getCategoryId());
        }
        // The chosen id is written to the default preferences under "categoryId" each time the
        // view is created, even when it is still "".
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString("categoryId", categoryId);
        edit.apply();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both requests are sent after onCreateView has bound the badge views, so those views
        // exist when the responses are drawn.
        loadOrderList();
        loadUnreadNoticeCount();
    }

    /**
     * 获取未读消息通知
     */
    public void loadUnreadNoticeCount() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", App.getAccount(context).getUid());
        paramsMap.put("sessionid", App.getAccount(context).getSessionid());
        paramsMap.put("masterId", categoryId);
        // Action 1537 tags this request. onResponseJson and sendErrorMessage use the same number
        // to pick it out, and a successful reply ends in handler message 1281.
        request(App.apiBaseUrl + "/notice/getUnreadNum", paramsMap, 1537);
    }

    /**
     * 我的订单列表
     */
    private void loadOrderList() {
        Map<String, String> formParams = new HashMap<>();
        formParams.put("uid", App.getAccount(context).getUid());
        formParams.put("sessionid", App.getAccount(context).getSessionid());
        // This request does not use the categoryId field. Its reply arrives as action 1 and leads
        // to handler message 769.
        formParams.put("categoryid", "1189");//固定id
        formParams.put("state", "0");
        request(App.apiBaseUrl + "/order/myOrderList", formParams, 1);
    }

    /**
     * 初始化界面
     */
    private void initViews(View view) {
        /** 设置图标 **/
        setUpRl = (RelativeLayout) view.findViewById(R.id.set_up_rl);
        setUpRl.setOnClickListener(this);
        /** 本人信息 **/
        infoRl = (RelativeLayout) view.findViewById(R.id.info_rl);
        /** 头部没登陆时显示 **/
        topTitleRl = (RelativeLayout) view.findViewById(R.id.id_rl_top_title);
        topTitleRl.setOnClickListener(this);
        /** 性别图标 **/
        sexIv = (ImageView) view.findViewById(R.id.sex_iv);
        /** 用户名称 **/
        nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
        /** 进入账户名称 **/
        usernameTv = (TextView) view.findViewById(R.id.username_tv);
        /** 未签到 **/
        notSigneNumberTv = (TextView) view.findViewById(R.id.not_signe_number);
        /** 头像 **/
        headPortrait = (CircleNetworkImage) view.findViewById(R.id.head_portrait_cnwi);
        /** 编辑头像区域 **/
        headPortraitRl = (RelativeLayout) view.findViewById(R.id.head_portrait_rl);
        headPortraitRl.setOnClickListener(this);
        // The account header is filled only when App.loggedFlag is false and the stored account
        // has a session id, in which case the header block shows and the login prompt row is
        // hidden. When loggedFlag is true, the sex icon is hidden, the avatar uses the default
        // image and the login prompt row is shown.
        if (!App.loggedFlag) {
            /*登录*/
            if (App.getAccount(context).getSessionid() != null) {
                /** 性别判断 **/
                if ("1".equals(App.getAccount(context).getSex())) {
                    sexIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
                } else {
                    sexIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
                }
                /** 装文本视图 **/
                usernameTv.setText(App.getAccount(context).getUsername());
                // An empty nickname is replaced by the username on the account object itself and
                // then shown through DateUtils.formatPhone. A nickname equal to the username is
                // formatted the same way only when DateUtils.isPhoneNumber accepts it; otherwise
                // the nickname is shown as is.
                if (TextUtils.isEmpty(App.getAccount(context).getNickname())) {
                    App.getAccount(context).setNickname(App.getAccount(context).getUsername());
                    nicknameTv.setText(DateUtils.formatPhone(App.getAccount(context).getNickname(), 3));
                } else if (App.getAccount(context).getUsername().equals(App.getAccount(context).getNickname())
                        && DateUtils.isPhoneNumber(App.getAccount(context).getNickname())) {
                    nicknameTv.setText(DateUtils.formatPhone(App.getAccount(context).getNickname(), 3));
                } else {
                    /** 用户昵称 **/
                    nicknameTv.setText(App.getAccount(context).getNickname());
                }
                /** 性别是否显示 **/
                sexIv.setVisibility(View.VISIBLE);
                infoRl.setVisibility(View.VISIBLE);
                topTitleRl.setVisibility(View.GONE);
                /** 头像 **/
                headPortrait.setImageUrl(App.getAccount(context).getIcon(), App.imageLoader);
                /*没登录*/
            } else {
                sexIv.setVisibility(View.GONE);
                infoRl.setVisibility(View.GONE);
            }
        } else {
            /*未登录*/
            sexIv.setVisibility(View.GONE);
            /** 头像 **/
            headPortrait.setDefaultImageResId(R.mipmap.default_icon);
            topTitleRl.setVisibility(View.VISIBLE);
        }

        /** 错题收藏区域 **/
        mistitledCollectionRl = (RelativeLayout) view.findViewById(R.id.mistitled_collection_tv);
        mistitledCollectionRl.setOnClickListener(this);

        /**我的钱包区域**/
        walletLl = (LinearLayout) view.findViewById(R.id.wallet_ll);
        walletLl.setOnClickListener(this);

        /**
         * 我的消息
         */
        myNoticesRl = (RelativeLayout) view.findViewById(R.id.my_notices_iv);
        myNoticesRl.setOnClickListener(this);

        /*我的课程*/
        myCourseRl = (RelativeLayout) view.findViewById(R.id.my_course_tv);
        myCourseRl.setOnClickListener(this);

        /*学习报告*/
        view.findViewById(R.id.learing_report_tv).setOnClickListener(this);

        /*我的订单*/
        orderLl = (LinearLayout) view.findViewById(R.id.order_ll);
        orderLl.setOnClickListener(this);

        /*未购买订单数*/
        orderNotBuyNum = (TextView) view.findViewById(R.id.order_notbuy_num);
        /*未读消息数*/
        notNoticeNumber = (TextView) view.findViewById(R.id.not_notice_number);

            /*优惠券*/
        couponLl = (LinearLayout) view.findViewById(R.id.coupon_ll);

        /*推广中心*/
        extensionLl = (LinearLayout) view.findViewById(R.id.extension_ll);
        extensionLl.setOnClickListener(this);
        // Because onResume calls this method again on the same views, every listener is set again.
        // Setting a click listener replaces the previous one, so a click is still handled once.
        couponLl.setOnClickListener(this);
    }
    /**
     * --------------------------------------------------------------
     * **          Fragment onResume()      生命周期界面              *
     * **--------------------------------------------------------------
     */

    /**
     * 界面初始化 登陆后信息重新回显
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-running initViews rereads the stored account, so a nickname, avatar or login state
        // changed on another screen appears when the user comes back.
        initViews(rootView);
    }

    /**
     * 具体功能
     *
     * @param v initViews控件
     */
    @Override
    public void onClick(View v) {
        // Every entry except the notices row and the login prompt row opens its screen only when
        // App.loggedFlag is false. When the flag is true, the login dialog shows instead.
        switch (v.getId()) {
            case R.id.mistitled_collection_tv:
                if (!App.loggedFlag) {
                    /** 错题收藏 **/
                    intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.head_portrait_rl:
                if (!App.loggedFlag) {
                    /* 编辑个人信息 **/
                    intent = new Intent(getActivity(), ModifyMyDataActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.coupon_ll:
                if (!App.loggedFlag) {
                    /**优惠券 **/
                    intent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;

            case R.id.extension_ll:
                if (!App.loggedFlag) {
                    /**推广中心 **/
                    intent = new Intent(getActivity(), PromotionCenterActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.set_up_rl:
                if (!App.loggedFlag) {
                    /*设置 **/
                    intent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(intent);
                } else {
                    /*登录*/
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.wallet_ll:
                if (!App.loggedFlag) {
                    /**我的钱包 **/
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    /*登录*/
                    TryLoginDialog.show(context);
                }
                break;


            case R.id.my_notices_iv:
                /*我的消息*/
                intent = new Intent(getActivity(), NoticeActivity.class);
                // The notices screen opens without the loggedFlag check. It uses request code 1281
                // so that onActivityResult re-requests the unread count on return.
                startActivityForResult(intent, 1281);
                break;

            case R.id.my_course_tv:
                if (!App.loggedFlag) {
                    /*我的课程*/
                    intent = new Intent(getActivity(), MyCourseActivity.class);
                    startActivity(intent);
                } else {
                    /*登录跳转*/
                    TryLoginDialog.show(context);
                }
                break;


            case R.id.learing_report_tv:
                if (!App.loggedFlag) {
                    /*学习报告*/
                    intent = new Intent(getActivity(), LearningReportActivity.class);
                    startActivity(intent);
                } else {
                    /*登录跳转*/
                    TryLoginDialog.show(context);
                }
                break;

            case R.id.order_ll:
                if (!App.loggedFlag) {
                    /*我的订单*/
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    // Request code 3 makes onActivityResult reload the order count when the order
                    // screen closes.
                    startActivityForResult(intent, 3);
                } else {
                    /*登录跳转*/
                    TryLoginDialog.show(context);
                }
                break;

            case R.id.id_rl_top_title:
                TryLoginDialog.show(context);
                break;
            default:
                break;
        }
    }

    /**
     * 从订单页或消息页返回后刷新对应数据
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据对象
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, so the count reloads whatever result the opened screen
        // returns, including a cancel.
        switch (requestCode) {
            case 3:
                loadOrderList();
                break;
            case 1281:
                loadUnreadNoticeCount();
                break;
        }

    }


    /**-----------------------------------------------------------------------------
     * ***********************************请求结果处理相关方法*********************************
     * -----------------------------------------------------------------------------*/

    @Override
    protected void sendErrorMessage(int action, int errcode, String errmsg) {

        // For the notice count request, only errcode 40002 produces a toast and a log line, and
        // other error codes for it produce no message here. Errors of any other action go to the
        // base class.
        switch (action) {
            case 1537:
                //错误码处理
                if (errcode == 40002) {
                    showToast(R.string.unknown_error);
                    LogUtil.error(simpleName, "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errcode + " errmsg:" + errmsg);
                }
                break;

            default:
                super.sendErrorMessage(action, errcode, errmsg);
        }
    }

    /**
     * 数据请求
     *
     * @param jsonObject json数据
     * @param action     请求码
     */
    @Override
    protected void onResponseJson(JSONObject jsonObject, int action) throws Exception {
        // The base class handles every response first; the switch then reads the count this
        // fragment needs.
        super.onResponseJson(jsonObject, action);
        switch (action) {

            // Request action 1 (orders) posts handler message 769, while handler message 1 belongs
            // to the pending total read under action 65539. Action numbers and message codes are
            // separate number spaces.
            case 1:
                //我的订单
                orderTotal = jsonObject.getInt("total");
                handler.sendEmptyMessage(769);
                break;

            case 65539:
                // The pending total sits in the nested "val" object, and optInt yields 0 when
                // "total" is missing there. The order and notice counts use getInt, which throws
                // if its key is absent.
                JSONObject videoObject = jsonObject.getJSONObject("val");
                pendingTotal = videoObject.optInt("total");
                handler.sendEmptyMessage(1);
                break;

            case 1537:
                unreadNotice = jsonObject.getInt("unRead");
                handler.sendEmptyMessage(1281);
                break;
            default:
                break;
        }
    }

    /**
     * 消息接收结果
     *
     * @param msg 消息文件
     */
    @Override
    protected void onMessageReceived(Message msg) {
        // The red dot is recomputed before the badge switch, so it reflects every count stored so
        // far, not only the one this message carries.
        updateRedDot();//更新红点
        switch (msg.what) {
            case 1:
                setBadgeCount(notSigneNumberTv, pendingTotal);//设置红点数量
                break;
            case 769:
                setBadgeCount(orderNotBuyNum, orderTotal);
                break;

            case 1281:
                setBadgeCount(notNoticeNumber, unreadNotice);
                break;
            default:
                break;

        }
    }

    /**
     * 设置角标控件角标
     *
     * @param badgeView 角标控件
     * @param count     数量
     */
    public void setBadgeCount(TextView badgeView, int count) {
        // Badges are drawn only while the fragment is attached, since getResources needs a host. A
        // zero or negative count, or a detached fragment, hides the badge.
        if (count > 0 && isAdded()) {
            badgeView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped and get a separate background. For example, 150 shows
            // "99+", 99 shows "99" and 7 shows "7".
            if (count > 99) {
                badgeView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
                badgeView.setText("99+");
            } else {
                badgeView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
                badgeView.setText(count + "");
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新红点
     */
    public void updateRedDot() {
        // The dot shows when unread notices plus unpaid orders is above zero, so 0 notices and 2
        // orders turn it on. The pending total plays no part.
        if (unreadNotice + orderTotal > 0) {
            // The static flag on MainActivity and the per-user preference "showreddot_key" are
            // written only when the flag actually changes. The preference lives in the file named
            // "user_" plus the uid, and each write is followed by a call to
            // MainActivity.initFields.
            if (!MainActivity.showRedDot) {
                //显示但是sharep未更新
                MainActivity.showRedDot = true;
                SharedPreferences preferences = context.getSharedPreferences("user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
                @SuppressLint("CommitPrefEdits") SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("showreddot_key", true);
                edit.apply();
                MainActivity.initFields();
            }
        } else {
            // This mirrors the branch above: once both counts are zero, the flag and the stored
            // preference are turned off, again only if they were on.
            if (MainActivity.showRedDot) {
                //不显示但是sharep未更新
                MainActivity.showRedDot = false;
                SharedPreferences preferences = context.getSharedPreferences("user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
                @SuppressLint("CommitPrefEdits") SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("showreddot_key", false);
                edit.apply();
                MainActivity.initFields();
            }
        }
    }

}
