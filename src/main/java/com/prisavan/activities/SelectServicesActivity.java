/*
 * Screen where the user picks a paid service plan for the current course, can add a bundle of
 * unbought items, picks a coupon and places the order. onCreate requests one of three member
 * lists. Each reply is parsed in handleResponse and posted to the handler. onMessageReceived then
 * builds the plan grid, and selectMember sets prices and fetches coupons. Coupon replies are paged
 * through pageIndex and pageCount, the coupon nearest to expiry is preselected, and
 * updateCouponPrice recomputes the total from actualPrice. The buy button posts an order whose
 * reply opens the payment screen, and a success result from there closes this screen.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.activity.UdeskWebViewUrlAcivity;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.DateUtil;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.ServiceGridAdapter;
import adapter.CouponAdapter;

import app.advert.CouponDialog;
import app.advert.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, checkbox and pull-to-refresh listener, so events from the views
 * and from the coupon list all come back here. The fields below form one mutable state that
 * network callbacks and UI handlers both read and write.
 */
public class SelectServicesActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, XListView.XListViewListener {

    /**
     * Static flag that this class only ever sets to true, when the payment screen reports success;
     * nothing here resets it.
     */
    public static boolean paySuccess;
    /**
     * Plan currently chosen in the grid, assigned only by selectMember; the help, invite and
     * follow actions read it and expect a plan to have been chosen.
     */
    private SelectServices.ListBean selectedBean;
    private AppGZHInfo gzhInfo;
    /**
     * Last parsed reply. Member-list replies store it so parseMemberList and showMemberGrid can
     * read its "list" array later, and order replies overwrite it as well.
     */
    private JSONObject responseJson;
    private TextView commitButton;
    private RelativeLayout inviteHelpLayout;
    private RelativeLayout inviteBuyLayout;
    private RelativeLayout buyNotLayout;
    private TextView buyNotText;
    private CircleNetworkImage courseImage;
    private CheckBox buyNotCheckBox;
    private RelativeLayout fuzuLayout;
    private LinearLayout adLayout;
    private RecyclerView selectTimeRecycler;
    private TextView titleText;
    private TextView buyCourseTitle;
    private TextView serviceChooseTime;
    /**
     * Starts as the intent's memberSystemid and is replaced by the chosen plan's id in
     * selectMember; it is sent with both the coupon query and the single-plan order.
     */
    private String memberSystemId;
    /**
     * Expiry of the chosen plan, sent by the bundle order and by the remaining-items coupon query;
     * it stays null until selectMember runs.
     */
    private String expirationDate;
    /**
     * Entry point from the intent. Value 3 switches to module-based loading and to a checkbox that
     * adds the other module; value 4 together with buyAll switches coupon queries to the
     * remaining-items endpoint.
     */
    private int fromId;
    private String module;
    /**
     * Count of still unbought items for the chosen plan; a positive value shows the bundle row
     * and, when buyAll is on, switches pricing to the bundle price.
     */
    private int notBuyCount;
    private Account account;
    private String orderGuid;
    private String orderId;
    private double orderPrice;
    private SelectServices selectServices;

    private LinearLayout[] tabLayouts = new LinearLayout[4];

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code go to the
     * base class.
     */
    private int storagePermissionRequest = 0x666;
    private Bitmap qrBitmap;

    /**
     * Price before any coupon, updated by showActualPayment. Coupon eligibility (needMoney must
     * not exceed it) and every total in updateCouponPrice derive from it.
     */
    private Double actualPrice = 0.0;
    /**
     * Mirrors the bundle checkbox. It changes which price selectMember shows, which order endpoint
     * the buy button calls and, together with fromId 4, which coupon endpoint is queried.
     */
    private boolean buyAll = false;
    /**
     * Read from the intent; when fromId is 3 it alone decides whether the bundle row is shown.
     */
    private boolean highBuy = false;

    //已选项下标缓存
    private int selectedIndex = 1;
    /**
     * Grid cell currently marked as selected, kept so that a new tap can unmark it first; set
     * after the first layout and on each tap.
     */
    private View selectedView;
    //buyNot被选中的会员的id
    private String selectedMemberId;
    private List<SelectServices.ListBean> listBeans;

    //优惠券
    private List<UseableCoupon> couponList;
    private UseableCoupon selectedCoupon;
    private TextView discountMoneyText;
    private RelativeLayout tokutenLayout;
    private LinearLayout noTokutenLayout;
    private LinearLayout hasTokutenLayout;
    private RelativeLayout useTokutenLayout;
    private TextView subtractText;
    private TextView totalText;

