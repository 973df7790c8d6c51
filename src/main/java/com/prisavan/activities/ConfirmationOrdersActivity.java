/*
 * Shows the order-confirmation screen for one commodity passed in the Intent, lets the user pick a
 * coupon, and creates the order before handing off to the payment screen. onCreate reads the
 * extras, fills the commodity views and fires network requests whose JSON replies arrive in
 * handleJsonResponse, keyed by request code: coupon pages (2089), official-account info (337009)
 * and order creation (22 or 1664). The coupon loader, the coupon dialog and the price display
 * share coupons, selectedCouponIndex, pendingCouponIndex and selectedCoupon, and applyCoupon turns
 * the confirmed coupon into the deduction and payable amount. A created order opens
 * SafePaymentActivity for a result, and a matching result closes this screen.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.CouponAdapter;

import cn.udesk.activity.UdeskWebViewUrlAcivity;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.DateUtil;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.advert.CouponDialog;
import app.advert.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单界面
 */
public class ConfirmationOrdersActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private Account account;
    /**
     * Chooses the banner image, the name format, the order endpoint and whether coupons are
     * loaded; read from the "fromid" extra and 0 when absent.
     */
    private int fromId;                                    //来源ID
    /**
     * Must be non-null for ordering and coupon loading: loadCoupons, createOrder and the price
     * logic dereference it without a check.
     */
    private CommodityData commodity;                        //商品

    private NetworkImageView coverImage;                     //商品图标
    private TextView contentText;                            //商品名称
    private TextView limitTimeText;                            //商品有效期
    private TextView costPriceText;                            //商品原价
    private TextView amountText;                            //折扣后金额
    private TextView subtractText;                            //抵扣金额
    private TextView totalText;                                //实付款
    private TextView payButton;                                //去支付
    private TextView titleText;                                //优惠卷名称
    private TextView discountText;                            //优惠信息（折扣几折？抵扣多少元？）
    private RelativeLayout couponLayout;                    //优惠卷布局
    private LinearLayout noCouponLayout;                        //无优惠卷文字布局
    private LinearLayout haveCouponLayout;                        //优惠卷布局
    private RelativeLayout useCouponLayout;                        //使用完优惠后的布局

    private RelativeLayout inviteHelpLayout;        //邀请协助布局
    private RelativeLayout inviteBuyLayout;        //邀请购买布局
    private RelativeLayout fuzuLayout;        //辅助布局
    private LinearLayout advertisementLayout;   //广告图好友协助或好友购买

    private List<UseableCoupon> coupons;                            //可用的优惠卷列表
    private UseableCoupon selectedCoupon;                        //选中的优惠卷
    /**
     * Index into coupons of the confirmed coupon, or -1 when none is confirmed; changed by the
     * automatic pick after a page loads and by onCouponConfirm.
     */
    private int selectedCouponIndex = -1;
    /**
     * Index picked inside the open coupon dialog but not yet confirmed; it becomes
     * selectedCouponIndex only when the dialog's commit button is pressed, and -1 means clear the
     * selection.
     */
    private int pendingCouponIndex = -1;

    private CouponAdapter couponAdapter;                            //优惠卷ListView的适配器
    private XListView couponListView;                            //优惠卷ListView

    //判断是否付款成功
    public static boolean paymentDone = false;

    /**
     * Price parsed from the commodity in showCommodity; coupons whose minimum spend (needMoney) is
     * above it cannot be chosen.
     */
    private double commodityPrice;                            //商品价格
    private int pageIndex = 1;                                //当前页
    private int pageSize = 8;                                //每页条目数量
    /**
     * Derived from the server's coupon count in handleJsonResponse; for example, count 17 with
     * pageSize 8 gives 3 pages.
     */
    private int totalPages;                                    //优惠卷ListView显示的总页面

    private String orderGuid, orderId;

    /**
     * Coupon ID from the Intent; when a loaded coupon has the same ID it is chosen in preference
     * to the automatic pick.
     */
    private String couponId;                                //传入的抵扣卷ID
    private int useFlag;                                            //是否使用卷
    private SelectServices.ListBean selectedService;

    private AppGZHInfo gzhInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_orders);

        // The account is read before any request is built, because loadCoupons and createOrder
        // take uid and sessionid from it.
        account = App.getAccount(this);
        // Extras must be read before showCommodity and loadCoupons, since both rely on commodity
        // and fromId.
        getIntentData();
        initView();
        showCommodity();                // 初始化商品布局
        loadGzhInfo();                    //获取公众号信息
        // Coupons are fetched only when useFlag is 0 and fromId is not 6; otherwise the coupon
        // list stays empty and the coupon dialog shows no list.
        if (useFlag == 0 && fromId != 6) {
            // 不使用传入的抵扣卷且来源不是6时，请求数据，判断用户是否有可用的抵扣卷
            loadCoupons();                                   //获取优惠卷列表
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to an empty name when the account info has not arrived or its name is empty.
        String gzhName = "";
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName()))
                gzhName = gzhInfo.getGzhName();
        }

        // lastStatus 1 and 0 each show the authorization dialog once, with true or false, and are
        // reset to -1 so a later resume does not show it again.
        if (AppConfig.lastStatus == 1) {
            HomeFragment.showGzhAuthorizedDialog(context, gzhName, true);
            AppConfig.lastStatus = -1;
        } else if (AppConfig.lastStatus == 0) {
            HomeFragment.showGzhAuthorizedDialog(context, gzhName, false);
            AppConfig.lastStatus = -1;
        }
    }

    /**
     * 读取Intent的参数
     */
    private void getIntentData() {
        // Both serializable extras are cast without checks; an absent "commodityData" leaves
        // commodity null, and showCommodity then skips all its work.
        commodity = (CommodityData) getIntent().getSerializableExtra("commodityData");
        fromId = getIntent().getIntExtra("fromid", 0);
        couponId = getIntent().getStringExtra("couponId");
        useFlag = getIntent().getIntExtra("useFlag", 0);
        selectedService = (SelectServices.ListBean) getIntent().getSerializableExtra("services");
    }

    /**
     * 初始化组件
     */
    private void initView() {
        coverImage = findViewById(R.id.id_img);                    //商品图标
        contentText = findViewById(R.id.id_content);            //商品名称
        limitTimeText = findViewById(R.id.limit_time);            //商品有效期
        costPriceText = findViewById(R.id.payable_text);            //商品原价
        amountText = findViewById(R.id.id_amount);                //折扣后金额

        totalText = findViewById(R.id.id_total);                //实付款
        subtractText = findViewById(R.id.id_subtract);            //抵扣金额
        payButton = findViewById(R.id.id_pay);                    //去支付
        titleText = findViewById(R.id.title);                    //可用优惠卷中获取到的标签
        discountText = findViewById(R.id.discountMoney);        //折扣信息
        payButton.setOnClickListener(this);                        //去支付的点击事件

        couponLayout = findViewById(R.id.id_tokuten);            //优惠卷布局
        couponLayout.setOnClickListener(this);                    //优惠卷点击事件
        noCouponLayout = findViewById(R.id.no_tokutens);        //木有优惠卷布局
        haveCouponLayout = findViewById(R.id.hava_tokutens);    //优惠卷布局
        useCouponLayout = findViewById(R.id.use_tokuten);
        inviteHelpLayout = findViewById(R.id.invita_help);
        inviteHelpLayout.setOnClickListener(this);
        inviteBuyLayout = findViewById(R.id.invita_buy);
        inviteBuyLayout.setOnClickListener(this);
        fuzuLayout = findViewById(R.id.fuzu_view);
        advertisementLayout = findViewById(R.id.advertisement);
        // The list is created once here and later cleared and refilled in place, so each
        // CouponAdapter built in showCouponDialog wraps this same list.
        coupons = new ArrayList<>();                            //优惠券列表
    }

    /**
     * 显示商品布局
     */
    public void showCommodity() {
        // A null commodity leaves every commodity view as inflated and commodityPrice at 0.
        if (commodity != null) {
            switch (fromId) {
                // Sources 1 and 3 set only a fixed default image resource, while every other
                // source loads the commodity's cover URL.
                case 1:
                    coverImage.setDefaultImageResId(R.mipmap.preexam_banner);   //显示固定的banner
                    break;
                case 3:
                    coverImage.setDefaultImageResId(R.mipmap.high_banner);      //高端，显示固定的banner
                    break;
                case 5:
                    coverImage.setImageUrl(commodity.getCover(), App.imageLoader);       //显示原图
                    break;
                default:
                    coverImage.setImageUrl(commodity.getCover(), App.imageLoader);       //显示原图
                    break;
            }
            //商品名称
            if (commodity.getCoursename() != null && !commodity.getCoursename().equals("")) {
                // With a course name, source 5 joins it to the title directly, and other sources
                // wrap it in 《》 first, e.g. 《Name》Title.
                if (fromId == 5) {
                    contentText.setText(commodity.getCoursename() + commodity.getTitle());
                } else {
                    contentText.setText("《" + commodity.getCoursename() + "》" + commodity.getTitle());
                }
            } else {
                contentText.setText(commodity.getTitle());
            }

            costPriceText.setPaintFlags(costPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);          //商品原价有中划线
            // Cost price is shown only when it is not an empty string; any other value must parse
            // as a number or parseDouble throws.
            if (!"".equals(commodity.getCostprice())) {
                costPriceText.setVisibility(View.VISIBLE);
                costPriceText.setText("￥" + DateUtils.formatMoney(Double.parseDouble(commodity.getCostprice()))); //商品原价
            }
            amountText.setText("￥" + commodity.getPrice());                                                   //金额
            limitTimeText.setText("有效期至:  " + commodity.getValidity());                                  //有效期至

            totalText.setText("￥" + DateUtils.formatMoney(Double.parseDouble(commodity.getPrice())));                           //实付款
            // This parsed price is the eligibility bound for coupons; the payable text above shows
            // the same full price until a coupon is applied.
            commodityPrice = Double.parseDouble(commodity.getPrice());
            //广告图
            if (!EmptyUtils.isEmpty2(selectedService)) {
                if ("1".equals(selectedService.getIsShowFree())
                        || "1".equals(selectedService.getIsJoinExtension())) {

                    if ("1".equals(selectedService.getIsShowFree()) && !"1".equals(selectedService.getIsJoinExtension())) {
                        advertisementLayout.setVisibility(View.VISIBLE);
                        inviteHelpLayout.setVisibility(View.VISIBLE);
                        inviteBuyLayout.setVisibility(View.GONE);
                        fuzuLayout.setVisibility(View.INVISIBLE);

                    } else if (!"1".equals(selectedService.getIsShowFree()) && "1".equals(selectedService.getIsJoinExtension())) {
                        advertisementLayout.setVisibility(View.VISIBLE);
                        inviteHelpLayout.setVisibility(View.GONE);
                        inviteBuyLayout.setVisibility(View.VISIBLE);
                        fuzuLayout.setVisibility(View.INVISIBLE);
                        if (!"10".equals("1189") && !"1218".equals("1189") && !"1183".equals("1189") && !"1414".equals("1189")) {
                            advertisementLayout.setVisibility(View.GONE);
                        }

                    } else if ("1".equals(selectedService.getIsShowFree()) && "1".equals(selectedService.getIsJoinExtension())) {
                        advertisementLayout.setVisibility(View.VISIBLE);
                        inviteHelpLayout.setVisibility(View.VISIBLE);
                        inviteBuyLayout.setVisibility(View.VISIBLE);
                        fuzuLayout.setVisibility(View.GONE);
                        if (!"10".equals("1189") && !"1218".equals("1189") && !"1183".equals("1189") && !"1414".equals("1189")) {
                            inviteBuyLayout.setVisibility(View.INVISIBLE);
                        }

                    }
                } else {
                    advertisementLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_pay:                //生成订单
                // When App.loggedFlag is set the login dialog is shown instead of creating the
                // order.
                if (App.loggedFlag) {
                    TryLoginDialog.show(context);
                } else {
                    createOrder();
                }
                break;
            case R.id.id_tokuten:
                showCouponDialog();         //使用优惠卷
                break;
            case R.id.invita_help:
                // Opens the service's uDesk URL in a web view when it is non-empty; otherwise the
                // official-account QR dialog is shown.
                if (!EmptyUtils.isEmpty2(selectedService.getuDesk()) && !"".equals(selectedService.getuDesk())) {
                    Intent intent = new Intent(context, UdeskWebViewUrlAcivity.class);
                    intent.putExtra("welcome_url", selectedService.getuDesk());
                    context.startActivity(intent);

                } else {
                    showWxAttentionDialog();
                }

                break;
            case R.id.invita_buy:
                // Here the invitation opens only when App.loggedFlag is false; otherwise the login
                // dialog is shown.
                if (!App.loggedFlag) {
                    openInvitation();
                } else {
                    TryLoginDialog.show(context);
                }
                break;
        }
    }

    public void showWxAttentionDialog() {
        // The dialog is shown before its views are looked up, so findViewById can find the
        // children of the inflated layout.
        final CustomDialog dialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        dialog.show();
        ImageView noDisplayImg = (ImageView) dialog.findViewById(R.id.no_display_img);
        NetworkImageView qrCodeView = (NetworkImageView) dialog.findViewById(R.id.qr_code_niv);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.id_title);
        // Without account info the QR image and title keep their layout defaults; an empty name
        // falls back to a fixed title.
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyUtils.isEmpty2(gzhInfo.getQrCode())) {
                qrCodeView.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            titleTextView.setText(("".equals(gzhInfo.getGzhName()) || EmptyUtils.isEmpty2(gzhInfo.getGzhName())) ? "亿题库" : gzhInfo.getGzhName());
        }

        dialog.findViewById(R.id.no_display).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(noDisplayImg, v);
            }
        });

        dialog.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHomeFragment(dialog, v);
            }
        });
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog, v);
            }
        });
    }

    /**
     * Flips the selected state of the given image on each tap; the view argument is ignored.
     */
    static final void toggleSelected(ImageView oldImageView, View v) {
        if (oldImageView.isSelected()) {
            oldImageView.setSelected(false);
        } else {
            oldImageView.setSelected(true);
        }
    }

    /**
     * Closes the QR dialog first, then shows the copy dialog, whose button either copies the
     * service's activity ID and opens the account (when the ID is non-empty) or opens the account
     * page directly.
     */
    final void openHomeFragment(CustomDialog dialog, View v) {
        dialog.dismiss();
        HomeFragment.showWxCopyDialog(context, new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int btnId, View view) {
                if (!"".equals(selectedService.getZfActivityId())) {//是否设置活动id
                    HomeFragment.copyGzhAndOpenWeChat(context, selectedService.getZfActivityId());
                } else {
                    HomeFragment.openWeChatGzh(context);
                }
            }
        });
    }

    static final void dismissDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Does nothing when no service was passed in; otherwise commission proportion times price is
     * sent as cumulativePrice, e.g. 0.1 × 200 = 20.0, together with the member system ID and the
     * proportion.
     */
    public void openInvitation() {
        if (!EmptyUtils.isEmpty2(selectedService)) {

            Double cumulativePrice = Double.parseDouble(selectedService.getCommissionProportion()) * Double.parseDouble(selectedService.getPrice());
            startActivity(new Intent(context, InvitationFriend.class)
                    .putExtra("commdityid", selectedService.getMemberSystemid())
                    .putExtra("cumulativePrice", cumulativePrice)
                    .putExtra("zekou", selectedService.getCommissionProportion()));
        }
    }

    /**
     * @Title: onRefresh
     * @Description: 优惠卷ListView的下拉刷新
     */
    @Override
    public void onRefresh() {
        LogUtil.debug(className, "课程商品----下拉刷新开始！");
        // Pull-to-refresh restarts from page 1; handleJsonResponse clears the list on page 1, so
        // earlier pages are replaced, not appended to.
        pageIndex = 1;
        updateLoadMoreEnable(true);
        loadCoupons();
    }

    /**
     * @Title: onLoadMore
     * @Description: 优惠卷ListView的上拉加载
     */
    @Override
    public void onLoadMore() {
        LogUtil.debug(className, "课程商品----上拉加载更多开始！");
        // The page number is advanced before the request, and onRequestError and onErrorCode step
        // it back on failure, so a retry asks for the same page.
        pageIndex++;
        loadCoupons();
    }

    /**
     * 设置优惠卷ListView上拉加载功能是否可用
     *
     * @param isEnable
     */
    private void updateLoadMoreEnable(boolean isEnable) {
        // The list view exists only after the coupon dialog has been opened once, so calls before
        // that are ignored.
        if (EmptyUtils.isEmpty2(couponListView) || couponListView == null) {
            return;
        }
        // Loading more stays on only while pages remain, e.g. pageIndex 2 of 3 enables it and
        // pageIndex 3 of 3 disables it.
        if (isEnable && pageIndex < totalPages) {
            couponListView.setPullLoadEnable(true);
        } else {
            couponListView.setPullLoadEnable(false);
        }
    }

    /**
     * @param isOK
     * @Title: finishRefresh
     * @Description: 优惠卷ListView刷新结束
     */
    private void finishRefresh(boolean isOK) {
        // Both indicators are stopped whatever the outcome, so a failed request does not leave the
        // list spinning.
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (isOK) {
            // 刷新成功
            couponListView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showCouponDialog() {
        // A new dialog, list view and adapter are built on each open; couponListView then points
        // at the newest dialog's list.
        CouponDialog couponDialog = new CouponDialog(this);
        couponDialog.show();
        // Starting the pending choice from the confirmed one means pressing commit without tapping
        // any coupon keeps the current coupon.
        pendingCouponIndex = selectedCouponIndex;
        TextView commitButton;
        commitButton = (TextView) couponDialog.findViewById(R.id.id_commit);

        if (!EmptyUtils.isEmpty2(coupons) && coupons != null) {
            couponDialog.setListVisible(true);                        //显示可用优惠券
            couponListView = (XListView) couponDialog.findViewById(R.id.id_tokuten_xl);        //初始化可用优惠券ListView
            couponListView.setXListViewListener(ConfirmationOrdersActivity.this);            //设置下拉刷新
            if (pageIndex == totalPages) {
                // 优惠卷ListView已经加载完最后一页，上拉加载功能失效
                updateLoadMoreEnable(false);
            } else {
                updateLoadMoreEnable(true);
            }
            couponAdapter = new CouponAdapter(coupons, commodityPrice, context);            //实例化ListViewAdapter
            couponListView.setAdapter(couponAdapter);                                        //设置ListView的适配器
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Item positions count the list header, so position 1 is coupon 0.
                    pendingCouponIndex = position - 1;        //减去列表头的位置
                    final UseableCoupon coupon = ((UseableCoupon) couponAdapter.getItem(pendingCouponIndex));
                    // A coupon is selectable only when its minimum spend is at most the price,
                    // e.g. needMoney 100 against price 80 shows the alert and clears the pending
                    // choice.
                    if (Double.parseDouble(coupon.getNeedMoney()) <= commodityPrice) {         //判断课程商品的售价大于优惠卷的最小抵扣金额
                        // Tapping an already selected coupon deselects it and sets the pending
                        // index to -1, so confirming then removes the coupon.
                        if (coupon.isSelect()) {//当前点击进来的优惠券是被选中的，做取消操作
                            couponAdapter.deselectItem(pendingCouponIndex);
                            pendingCouponIndex = -1;
                        } else {//当前点击进来的优惠卷没有被选中，做选中操作
                            couponAdapter.selectItem(pendingCouponIndex);
                        }
                    } else {
                        showAlert("不能使用这个优惠卷");
                        pendingCouponIndex = -1;
                    }
                }
            });
        } else {
            couponDialog.setListVisible(false);
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCouponConfirm(couponDialog, v);
            }
        });

        // Marks the last confirmed coupon in the new adapter so the dialog opens with that choice
        // shown.
        if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0) {
            //保留上次选中的优惠券
            couponAdapter.selectItem(selectedCouponIndex);
        }
    }

    final void onCouponConfirm(CouponDialog couponDialog, View v) {
        // Closing the dialog and confirming are one step; there is no separate cancel that would
        // keep a pending change.
        couponDialog.dismiss();
        if (pendingCouponIndex != -1) {
            // 已经选中了一项优惠卷
            selectedCouponIndex = pendingCouponIndex;
            // The coupon is read from the adapter at the confirmed index, and applyCoupon then
            // recomputes the deduction and payable amount from it.
            selectedCoupon = (UseableCoupon) couponAdapter.getItem(selectedCouponIndex);
            setCouponSectionVisible(true);
            applyCoupon();
        } else {
            // Clearing the selection hides all three coupon layouts and restores the full price,
            // unlike the "no usable coupon" state, which shows noCouponLayout.
            selectedCouponIndex = -1;
            selectedCoupon = null;
            resetCouponSelection();
        }
    }

    /**
     * @param isVisible
     * @Title: setCouponSectionVisible
     * @Description: 将优惠卷布局设置为可见
     */
    private void setCouponSectionVisible(final boolean isVisible) {
        // Showing switches from the "no coupon" text to the selected-coupon and deduction layouts;
        // hiding does the reverse.
        if (isVisible) {
            if (haveCouponLayout.getVisibility() == View.GONE) {
                haveCouponLayout.setVisibility(View.VISIBLE);                    //显示选中优惠卷布局
            }
            if (useCouponLayout.getVisibility() == View.GONE) {
                useCouponLayout.setVisibility(View.VISIBLE);                        //使用完优惠卷布局
            }
            if (noCouponLayout.getVisibility() == View.VISIBLE) {
                noCouponLayout.setVisibility(View.GONE);
            }
        } else {
            noCouponLayout.setVisibility(View.VISIBLE);                    //显示无可用优惠
            useCouponLayout.setVisibility(View.GONE);                        //使用完优惠卷布局
            haveCouponLayout.setVisibility(View.GONE);                    //显示选中优惠卷布局
        }
    }

    private void resetCouponSelection() {
        haveCouponLayout.setVisibility(View.GONE);                    //显示选中优惠卷布局
        useCouponLayout.setVisibility(View.GONE);                        //使用完优惠卷布局
        noCouponLayout.setVisibility(View.GONE);                        //显示无可用优惠
        // The payable amount goes back to the commodity's full price.
        totalText.setText("￥" + DateUtils.formatMoney(Double.parseDouble(commodity.getPrice())));
    }

    /**
     * @Title: applyCoupon
     * @Description: 使用优惠卷，更新金额显示
     */
    public void applyCoupon() {
        // With no coupon chosen, the "no usable coupon" state and full price are shown only when
        // the list is non-empty and the index is -1; otherwise the views are left as they are.
        if (EmptyUtils.isEmpty2(selectedCoupon) || selectedCoupon == null) {
            if (selectedCouponIndex == -1 && coupons.size() > 0) {
                setCouponSectionVisible(false);
                totalText.setText("￥" + DateUtils.formatMoney(Double.parseDouble(commodity.getPrice())));
            }
            return;
        }

        String couponType = selectedCoupon.getCouponType();
        // Type "2" is a fixed amount off and type "1" a rate; any other type leaves the amounts
        // unchanged.
        switch (couponType) {
            case "2":                // 2 代金卷
                // For a cash coupon the same formatted amount is both the deduction and the
                // discount label, and passing it as a String makes handleCouponChange take the
                // cash branch.
                String discountStr = DateUtils.formatMoney(Double.parseDouble(selectedCoupon.getDiscountMoney()));
                handleCouponChange(discountStr, discountStr, selectedCoupon);
                break;
            case "1":                // 1 折扣卷
                Double discountMoney = Double.parseDouble(selectedCoupon.getDiscountMoney());
                Double commodityPrice = Double.parseDouble(commodity.getPrice());

                // Here discountMoney is the rate paid, so the deduction is price × (1 − rate),
                // e.g. price 100 and rate 0.8 give 20.
                Double couponMoneySub = commodityPrice - discountMoney * commodityPrice;
                String couponMoneyStr = DateUtils.formatMoney(couponMoneySub);
                // The rate is passed as a Double so handleCouponChange takes the discount branch
                // and labels it from the rate.
                handleCouponChange(couponMoneyStr, discountMoney, selectedCoupon);
                break;
        }
    }

    private void handleCouponChange(String subtractValue, Object discountValue, UseableCoupon selectedCoupon) {
        String commodityPrice = this.commodity.getPrice();
        titleText.setText(selectedCoupon.getTitle());    //优惠卷的标题
        subtractText.setText("-￥" + subtractValue);      //抵扣金额

        // The runtime type of discountValue picks the branch: a String means a cash coupon and a
        // Double means a discount coupon.
        if (discountValue instanceof String) {
            //代金券
            String discountStr = (String) discountValue;
            discountText.setText("￥" + discountStr);
            // A cash coupon larger than the price is capped: for a price of 30 and a coupon of 50,
            // the deduction shows 30 and the payable amount 0.
            if (Double.parseDouble(selectedCoupon.getDiscountMoney()) > Double.parseDouble(commodityPrice)) {
                subtractText.setText("-￥" + DateUtils.formatMoney(Double.parseDouble(commodityPrice)));
                totalText.setText("￥" + DateUtils.formatMoney(0.0));
            } else {
                totalText.setText("￥" + DateUtils.formatMoney(Double.parseDouble(commodityPrice) - Double.parseDouble(discountStr)));
            }

        } else if (discountValue instanceof Double) {
            //折扣券
            Double discountRate = (Double) discountValue;
            // The label is the rate times ten followed by 折, e.g. 0.8 becomes "8.0折", and the
            // payable amount is price × rate, e.g. 100 × 0.8 = 80.
            discountText.setText(String.valueOf(discountRate * 10.0) + "折");
            totalText.setText("￥" + DateUtils.formatMoney(Double.parseDouble(commodityPrice) * discountRate));
        }
    }

    /**
     * 支付成功
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screen is started with request code 0 in handleJsonResponse; only result
        // code 40055 for it passes the code up to the caller and closes this screen.
        if (resultCode == 40055 && requestCode == 0) {
            // 支付成功
            setResult(resultCode);
            paymentDone = true;
            finish();
        }
    }

    /**
     * @Title: loadCoupons
     * @Description: 获取用户优惠卷
     */
    public void loadCoupons() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        // The commodity ID limits the coupons to those the server returns for this commodity; the
        // page fields come from the shared pageIndex and pageSize.
        params.put("id", commodity.getId());
        params.put("pageIndex", String.valueOf(pageIndex)); //当前页
        params.put("pageSize", String.valueOf(pageSize));   //每页条目数量
        requestData(App.apiBaseUrl + "/coupon/useableCoupon", params, 2089);
    }

    /**
     * 生成订单
     */
    private void createOrder() {
        // The progress message is shown before the request.
        showProgress("生成订单中……");
        // 生成订单
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.channel);
        //来源1或5购买会员
        if (fromId == 1 || fromId == 5) {
            params.put("memberSystemid", commodity.getId());
            requestData(App.apiBaseUrl + "/order/buymember", params, 22);
        }
        //其他来源购买课程
        else {
            //总价
            params.put("totalprice", commodity.getPrice());
            //商品ID
            params.put("commodityid", commodity.getId());
            requestData(App.apiBaseUrl + "/order/buycourse", params, 1664);
        }
    }

    public void loadGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        // The category comes from the application-wide course list, which must already be set when
        // this screen opens.
        params.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        requestData(App.apiBaseUrl + "/userInfo/getAppGZHInfo", params, 337009, true, true);
    }

    /**
     * @param result
     * @param what
     * @Title: handleJsonResponse
     * @Description: 公共json请求
     */
    @Override
    protected void handleJsonResponse(JSONObject result, final int what) {
        super.handleJsonResponse(result, what);
        //关闭一些控件（刷新控件）
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            finishRefresh(true);
        }
        switch (what) {
            case 2089: /*商品可用优惠券*/
                try {
                    if (result.optInt("errcode") == 0) {
                        JSONArray couponJsonArray = result.getJSONArray("couponList");        //优惠卷数组
                        int count = result.optInt("count");                                //共有多少条优惠卷
                        // For example, count 16 gives 2 pages, count 17 gives 3, and count 0 gives
                        // 1 because the else branch adds one page.
                        if (count > 0 && count % pageSize == 0) {
                            //整除时页数为商
                            totalPages = count / pageSize;
                        } else {
                            //有余数时多加一页
                            totalPages = count / pageSize + 1;
                        }
                        if (pageIndex >= 1 && pageIndex < totalPages) {
                            //还有下一页时开启上拉加载
                            updateLoadMoreEnable(true);
                        } else {
                            updateLoadMoreEnable(false);
                        }
                        //无优惠卷时隐藏优惠卷布局并清空列表
                        if (EmptyUtils.isEmpty2(couponJsonArray) || couponJsonArray.length() <= 0) {
                            setCouponSectionVisible(false);
                            coupons.clear();
                            selectedCoupon = null;
                            selectedCouponIndex = -1;
                            if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null) {
                                couponAdapter.clearData();
                            }
                            return;
                        }

                        // Page 1 replaces the list; later pages are appended, and the choice below
                        // is recomputed over the combined list.
                        if (1 == pageIndex) {
                            coupons.clear();
                            selectedCouponIndex = -1;
                        }

                        long now = System.currentTimeMillis();
                        long deltaShortest = 0;
                        for (int i = 0; i < couponJsonArray.length(); i++) {
                            UseableCoupon coupon = new Gson().fromJson(couponJsonArray.getString(i), UseableCoupon.class);
                            coupon.setSelect(false);
                            coupons.add(coupon);
                        }
                        //默认选中传入的优惠卷，否则选中满足使用条件且比上一张更早到期的优惠卷
                        for (int i = 0; i < coupons.size(); i++) {
                            long endTime = DateUtil.parseDateTime(coupons.get(i).getEndtime()).getTime();
                            long delta = endTime - now;
                            coupons.get(i).setSelect(false);
                            if (!EmptyUtils.isEmpty2(couponId) && couponId != null) {
                                if (couponId.equals(coupons.get(i).getCouponId())) {                        //与传入的优惠卷ID相同则选中
                                    selectedCouponIndex = i;
                                    break;
                                }
                                if (Double.parseDouble(coupons.get(i).getNeedMoney()) <= commodityPrice) {
                                    if ((i == 0) || (delta < deltaShortest)) {
                                        selectedCouponIndex = i;
                                    }
                                }
                            } else {
                                if (Double.parseDouble(coupons.get(i).getNeedMoney()) <= commodityPrice) {
                                    if ((i == 0) || (delta < deltaShortest)) {
                                        selectedCouponIndex = i;
                                    }
                                }
                            }
                            // The next coupon is compared against this coupon's time to expiry,
                            // whether or not this one was eligible.
                            deltaShortest = delta;
                        }
                        // The automatic choice also becomes the pending choice, so opening the
                        // dialog and pressing commit keeps it.
                        if (selectedCouponIndex != -1) {
                            coupons.get(selectedCouponIndex).setSelect(true);
                            selectedCoupon = coupons.get(selectedCouponIndex);
                            setCouponSectionVisible(true);
                            pendingCouponIndex = selectedCouponIndex;
                        } else {
                            selectedCoupon = null;
                            setCouponSectionVisible(false);
                        }
                        //发送消息更新UI
                        handler.obtainMessage(what).sendToTarget();
                    } else {
                        setCouponSectionVisible(false);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 22: /*会员生成订单*/
                // A failed order reply (non-zero errcode) does nothing here and does not open the
                // payment screen.
                if (result.optInt("errcode") == 0) {
                    orderGuid = result.optString("orderguid");
                    orderId = result.optString("orderid");
                    // 生成订单成功，返回最新订单
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", commodity.getId());
                    // Only the member order passes the chosen coupon to the payment screen; the
                    // course order below never does.
                    if (!EmptyUtils.isEmpty2(selectedCoupon) && selectedCoupon != null) {
                        intent.putExtra("couponId", selectedCoupon.getCouponId());
                        intent.putExtra("couponIds", selectedCoupon);
                    }
                    startActivityForResult(intent, 0);
                }
                break;
            case 1664: /*课程生成订单*/
                if (result.optInt("errcode") == 0) {
                    orderGuid = result.optString("orderguid");
                    orderId = result.optString("orderid");
                    // 生成订单成功，返回最新订单
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", commodity.getId());
                    startActivityForResult(intent, 0);
                }
                break;

            case 337009:
                //公众号信息
                gzhInfo = new Gson().fromJson(result.toString(), AppGZHInfo.class);
                break;
        }
    }

    /**
     * @param what
     * @Title: onRequestError
     * @Description: 网络异常提示和处理
     */
    @Override
    protected void onRequestError(int what) {
        super.onRequestError(what);
        // The page is stepped back for any failed request, not only coupon pages, as long as it is
        // above 1.
        if (pageIndex > 1)
            pageIndex--;
        //关闭一些控件
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            finishRefresh(false);
        }
    }

    /**
     * @param what
     * @Title: onErrorCode
     * @Description: 网路异常提示和处理
     */
    @Override
    protected void onErrorCode(int what) {
        super.onErrorCode(what);
        if (pageIndex > 1)
            pageIndex--;
        //关闭一些控件
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            finishRefresh(false);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        switch (msg.what) {
            case 2089:                // 优惠卷
                applyCoupon();
                break;
        }
    }

    /**
     * 初始化状态栏
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When the light status-bar mode cannot be set, the fixed colour 0x55000000 is used
        // instead.
        if (!ActivityUtils.setStatusBarLightMode(this, true)) {
            ActivityUtils.setStatusBarColor(this, 0x55000000);
        }
    }

}