    /**
     * Coupon index chosen inside the open dialog, -1 for none; it becomes the real choice only
     * when the confirm button copies it into tempCouponIndex.
     */
    private int selectedCouponIndex = -1;
    /**
     * Coupon page being requested, counted from 1; onLoadMore increments it before the request,
     * and both error callbacks step it back so a failed page is asked for again.
     */
    private int pageIndex = 1;
    private int pageSize = 8;
    /**
     * Total coupon pages computed from the reply's count; load-more stays enabled only while
     * pageIndex is below it.
     */
    private int pageCount;
    /**
     * Set only once a coupon dialog has been opened, so every caller of finishLoad and
     * updatePullLoadEnable checks it first.
     */
    private XListView couponListView;
    private CouponAdapter couponAdapter;
    /**
     * Confirmed coupon index into couponList, -1 for none. It is reset at the start of each
     * first-page coupon reply and used to preselect a row when the dialog opens.
     */
    private int tempCouponIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_services_layout);
        Intent intent = getIntent();
        // fromid defaults to 0, which leaves the banner at its layout default in initViews; it is
        // read before initViews because that method switches on it.
        fromId = getIntent().getIntExtra("fromid", 0);

        highBuy = getIntent().getBooleanExtra("highBuy", false);

        int upcourseTag = intent.getIntExtra("upcoursetag", 0);

        module = getIntent().getStringExtra("module");
        memberSystemId = getIntent().getStringExtra("memberSystemid");
        account = App.getAccount(SelectServicesActivity.this);

        // Runs before any request, since every reply path writes into the views bound here.
        initViews();

        //请求公众号信息
        requestAppGzhInfo();

        // Exactly one member list is requested: upgrade plans when upcoursetag is 1, module plans
        // for fromId 3, otherwise plans for the intent's node id. All three replies reach
        // parseMemberList through handler message 1.
        if (upcourseTag == 1) {
            requestUpgradeMembers();
        } else if (fromId == 3) {
            loadMembersByModule(module);
        } else {
            requestMembersByChild();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // gzhInfo is still null until its reply arrives, and in that case the dialog gets an empty
        // name.
        String gzhName = "";
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            gzhName = !"".equals(gzhInfo.getGzhName()) ? gzhInfo.getGzhName() : "";
        }

        // lastStatus is set back to -1 after the dialog is shown, so each status produces one
        // dialog: status 1 passes true and status 0 passes false.
        if (1 == AppConfig.lastStatus) {
            HomeFragment.showGzhAuthorizedDialog(context, gzhName, true);
            AppConfig.lastStatus = -1;
        } else if (0 == AppConfig.lastStatus) {
            HomeFragment.showGzhAuthorizedDialog(context, gzhName, false);
            AppConfig.lastStatus = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the permission is granted, the held QR bitmap is saved; otherwise the user is
        // offered the app's settings page.
        if (requestCode == storagePermissionRequest) {
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode(qrBitmap);
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks for plans under the intent's nodeid, sent as childId. module is added only when
     * present, so entries without a module omit it. The reply comes back as code 20.
     */
    public void requestMembersByChild() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("courseid", App.getInstance().selectedCourse.getId());
        if (module != null) {
            params.put("module", module);
        }
        params.put("childId", getIntent().getStringExtra("nodeid"));
        params.put("market", App.channel);
        params.put("uid", App.getAccount(context).getUid());
        String url = App.apiBaseUrl + "/commodity/getMembersByChildid";
        requestData(url, params, 20, true, false);
    }

    /**
     * Fetches the current coupon page for memberSystemId. Reply code 2089 shares its handling with
     * 774, so both feed the same couponList and the same paging.
     */
    public void requestUseableCoupons() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("id", memberSystemId);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));

        String url = App.apiBaseUrl + "/coupon/useableCoupon";
        requestData(url, params, 2089, true, true);
    }

    /**
     * Coupon query for the bundle of remaining items, used only when buyAll is on and fromId is 4;
     * it sends the expirationDate that selectMember set.
     */
    public void requestBuyRestCoupons() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("courseid", App.getInstance().selectedCourse.getId());
        params.put("module", module);
        params.put("market", App.channel);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("ExpirationDate", expirationDate);

        String url = App.apiBaseUrl + "/coupon/getBuyRestUseableCoupon";
        requestData(url, params, 774, true, true);
    }

    /**
     * Loads upgrade plans for the selected course; the reply, code 23, is handled like the other
     * member lists.
     */
    public void requestUpgradeMembers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("courseid", App.getInstance().selectedCourse.getId());
        params.put("market", App.channel);
        params.put("uid", App.getAccount(context).getUid());
        String url = App.apiBaseUrl + "/commodity/getUpgradeMembersByCourse";
        requestData(url, params, 23, true, false);
    }

    /**
     * Orders memberSystemId on its own. The coupon is not sent with this request; it is passed to
     * the payment screen when the code 22 reply arrives.
     */
    private void requestBuyMember() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("memberSystemid", memberSystemId);
        params.put("market", App.channel);
        String url = App.apiBaseUrl + "/order/buymember";
        requestData(url, params, 22);
    }

    /**
     * Orders the bundle of remaining items for the course and module up to expirationDate; the
     * reply, code 801, is handled like the single-plan order.
     */
    public void requestBuyAllNotBuy() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", App.getInstance().selectedCourse.getId());
        params.put("module", module);
        params.put("market", App.channel);
        params.put("ExpirationDate", expirationDate);

        String url = App.apiBaseUrl + "/order/buyAllNotBuy";
        requestData(url, params, 801);
    }

    /**
     * module may be a single value or the combined "20,21" sent when the bundle box is ticked.
     */
    public void loadMembersByModule(String module) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", module);
        params.put("market", App.channel);
        params.put("courseid", App.getInstance().selectedCourse.getId());
        params.put("uid", App.getAccount(SelectServicesActivity.this).getUid());
        String url = App.apiBaseUrl + "/commodity/getMembersByModule";
        requestData(url, params, 19, true, false);
    }

    /**
     * Fetches the account info used by the follow and authorization dialogs; the reply under code
     * 337009 is only stored.
     */
    public void requestAppGzhInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));

        String url = App.apiBaseUrl + "/userInfo/getAppGZHInfo";
        requestData(url, params, 337009, true, false);
    }

    /**
     * Dispatches each successful reply by its request code. Member-list replies only store state
     * and post message 1, so the view work happens in onMessageReceived. Order replies open
     * payment, and coupon replies rebuild couponList and the default choice.
     */
    @Override
    protected void handleResponse(String result, int reqCode) throws Exception {
        super.handleResponse(result, reqCode);
        // For every reply, not only coupon replies, this stops any spinner in an open coupon list
        // and refreshes its adapter.
        if (!EmptyUtils.isEmpty2(couponListView) && null != couponListView) {
            finishLoad(true);
        }

        switch (reqCode) {
            case 19:
                responseJson = new JSONObject(result);
                selectServices = new Gson().fromJson(responseJson.toString(), SelectServices.class);
                handler.obtainMessage(1).sendToTarget();
                break;
            case 20:
                responseJson = new JSONObject(result);
                selectServices = new Gson().fromJson(responseJson.toString(), SelectServices.class);
                handler.obtainMessage(1).sendToTarget();
                break;
            case 22:
                responseJson = new JSONObject(result);
                // errcode 0 means the order was created; any other value does nothing in this
                // method.
                int errCode = responseJson.optInt("errcode");
                if (0 == errCode) {
                    orderGuid = responseJson.optString("orderguid");
                    orderId = responseJson.optString("orderid");
                    orderPrice = responseJson.optDouble("orderprice");
                    // Payment starts with request code 0, which onActivityResult checks. A chosen
                    // coupon is passed both as its id and as the whole object.
                    Intent intent = new Intent(SelectServicesActivity.this,
                            SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemId);
                    if (!EmptyUtils.isEmpty2(selectedCoupon) && null != selectedCoupon) {
                        intent.putExtra("couponId", selectedCoupon.getCouponId());
                        intent.putExtra("couponIds", selectedCoupon);
                    }
                    startActivityForResult(intent, 0);
                }
                break;

            case 801:
                responseJson = new JSONObject(result);
                int errCode2 = responseJson.optInt("errcode");
                // Same hand-off to payment as the single-plan order, here for the bundle reply.
                if (0 == errCode2) {
                    orderGuid = responseJson.optString("orderguid");
                    orderId = responseJson.optString("orderid");
                    orderPrice = responseJson.optDouble("orderprice");
                    Intent intent = new Intent(SelectServicesActivity.this,
                            SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemId);

                    if (!EmptyUtils.isEmpty2(selectedCoupon) && null != selectedCoupon) {
                        intent.putExtra("couponId", selectedCoupon.getCouponId());
                        intent.putExtra("couponIds", selectedCoupon);
                    }
                    startActivityForResult(intent, 0);
                }
                break;

            case 23:
                responseJson = new JSONObject(result);
                selectServices = new Gson().fromJson(responseJson.toString(), SelectServices.class);
                handler.obtainMessage(1).sendToTarget();
                break;
            case 337009:
                // Only stored here; onResume and the follow dialog read it, and both handle it
                // being null.
                gzhInfo = new Gson().fromJson(result, AppGZHInfo.class);
                break;
            case 2089:
            case 774:
                try {
                    // A first-page reply forgets the previous default so that a fresh coupon
                    // nearest to expiry is picked.
                    if (1 == pageIndex) {
                        tempCouponIndex = -1;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.optInt("errcode");
                    if (0 == errcode) {
                        JSONArray jsonArray = jsonObject.getJSONArray("couponList");
                        int count = jsonObject.optInt("count");
                        // Page count rounds up. With pageSize 8, count 16 gives 2 pages, count 17
                        // gives 3 and count 0 gives 1.
                        if (count > 0 && count % pageSize == 0) {
                            pageCount = count / pageSize;
                        } else {
                            pageCount = (count / pageSize) + 1;
                        }
                        // Load-more is switched off on the last page; updatePullLoadEnable also
                        // re-checks pageIndex < pageCount.
                        if (pageIndex < 1 || pageIndex >= pageCount) {
                            updatePullLoadEnable(false);
                        } else {
                            updatePullLoadEnable(true);
                        }
                        if (!EmptyUtils.isEmpty2(jsonArray) && jsonArray.length() > 0) {
                            // The first page replaces the list; later pages are appended.
                            if (1 == pageIndex) {
                                couponList.clear();
                            }
                            long currentTime = System.currentTimeMillis();
                            long temTime = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UseableCoupon useableCoupon =
                                        new Gson().fromJson(jsonArray.getString(i), UseableCoupon.class);
                                //设置是否被选中
                                useableCoupon.setSelect(false);
                                couponList.add(useableCoupon);
                            }

                            //默认选中离过期时间最近的
                            for (int i = 0; 1 == pageIndex && i < couponList.size(); i++) {
                                String endTimeStr = couponList.get(i).getEndtime();
                                Date endTime = DateUtil.parseDateTime(endTimeStr);
                                long differ = endTime.getTime() - currentTime;
                                couponList.get(i).setSelect(false);
                                if (0 == i) {
                                    temTime = differ;
                                    tempCouponIndex = i;
                                } else if (differ < temTime) {
                                    temTime = differ;
                                    tempCouponIndex = i;
                                }
                            }

                            // On the first page tempCouponIndex is reset to -1 at the start of this
                            // case, so it stays -1 only when the list is empty. Later pages keep the
                            // current choice.
                            if (1 == pageIndex && tempCouponIndex != -1) {
                                //默认选中
                                couponList.get(tempCouponIndex).setSelect(true);
                                //展示
                                selectedCoupon = couponList.get(tempCouponIndex);
                                updateCouponVisibility(true);
                                selectedCouponIndex = tempCouponIndex;
                            } else if (1 == pageIndex) {
                                selectedCoupon = null;
                                updateCouponVisibility(false);
                            }
                            // Message 2089 makes onMessageReceived recompute the totals for the
                            // new default coupon.
                            handler.obtainMessage(2089).sendToTarget();
                        } else {
                            // An empty couponList array clears the stored coupons, the choice and
                            // the adapter, and shows the no-coupon row.
                            updateCouponVisibility(false);
                            couponList.clear();
                            selectedCoupon = null;
                            if (!EmptyUtils.isEmpty2(couponAdapter) && null != couponAdapter) {
                                couponAdapter.clearData();
                            }
                        }
                    } else {
                        // A non-zero errcode only shows the no-coupon row; the existing list and
                        // selectedCoupon are kept.
                        updateCouponVisibility(false);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A failed member-list request posts message 4, which disables the buy button. pageIndex is
     * stepped back on any failure, so a failed load-more page is requested again, and page 1 never
     * drops below 1.
     */
    @Override
    protected void onRequestError(int reqCode) {
        super.onRequestError(reqCode);
        switch (reqCode) {
            case 19:
            case 20:
                handler.obtainMessage(4).sendToTarget();
                break;
            case 23:
                handler.obtainMessage(4).sendToTarget();
                break;
        }

        if (pageIndex > 1) {
            pageIndex--;
        }
        if (!EmptyUtils.isEmpty2(couponListView) && null != couponListView) {
            finishLoad(false);
        }
    }

    /**
     * Same paging rollback and spinner stop as onRequestError, for replies that the base class
     * reports with an error code.
     */
    @Override
    protected void onErrorCode(int errCode) {
        super.onErrorCode(errCode);
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (!EmptyUtils.isEmpty2(couponListView) && null != couponListView) {
            finishLoad(false);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        // Every message first re-enables the buy button; only message 4 turns it off again.
        commitButton.setBackground(getResources().getDrawable(R.drawable.com_getshortok_btn_layerlist));
        commitButton.setOnClickListener(this);

        switch (msg.what) {
            case 1:
                parseMemberList();
                break;
            case 4:
                commitButton.setBackground(getResources().getDrawable(R.drawable.com_getshort_btn_layerlist));
                commitButton.setOnClickListener(null);
                break;
            case 2089:
                // Reprices after a first-page coupon reply has picked a default.
                updateCouponPrice();
        }
    }

    /**
     * Reads the stored reply's list. If it is empty, the user is told and the screen closes. The
     * exception is fromId 3 with the bundle box ticked: it reloads the single module and unticks
     * the box, and unticking also fires onCheckedChanged.
     */
    public void parseMemberList() {
        try {
            listBeans = new Gson().fromJson(responseJson.getString("list"), new TypeToken<List<SelectServices.ListBean>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isEmpty2 covers a null list, which Gson can return or which the caught JSONException can
        // leave behind.
        if (EmptyUtils.isEmpty2(listBeans) || listBeans.size() == 0) {
            if (fromId == 3) {
                showConfirmDialog(null, "此服务还未发布，敬请期待", "确定",
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(int which, View view) {
                                if (!buyNotCheckBox.isChecked()) {
                                    finish();
                                } else {
                                    loadMembersByModule(module);
                                    buyNotCheckBox.setChecked(false);
                                }
                            }
                        });
            } else {
                showConfirmDialog("提示", "暂无商品可选", "确定",
                        (which, view) -> finish());
            }
        } else {
            try {
                // Parses the list again and builds the grid; exceptions are swallowed so that
                // selectMember still runs.
                showMemberGrid(responseJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // selectedIndex starts at 1, so the second plan is preselected. With only one plan, 1
            // + 1 > 1 holds and index 0 is used instead.
            if (selectedIndex + 1 > listBeans.size()) {
                selectedIndex = 0;
            }
            //更新相应的条目布局
            selectMember(selectedIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with result 40055 counts as paid: the result is passed up and the screen
        // closes, and any other result keeps the user here.
        if (requestCode == 0 && resultCode == 40055) {
            //支付成功
            setResult(resultCode);
            SelectServicesActivity.paySuccess = true;
            finish();
        }
    }

    /**
     * actualPrice is stored even when negative, but only a non-negative price reaches the two
     * labels; otherwise the old text stays.
     */
    public void showActualPayment(Double price) {
        TextView actualPaymentText = (TextView) findViewById(R.id.actual_payment_text);
        actualPrice = price;
        if (price >= 0) {
            actualPaymentText.setText("￥" + DateUtils.formatMoney(price));
            totalText.setText("￥" + DateUtils.formatMoney(price));
        }
    }

    public void showPayableText(Double price) {
        TextView payableText = (TextView) findViewById(R.id.payable_text);
        // The strike-through flag is always added, so this label shows as a crossed-out original
        // price.
        payableText.setPaintFlags(payableText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (price >= 0) {
            payableText.setText("￥" + DateUtils.formatMoney(price));
        }
    }

    /**
     * Binds the views and registers this activity as their listener. couponList and listBeans
     * start empty so later code can clear or read them without null checks.
     */
    private void initViews() {
        commitButton = (TextView) findViewById(R.id.id_commit);
        commitButton.setOnClickListener(this);
        buyNotLayout = (RelativeLayout) findViewById(R.id.id_buy_not_rl);
        buyNotText = (TextView) findViewById(R.id.id_buy_not_tv);
        buyNotCheckBox = (CheckBox) findViewById(R.id.id_buy_not_rb);
        courseImage = (CircleNetworkImage) findViewById(R.id.course_img_iv);
        buyNotCheckBox.setOnCheckedChangeListener(this);
        selectTimeRecycler = (RecyclerView) findViewById(R.id.select_time);
        inviteHelpLayout = (RelativeLayout) findViewById(R.id.invita_help);
        inviteHelpLayout.setOnClickListener(this);
        inviteBuyLayout = (RelativeLayout) findViewById(R.id.invita_buy);
        inviteBuyLayout.setOnClickListener(this);
        fuzuLayout = (RelativeLayout) findViewById(R.id.fuzu_view);
        adLayout = (LinearLayout) findViewById(R.id.advertisement);
        listBeans = new ArrayList<>();
        titleText = (TextView) findViewById(R.id.tetle_tv);
        buyCourseTitle = (TextView) findViewById(R.id.buy_course_title_tv);
        serviceChooseTime = (TextView) findViewById(R.id.service_choose_time);

        tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
        tokutenLayout.setOnClickListener(this);
        noTokutenLayout = (LinearLayout) findViewById(R.id.no_tokutens);
        hasTokutenLayout = (LinearLayout) findViewById(R.id.hava_tokutens);
        useTokutenLayout = (RelativeLayout) findViewById(R.id.use_tokuten);
        discountMoneyText = (TextView) findViewById(R.id.discountMoney);
        subtractText = (TextView) findViewById(R.id.id_subtract);
        totalText = (TextView) findViewById(R.id.id_total);
        headerTitle = (TextView) findViewById(R.id.title);

        couponList = new ArrayList<>();

        // fromId picks the banner placeholder; 3 hides the banner and changes the screen title
        // instead.
        switch (fromId) {
            case 1: // 预科班
                courseImage.setDefaultImageResId(R.mipmap.preexam_banner);
                break;
            case 2: // 升级
                courseImage.setDefaultImageResId(R.mipmap.upgrade_banner);
                break;
            case 3:
                courseImage.setVisibility(View.GONE);
                titleText.setText("确认订单");
                break;
            case 4: // 章节测试
                courseImage.setDefaultImageResId(R.mipmap.chapter_banner);
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        VdsAgent.onCheckedChanged(this, compoundButton, b);
        // Resetting the page makes the next coupon query start from page 1.
        pageIndex = 1;
        //点击打包订单
        if (b) {
            buyAll = true;
            if (fromId == 3) {
                loadMembersByModule("20,21");
            } else {
                requestMembersByChild();
            }
        } else {
            buyAll = false;
            if (fromId == 3) {
                loadMembersByModule(module);
            } else {
                requestMembersByChild();
            }

        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.id_commit:
                // 立即购买按钮
                if (!App.loggedFlag) {
                    if (buyAll) {
                        if (fromId == 3) {
                            requestBuyMember();
                        } else {
                            requestBuyAllNotBuy();
                        }
                    } else {
                        requestBuyMember();
                    }
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.invita_help:
                // A plan without a help-desk URL falls back to the follow dialog; otherwise the
                // URL opens in the imported web-view activity as welcome_url.
                if (EmptyUtils.isEmpty2(selectedBean.getuDesk())
                        || "".equals(selectedBean.getuDesk())) {
                    showWxAttentionDialog();
                } else {
                    Intent udesk = new Intent(context, UdeskWebViewUrlAcivity.class);
                    udesk.putExtra("welcome_url", selectedBean.getuDesk());
                    context.startActivity(udesk);
                }
                break;
            case R.id.invita_buy:
                if (!App.loggedFlag) {
                    openInviteFriend();
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.id_tokuten:
                // Opens the coupon picker built from the already loaded couponList.
                showCouponDialog();
                break;
        }
    }

    //Dialog：微信添加界面
    public void showWxAttentionDialog() {
        // Shows the follow dialog and fills its QR image and title from gzhInfo once that has
        // loaded; without gzhInfo the layout defaults stay. An empty or null name falls back to
        // the built-in assistant title.
        View.OnClickListener clickListener;

        // 微信关注弹出框
        CustomDialog builder = new CustomDialog(context, 0, 0, View.inflate(context,
                R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        builder.show();
        VdsAgent.showDialog(builder);

        ImageView noDisplayImg = (ImageView) builder.findViewById(R.id.no_display_img);
        NetworkImageView qrCode = (NetworkImageView) builder.findViewById(R.id.qr_code_niv);
        TextView title = (TextView) builder.findViewById(R.id.id_title);

        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyUtils.isEmpty2(gzhInfo.getQrCode())) {
                qrCode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            title.setText(!"".equals(gzhInfo.getGzhName()) && !EmptyUtils.isEmpty2(gzhInfo.getGzhName())
                    ? gzhInfo.getGzhName() : "学习助手");
        }

        // 不再显示点击
        clickListener = new SelectServicesImageClickListener(noDisplayImg);
        builder.findViewById(R.id.no_display).setOnClickListener(clickListener);

        // 去关注点击
        builder.findViewById(R.id.btn_go).setOnClickListener(new SelectServicesItemClickListener(this, builder));

        // 对话框关闭点击
        builder.findViewById(R.id.dialog_close).setOnClickListener(new SelectServicesItemStaticClickListener(builder));
    }

    /**
     * 切换选择状态
     */
    static final void toggleSelected(ImageView noDisplayImg, View v) {
        // Flips the selected state of the don't-show-again image; this method changes only that
        // visual state.
        if (noDisplayImg.isSelected()) {
            noDisplayImg.setSelected(false);
        } else {
            noDisplayImg.setSelected(true);
        }
    }

    final void onAttentionGoClick(CustomDialog builder, View view) {
        // The follow dialog is closed before the copy dialog opens, so only one dialog is on
        // screen. A non-empty activity id is copied and WeChat is opened; otherwise WeChat's
        // account page opens directly.
        builder.dismiss();
        HomeFragment.showWxCopyDialog(context, new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int which, View view) {
                if (!"".equals(selectedBean.getZfActivityId())) {
                    HomeFragment.copyGzhAndOpenWeChat(context, selectedBean.getZfActivityId());
                } else {
                    HomeFragment.openWeChatGzh(context);
                }
            }
        });
    }

    static final void dismissDialog(CustomDialog builder, View v) {
        // Closes the dialog passed in, regardless of which view was tapped.
        builder.dismiss();
    }

    private void showPermissionDialog() {
        // The settings button opens this app's details page through a package: URI, where storage
        // access can be granted by hand; cancel only dismisses the progress indicator.
        showTwoButtonDialog("温馨提示", "获取读写权限失败,\n请前往设置！", "去设置", (i, view) -> {
            Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            mIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(mIntent);
        }, "取 消", (i, view) -> {
            dismissProgress();
        });
    }

    private void saveQrCode(Bitmap mBitmap) {
        // Writes the bitmap as a JPEG at quality 100 into the public DCIM folder under a fixed
        // name, so each save replaces the previous file.
        File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsoluteFile();
        // mkdir creates only this one directory level.
        if (!file1.exists()) {
            file1.mkdir();
        }

        String fileName = "app_QR_code.jpg";
        File file = new File(file1, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            CustomToast failToast = CustomToast.makeText(SelectServicesActivity.this, "保存失败~", Toast.LENGTH_SHORT);
            failToast.show();
            VdsAgent.showToast(failToast);
            LogUtil.error(className, "保存二维码到手机失败！" + e.getMessage());
            e.printStackTrace();
            return;
        }
        CustomToast successToast = CustomToast.makeText(SelectServicesActivity.this, "保存成功~", Toast.LENGTH_SHORT);
        successToast.show();
        VdsAgent.showToast(successToast);
        //发送广播通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));

    }

    /**
     * 打开邀请好友
     */
    public void openInviteFriend() {
        // Needs both a loaded plan list and a chosen plan. The passed total is the commission
        // proportion times the price: 0.1 and 199 give 19.9. A field that is not a number makes
        // parseDouble throw NumberFormatException.
        if (selectServices == null || EmptyUtils.isEmpty2(selectedBean)) {
            return;
        }
        //传过去邀请总金额
        Double price = Double.parseDouble(selectedBean.getCommissionProportion()) * Double.parseDouble(selectedBean.getPrice());
        startActivity(new Intent(context, InvitationFriend.class)
                .putExtra("commdityid", selectedBean.getMemberSystemid())
                .putExtra("cumulativePrice", price)
                .putExtra("zekou", selectedBean.getCommissionProportion()));
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(className, "课程商品----下拉刷新开始！");
        // Pull-down restarts paging at page 1 and uses the same coupon endpoint rule as
        // selectMember.
        pageIndex = 1;
        updatePullLoadEnable(true);
        if (buyAll && fromId == 4) {
            requestBuyRestCoupons();
        } else {
            requestUseableCoupons();
        }
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(className, "课程商品----上拉加载更多开始！");
        // The page is advanced before the request; onRequestError and onErrorCode undo the step if
        // the request fails.
        pageIndex++;
        if (buyAll && fromId == 4) {
            requestBuyRestCoupons();
        } else {
            requestUseableCoupons();
        }
    }

    private void updatePullLoadEnable(boolean update) {
        // Does nothing before a dialog exists. Load-more is enabled only when asked and pages
        // remain: page 2 of 3 enables it, page 3 of 3 does not.
        if (EmptyUtils.isEmpty2(couponListView) || null == couponListView) {
            return;
        }
        if (update && pageIndex < pageCount) {
            couponListView.setPullLoadEnable(true);
        } else {
            couponListView.setPullLoadEnable(false);
        }
    }

    private void finishLoad(boolean isSuccess) {
        // Needs couponListView to be set. Both spinners stop whether the load succeeded or failed,
        // but the refresh time and the adapter update only on success.
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (isSuccess) {
            couponListView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            if (!EmptyUtils.isEmpty2(couponAdapter) && null != couponAdapter) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showCouponDialog() {
        // Each opening builds a new dialog and a new adapter over the shared couponList, so pages
        // loaded earlier are kept. The choice inside the dialog starts from the confirmed coupon,
        // and nothing is committed until confirm.
        CouponDialog dialog = new CouponDialog(this);
        dialog.show();
        VdsAgent.showDialog(dialog);
        selectedCouponIndex = tempCouponIndex;

        TextView confirm = (TextView) dialog.findViewById(R.id.id_commit);

        if (!EmptyUtils.isEmpty2(couponList) && null != couponList) {
            dialog.setListVisible(true);
            couponListView = (XListView) dialog.findViewById(R.id.id_tokuten_xl);
            couponListView.setXListViewListener(this);
            // Load-more is disabled when the last page is already loaded.
            if (pageIndex == pageCount) {
                updatePullLoadEnable(false);
            } else {
                updatePullLoadEnable(true);
            }

            //List列表
            couponAdapter = new CouponAdapter(couponList, actualPrice, context);
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // 列表带下拉刷新头，位置需减一
                    selectedCouponIndex = position - 1;
                    UseableCoupon tempCoupon = (UseableCoupon) couponAdapter.getItem(selectedCouponIndex);

                    // A coupon whose needMoney exceeds the price before coupon is refused:
                    // needMoney 100 with actualPrice 80 shows the alert. Tapping a coupon that is
                    // already selected deselects it and leaves no choice.
                    if (Double.parseDouble(tempCoupon.getNeedMoney()) <= actualPrice) {
                        if (tempCoupon.isSelect()) {
                            couponAdapter.deselectItem(selectedCouponIndex);
                            selectedCouponIndex = -1;
                        } else {
                            couponAdapter.selectItem(selectedCouponIndex);
                        }
                    } else {
                        showAlert("不能使用这个优惠卷");
                        selectedCouponIndex = -1;
                    }
                }
            });
        } else {
            //显示无可用优惠券
            dialog.setListVisible(false);
        }

        // Confirm commits or clears the choice through onCouponConfirm.
        confirm.setOnClickListener((v) -> onCouponConfirm(dialog, v));

        // After the list is set, the confirmed coupon is highlighted; tempCouponIndex is passed as
        // it is, -1 included.
        if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0) {
            couponAdapter.selectItem(tempCouponIndex);
        }
    }

    final void onCouponConfirm(CouponDialog dialog, View v) {
        // Commits the choice made in the dialog. A valid index becomes the stored coupon and the
        // totals are recomputed; -1 clears the coupon and shows the total without discount.
        dialog.dismiss();
        if (selectedCouponIndex != -1) {
            tempCouponIndex = selectedCouponIndex;
            selectedCoupon = (UseableCoupon) couponAdapter.getItem(tempCouponIndex);
            updateCouponVisibility(true);
            updateCouponPrice();
        } else {
            tempCouponIndex = -1;
            selectedCoupon = null;
            resetCouponViews();
        }
    }

    private void updateCouponVisibility(boolean couponExists) {
        // true shows the coupon rows and hides the no-coupon row, changing only views whose state
        // differs; false always applies the opposite set.
        if (couponExists) {
            if (hasTokutenLayout.getVisibility() == View.GONE) {
                hasTokutenLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(hasTokutenLayout, View.VISIBLE);
            }
            if (useTokutenLayout.getVisibility() == View.GONE) {
                useTokutenLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(useTokutenLayout, View.VISIBLE);
            }
            if (noTokutenLayout.getVisibility() == View.VISIBLE) {
                noTokutenLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(noTokutenLayout, View.GONE);
            }
        } else {
            noTokutenLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noTokutenLayout, View.VISIBLE);
            useTokutenLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(useTokutenLayout, View.GONE);
            hasTokutenLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(hasTokutenLayout, View.GONE);
        }
    }

    private void resetCouponViews() {
        // Unlike updateCouponVisibility(false), this hides the no-coupon row too, so after
        // clearing in the dialog no coupon row is visible; the total falls back to actualPrice.
        hasTokutenLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(hasTokutenLayout, View.GONE);
        useTokutenLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(useTokutenLayout, View.GONE);
        noTokutenLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(noTokutenLayout, View.GONE);
        totalText.setText("￥" + DateUtils.formatMoney(actualPrice));
    }

    /**
     * Bound in initViews and used by updateCouponPrice to show the coupon's title.
     */
    private TextView headerTitle;

    /**
     * 更新优惠券后的价格
     */
    public void updateCouponPrice() {
        // Coupon type "1" applies discountMoney as a multiplier and type "2" subtracts it as an
        // amount; any other type leaves every view unchanged.
        if (!EmptyUtils.isEmpty2(selectedCoupon) && null != selectedCoupon) {
            String couponType = selectedCoupon.getCouponType();
            int type = -1;
            switch (couponType) {
                case "1": // 折扣
                    type = 0;
                    break;
                case "2": // 满减
                    type = 1;
                    break;
                default:
                    break;
            }

            switch (type) {
                case 0:
                    // Example with discountMoney 0.85 and actualPrice 100: the subtracted amount
                    // is 15.00, the label reads 8.5 and the total is 85.00.
                    Double actualFee = Double.parseDouble(selectedCoupon.getDiscountMoney());
                    String subFee = DateUtils.formatMoney(actualPrice - actualPrice * actualFee);
                    headerTitle.setText(selectedCoupon.getTitle());
                    subtractText.setText("-￥" + subFee);
                    discountMoneyText.setText(String.valueOf(actualFee * 10.0) + "折");
                    totalText.setText("￥" + DateUtils.formatMoney(actualPrice * actualFee));
                    break;
                case 1:
                    // Example: a discount of 20 on 100 subtracts 20.00 and totals 80.00. A
                    // discount of 150 is capped, showing -100.00 and a total of 0.00. The total
                    // subtracts the formatted amount, so it matches the figure shown.
                    String discountFees = DateUtils.formatMoney(Double.parseDouble(selectedCoupon.getDiscountMoney()));
                    if (Double.parseDouble(selectedCoupon.getDiscountMoney()) > actualPrice) {
                        subtractText.setText("-￥" + DateUtils.formatMoney(actualPrice));
                        totalText.setText("￥" + DateUtils.formatMoney(0.0));
                    } else {
                        subtractText.setText("-￥" + discountFees);
                        totalText.setText("￥" + DateUtils.formatMoney(actualPrice - Double.parseDouble(discountFees)));
                    }
                    headerTitle.setText(selectedCoupon.getTitle());
                    discountMoneyText.setText("￥" + discountFees);
                    break;
            }
        } else {
            //无优惠券
            if (selectedIndex == -1 && couponList.size() > 0) {
                updateCouponVisibility(false);
                totalText.setText("￥" + DateUtils.formatMoney(actualPrice));
            }
        }
    }

    public void showMemberGrid(JSONObject jsonObj) throws Exception {
        // Shows at most four plans per row, and fewer plans get one column each: 3 plans give 3
        // columns, and 6 plans give 4 columns over two rows.
        listBeans = new Gson().fromJson(jsonObj.getString("list"), new TypeToken<List<SelectServices.ListBean>>() {
        }.getType());
        if (listBeans != null && listBeans.size() > 0) {
            ServiceGridAdapter serviceGridAdapter;
            if (listBeans.size() <= 4) {
                serviceGridAdapter = new ServiceGridAdapter(listBeans);
                GridLayoutManager linearLayoutManager = new GridLayoutManager(this, listBeans.size());
                selectTimeRecycler.setLayoutManager(linearLayoutManager);
                selectTimeRecycler.setAdapter(serviceGridAdapter);
            } else {
                serviceGridAdapter = new ServiceGridAdapter(listBeans);
                GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 4);
                selectTimeRecycler.setLayoutManager(linearLayoutManager);
                selectTimeRecycler.setAdapter(serviceGridAdapter);
            }
            // Marks the cell at selectedIndex once the grid is first laid out, since the cells do
            // not exist before that. The listener then removes itself so later layouts do not
            // apply it again.
            selectTimeRecycler.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            selectTimeRecycler.getLayoutManager().findViewByPosition(selectedIndex).setSelected(true);
                            selectedView = selectTimeRecycler.getLayoutManager().findViewByPosition(selectedIndex);
                            selectTimeRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
            serviceGridAdapter.setItemClickCallback(new ServiceGridAdapter.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int p) {
                    // Unmarks the old cell, restarts coupon paging and calls selectMember, which
                    // reprices and refetches coupons; this runs only once selectedView exists. The
                    // tapped cell is then toggled, so tapping the marked cell unmarks it while it
                    // stays the current plan.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                        pageIndex = 1;
                        selectMember(p);
                    }
                    if (view.isSelected()) {
                        view.setSelected(false);
                    } else {
                        view.setSelected(true);
                        selectedMemberId = listBeans.get(p).getMemberSystemid();
                        selectedView = view;
                    }
                }
            });
        }
    }

    public void selectMember(int position) {
        // Makes the plan at position current and derives everything else from it: promo rows,
        // bundle row, prices, memberSystemId and expirationDate, then the coupon query and the
        // titles. position must lie inside listBeans.
        selectedIndex = position;
        selectedBean = listBeans.get(position);

        // isShowFree and isJoinExtension, where "1" means set, choose the promo rows. Neither set
        // hides the block. Only the free flag shows help. Only the extension flag shows invite.
        // Both flags show help and invite and hide the filler row.
        if (!"1".equals(selectedBean.getIsShowFree()) && !"1".equals(selectedBean.getIsJoinExtension())) {
            adLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(adLayout, View.GONE);
        } else if ("1".equals(selectedBean.getIsShowFree()) && !"1".equals(selectedBean.getIsJoinExtension())) {
            adLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(adLayout, View.VISIBLE);
            inviteHelpLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(inviteHelpLayout, View.VISIBLE);
            inviteBuyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(inviteBuyLayout, View.GONE);
            fuzuLayout.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(fuzuLayout, View.INVISIBLE);
        } else if (!"1".equals(selectedBean.getIsShowFree()) && "1".equals(selectedBean.getIsJoinExtension())) {
            adLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(adLayout, View.VISIBLE);
            inviteHelpLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(inviteHelpLayout, View.GONE);
            inviteBuyLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(inviteBuyLayout, View.VISIBLE);
            fuzuLayout.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(fuzuLayout, View.INVISIBLE);
            if (!"10".equals("1189") && !"1218".equals("1189") && !"1183".equals("1189") && !"1414".equals("1189")) {
                adLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(adLayout, View.GONE);
            }
        } else if ("1".equals(selectedBean.getIsShowFree()) && "1".equals(selectedBean.getIsJoinExtension())) {
            adLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(adLayout, View.VISIBLE);
            inviteHelpLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(inviteHelpLayout, View.VISIBLE);
            inviteBuyLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(inviteBuyLayout, View.VISIBLE);
            fuzuLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(fuzuLayout, View.GONE);
            if (!"10".equals("1189") && !"1218".equals("1189") && !"1183".equals("1189") && !"1414".equals("1189")) {
                inviteBuyLayout.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(inviteBuyLayout, View.INVISIBLE);
            }
        }
        // Example: notBuyCount 5 and buyAllDiscount 0.9 show 5 unbought items, with 9.0 formatted
        // as the discount figure; a count of zero hides the row.
        notBuyCount = selectedBean.getNotBuyCount();
        if (!EmptyUtils.isEmpty2(notBuyCount) && notBuyCount > 0) {
            //设置buy not文字
            String discount = DateUtils.formatCount(selectedBean.getBuyAllDiscount() * 10.0);
            buyNotText.setText("共" + notBuyCount + "个课时还未购买，打包购买再" + discount + "折");
            buyNotLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(buyNotLayout, View.VISIBLE);
        } else {
            buyNotLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(buyNotLayout, View.GONE);
        }

        // For fromId 3 the text names the other module to add, and highBuy alone decides
        // visibility, overriding the count check above.
        if (fromId == 3) {
            if (module.equals("20")) {
                buyNotText.setText("同时购买高频易错");
            } else {
                buyNotText.setText("同时购买高频考点");
            }
            if (highBuy) {
                buyNotLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(buyNotLayout, View.VISIBLE);
            }else {
                buyNotLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(buyNotLayout, View.GONE);
            }
        }

        // memberSystemId and expirationDate are set before the coupon query below, which sends
        // them.
        memberSystemId = listBeans.get(position).getMemberSystemid();
        expirationDate = selectedBean.getExpirationDate();
        String memberName = selectedBean.getTitle();
        String endTime = selectedBean.getEndtime();

        // Bundle pricing uses notBuyPrice as the actual price and costPrice times notBuyCount as
        // the crossed-out price: costPrice 30 with 5 items shows 150. Otherwise the plan's own
        // price and costPrice are used.
        if (buyAll && !EmptyUtils.isEmpty2(notBuyCount)
                && notBuyCount > 0) {
            showActualPayment(selectedBean.getNotBuyPrice());
            showPayableText(Double.parseDouble(selectedBean.getCostPrice()) * notBuyCount);
        } else {
            showActualPayment(Double.parseDouble(selectedBean.getPrice()));
            showPayableText(Double.parseDouble(selectedBean.getCostPrice()));
        }

        // The remaining-items coupon endpoint is used only for bundle purchases with fromId 4.
        if (buyAll && fromId == 4) {
            requestBuyRestCoupons();
        } else {
            requestUseableCoupons();
        }

        // Reads selectServices, which handleResponse parses before it posts message 1.
        buyCourseTitle.setText("《" + selectServices.getCourseName() + "》" + memberName);
        serviceChooseTime.setText("有效期至: " + endTime);
    }
}
