/*
 * Shows one purchasable course item. It fetches the item's details and the linked official-account
 * info, then fills in the price, sales, flash-sale and headmaster sections. Taps on the buy,
 * free-trial, earn and headmaster areas lead to the order, chat, invitation or QR dialogs. Both
 * requests start in loadIntentData on create and on every restart, and again on pull-to-refresh;
 * their JSON arrives in handleJsonResponse keyed by request code 2056 or 337009. The details are
 * parsed into commodityDetails, and a 2056 message makes onMessageReceived call updateView2.
 * During a sale a one-second Runnable on the shared handler counts down the days, hours, minutes
 * and seconds fields, and getSeckillText recomputes the phase, label, goodsPrice and useFlag
 * whenever a countdown ends.
 */
package com.prisavan.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.activity.UdeskWebViewUrlAcivity;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.SelectServices;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import app.advert.CustomDialog;

/** 商品详情页
 */
public class CommodityDetailsActivity extends BaseActivity {

    /**
     * Pull-to-refresh calls refreshData; the response and both error callbacks turn its spinner
     * off again.
     */
    private SwipeRefreshLayout refreshLayout;

    private TextView titleView,moneyView, freeView,commodityTitleView,commodityTipView,peopleView;
    private TextView seckillNumberView,seckillTipView,dayView,hoursView, minutesView,secondsView,seckillPriceView;
    private TextView headmasterContentView,buyButton;
    private CircleNetworkImage seckillImage,coverImage;

    private LinearLayout seckillLayout,headmasterLayout;

    /**
     * Last parsed details; null until the first 2056 response, and the click listener ignores
     * every tap while it is null.
     */
    private CommodityDetails commodityDetails;
    /**
     * Read from the launching Intent extras "id" and "couponId"; an empty commodityId stops
     * requestDetails before any call, and couponId is only forwarded to the order screen.
     */
    private String commodityId,couponId;
    /**
     * price is the activity price and goodsPrice the regular price, both unset until the first
     * details; getSeckillText replaces goodsPrice with price while a sale runs, so the order
     * screen receives the price in force. cumulativePrice is the commission sent to the invitation
     * screen.
     */
    private Double price,goodsPrice,cumulativePrice = 0.0;

    /**
     * Remaining countdown split into units; startCountdown sets them, tickCountdown decrements
     * them each second, and countdownTask reads them.
     */
    private long days,hours,minutes,seconds;

    /**
     * Result of request 337009; it may still be null when a dialog opens or onResume runs, and the
     * code then keeps default texts.
     */
    private AppGZHInfo gzhInfo;

    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 0x666;
    /**
     * Bitmap captured on the QR long-press; it is saved only after the permission result arrives,
     * so it must live until then.
     */
    private Bitmap qrBitmap;

    private Double preheatHour = -1.0;//预热时间(小时) 默认-1 无预热时间
    /**
     * Forwarded to the order screen; getSeckillText sets it to 1 only while the sale is running.
     */
    private int useFlag = 0;// 0原价，1限时抢购

    /**
     * initViews must run before loadIntentData, because the responses write into the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commodity_details);
        initViews();
        loadIntentData();
    }

    /**
     * Re-reads the extras and issues both requests; the details request shows a progress
     * indicator, the official-account request never does.
     */
    private void loadIntentData() {

        initFields();

        // 获取传递过来的参数
        if (getIntent() != null) {
            couponId = getIntent().getStringExtra("couponId");
            commodityId = getIntent().getStringExtra("id");
            requestDetails(true);
        }
    }

    /**
     * Fetches fresh data on every return to this screen, so purchase state, prices and the
     * countdown reflect anything changed elsewhere, for example after an order.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadIntentData();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(this::refreshData);

        titleView = findViewById(R.id.id_title);
        moneyView = findViewById(R.id.money_tv);
        freeView = findViewById(R.id.free_tv);
        commodityTitleView = findViewById(R.id.commodity_title);
        commodityTipView = findViewById(R.id.commodity_tip);
        peopleView = findViewById(R.id.commodity_people);
        seckillNumberView = findViewById(R.id.seckill_number_tv);
        seckillLayout = findViewById(R.id.seckill_ll);
        seckillImage = findViewById(R.id.seckill_cni);
        seckillTipView = findViewById(R.id.seckill_tip_tv);
        dayView = findViewById(R.id.seckill_day_tv);
        hoursView = findViewById(R.id.seckill_hours_tv);
        minutesView = findViewById(R.id.seckill_min_tv);
        secondsView = findViewById(R.id.seckill_sec_tv);
        seckillPriceView = findViewById(R.id.seckill_price_tv);
        headmasterLayout = findViewById(R.id.headmaster_ll);
        headmasterContentView = findViewById(R.id.headmaster_content_tv);
        coverImage = findViewById(R.id.cover_cni);
        buyButton = findViewById(R.id.btn_go);

        buyButton.setOnClickListener(clickListener);
        freeView.setOnClickListener(clickListener);
        moneyView.setOnClickListener(clickListener);
        headmasterLayout.setOnClickListener(clickListener);
    }

    /**
     * Same two requests as on start, but without the progress indicator, since the swipe spinner
     * is already showing.
     */
    private void refreshData(){
        initFields();
        requestDetails(false);
    }

    /**
     * Posts id, account uid, session id and channel to the details endpoint under request code
     * 2056, whose reply goes to handleJsonResponse. When commodityId is empty it only logs and
     * returns.
     */
    private void requestDetails(boolean progress) {
        if (TextUtils.isEmpty(commodityId)) {
            LogUtil.error(className,"------getDetailsData() commodityId is null------");
            return;
        }
        HashMap<String, String> params = new HashMap<>(16);
        params.put("id", commodityId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        requestData(App.apiBaseUrl + "/fanli/getCommodityDetail", params, 2056, progress, true);
    }

    /**
     * 获取公众号信息。
     */
    public void initFields() {
        // Sent under code 337009; the category id is read from App.getInstance().courseList, which
        // must already be set when this screen opens.
        HashMap<String, String> paramsValue = new HashMap<>();
        paramsValue.put("uid", App.getAccount(context).getUid());
        paramsValue.put("sessionid", App.getAccount(context).getSessionid());
        paramsValue.put("market", App.channel);
        paramsValue.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        requestData(App.apiBaseUrl + "/userInfo/getAppGZHInfo", paramsValue, 337009, false, false);
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int method) {
        // Any handled response ends the swipe spinner, whichever of the two requests it belongs
        // to.
        refreshLayout.setRefreshing(false);
        switch (method) {
            case 2056:
                // Drops any pending countdown tick before the new details are applied, so a
                // refresh or restart never leaves two countdown chains running.
                handler.removeCallbacks(countdownTask);

                commodityDetails = new Gson().fromJson(response.optString("commodityDetail"), CommodityDetails.class);
                // The redraw is deferred through the handler as message 2056 and handled in
                // onMessageReceived.
                handler.obtainMessage(2056).sendToTarget();
                break;
            case 337009://获取公众号信息
                // The whole response object maps to AppGZHInfo, unlike the details, which sit
                // under the commodityDetail key.
                gzhInfo = new Gson().fromJson(response.toString(), AppGZHInfo.class);
                break;
            default:
                super.handleJsonResponse(response, method);
                break;
        }
    }

    @Override
    protected void onErrorCode(int errorCode) {
        super.onErrorCode(errorCode);
        // Error paths also stop the spinner, so a failed pull-to-refresh does not keep spinning.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what){
            case 2056:
                // Uses the field that handleJsonResponse set just before posting this message.
                updateView2(commodityDetails);
                break;
            default:
                super.onMessageReceived(msg);
                break;
        }
    }

    /**
     * Redraws every section from one details object. Order matters: price and goodsPrice are set
     * first and feed the commission, the price row and the buy label, and getSeckillText may
     * override goodsPrice afterwards.
     */
    @SuppressLint("SetTextI18n")
    private void updateView2(CommodityDetails commodityDetails) {
        if (commodityDetails == null) {
            LogUtil.error(className,"------updateView(CommodityDetails commodityDetails) commodityDetails is null------");
            return;
        }

        // Empty price strings count as 0; a non-numeric string throws from Double.valueOf.
        price = TextUtils.isEmpty(commodityDetails.getPrice()) ? 0 : Double.valueOf(commodityDetails.getPrice());
        goodsPrice = TextUtils.isEmpty(commodityDetails.getGoodsPrice()) ? 0 : Double.valueOf(commodityDetails.getGoodsPrice());
        Double costPrice = TextUtils.isEmpty(commodityDetails.getCostPrice()) ? 0 : Double.valueOf(commodityDetails.getCostPrice());

        titleView.setText(commodityDetails.getTitle());
        coverImage.setImageUrl(commodityDetails.getCoverUrl(),App.imageLoader);

        // The commission uses the regular price while an activity is in state "2", else the
        // activity price; for example, 100 with proportion 0.1 gives 10. If the proportion is
        // empty, cumulativePrice keeps its previous value, 0.0 at first.
        if("1".equals(commodityDetails.getIsJoinExtension())){
            moneyView.setVisibility(View.VISIBLE);
            if(!"10".equals("1189") && !"1218".equals("1189")
                    && !"1183".equals("1189") && !"1414".equals("1189")){
                moneyView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(commodityDetails.getCommissionProportion())) {
                if (commodityDetails.getIsActivity() == 1 && "2".equals(commodityDetails.getState())) {
                    cumulativePrice = goodsPrice * Double.valueOf(commodityDetails.getCommissionProportion());
                } else {
                    cumulativePrice = price * Double.valueOf(commodityDetails.getCommissionProportion());
                }
            }
            moneyView.setText("赚￥" + DateUtils.formatMoney(cumulativePrice));
        }else{
            moneyView.setVisibility(View.GONE);
        }

        if("1".equals(commodityDetails.getIsShowFree())){
            freeView.setVisibility(View.VISIBLE);
        }else {
            freeView.setVisibility(View.GONE);
        }

        commodityTitleView.setText(commodityDetails.getLongTitle());
        commodityTipView.setText(commodityDetails.getDescription());
        // Counts of 10000 and up are shown in units of 10000 with a W suffix. An exact multiple
        // such as 30000 passes 3.0 to formatCount; any other count gets 0.1 added first, so 12345
        // passes 1.3345. Smaller counts show as received, an empty value shows 0, and a
        // non-numeric one throws from parseInt.
        if(!TextUtils.isEmpty(commodityDetails.getSalesVolume())){
            int salesVolume = Integer.parseInt(commodityDetails.getSalesVolume());
            if(salesVolume >= 10000){
                if(salesVolume % 10000 == 0){
                    peopleView.setText(DateUtils.formatCount(salesVolume / 10000.0) + "W人开通");
                }else {
                    peopleView.setText(DateUtils.formatCount(salesVolume / 10000.0 + 0.1) + "W人开通");
                }
            }else {
                peopleView.setText(commodityDetails.getSalesVolume() + "人开通");
            }
        }else {
            peopleView.setText("0人开通");
        }

        String buyText;
        // The sale branch applies only when isActivity is 1 and the state is non-empty and not
        // "3"; otherwise the sale row and its divider are hidden and the button offers the regular
        // price.
        if(commodityDetails.getIsActivity() == 1){
            setButtonStyle(true);
            if(!TextUtils.isEmpty(commodityDetails.getState()) && !"3".equals(commodityDetails.getState())){
                TextView tagTitle = findViewById(R.id.seckill_txt_tv);
                // With no icon URL a text tag is shown: the activityTag, or else a label chosen by
                // type ("1" gives the time-limited discount text, any other value the flash-sale
                // text). With an icon, the text tag is hidden and the icon loads instead.
                if(TextUtils.isEmpty(commodityDetails.getActivityIcon())){
                    tagTitle.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(commodityDetails.getActivityTag())){
                        if("1".equals(commodityDetails.getType())){
                            tagTitle.setText(("限时折扣"));
                        }else {
                            tagTitle.setText(("秒杀"));
                        }
                    }else {
                        tagTitle.setText(commodityDetails.getActivityTag());
                    }
                }else {
                    tagTitle.setVisibility(View.GONE);
                    seckillImage.setImageUrl(commodityDetails.getActivityIcon(),App.imageLoader);
                }
                //限量且剩余数量大于0时显示剩余数量
                if("1".equals(commodityDetails.getIsLimited()) && commodityDetails.getRest() > 0){
                    // Remaining stock shows only for limited items with rest above zero; otherwise
                    // the text is cleared so an earlier value does not linger.
                    seckillNumberView.setText(String.format(getString(R.string.seckill_number),commodityDetails.getRest()));
                }else {
                    seckillNumberView.setText("");
                }
                //显示原价折扣价
                String startText = "￥" + DateUtils.formatMoney(costPrice) + "    ￥" + DateUtils.formatMoney(price);
                // indexOf points just past the last ￥, at the first digit of the activity price,
                // which is enlarged 1.6 times and bolded. The strike ends at indexOf - 5, which
                // skips that ￥ and the four spaces. For example, with texts "99.00" and "49.00"
                // the string is "￥99.00    ￥49.00", indexOf is 11, and the strike covers 0 to 6.
                int indexOf= startText.lastIndexOf("￥") + 1;
                SpannableString sp = new SpannableString(startText);//需要将string转化为span类型
                sp.setSpan(new RelativeSizeSpan(1.6f),indexOf,startText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小
                sp.setSpan(new StyleSpan(Typeface.BOLD), indexOf, startText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                sp.setSpan(new StrikethroughSpan(),0,indexOf - 5,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//删除线
                seckillPriceView.setText(sp);

                // This assumes getPreheatHour holds a numeric string. An empty value keeps the
                // default of -1; a non-numeric value throws here.
                preheatHour = TextUtils.isEmpty(commodityDetails.getPreheatHour()) ? -1.0 : Double.valueOf(commodityDetails.getPreheatHour());

                // getSeckillText picks the sale phase, starts any countdown, and may replace
                // goodsPrice and useFlag.
                buyText = getSeckillText(commodityDetails);
            }else {
                seckillLayout.setVisibility(View.GONE);
                findViewById(R.id.seckill_line).setVisibility(View.GONE);

                buyText = "原价订购  ￥" + DateUtils.formatMoney(goodsPrice);
            }
        }else {
            setButtonStyle(false);
            seckillLayout.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);

            // A non-positive regular price is shown as 0.
            buyText = "立即购买  ￥" + (goodsPrice <= 0 ? "0" : DateUtils.formatMoney(goodsPrice));
        }
        // A purchased item shows the study label, replacing every price label set above; the click
        // listener checks the same flag.
        if ("1".equals(commodityDetails.getIsBuy())) {
            buyText = "立即学习";
        }
        buyButton.setText(buyText);

        // Only "1" and "0" change the headmaster row; any other value leaves its current
        // visibility.
        if("1".equals(commodityDetails.getIsShowBanzhuren())){
            headmasterLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.headmaster_line).setVisibility(View.VISIBLE);

            headmasterContentView.setText(commodityDetails.getBanzhurenLabelTitle());
        }else if("0".equals(commodityDetails.getIsShowBanzhuren())){
            headmasterLayout.setVisibility(View.GONE);
            findViewById(R.id.headmaster_line).setVisibility(View.GONE);
        }

        // The course detail string reaches the fragment as the argument named commodityDetails.
        CourseIntroductionFragment fragment = new CourseIntroductionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("commodityDetails", commodityDetails.getCourseDetail());
        fragment.setArguments(bundle);

        // A new fragment replaces the previous one on every details response, including refreshes and restarts.
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.commodity_details_fl, fragment).commitAllowingStateLoss();
    }

    /**
     * true selects the activity background, false the regular one.
     */
    private void setButtonStyle(boolean moment) {
        if (moment) {
            buyButton.setBackgroundResource(R.drawable.shape_commodity_details_btn_activity);
        } else {
            buyButton.setBackgroundResource(R.drawable.shape_commodity_details_btn);
        }
    }

    /**
     * Decides the sale phase from starttime and endtime and returns the buy label. It first resets
     * to the regular-price label, useFlag 0 and a hidden row. An empty start shows an error toast.
     * Before the start it counts down to the start. Between start and end it shows the row,
     * switches the label, uses the activity price with useFlag 1, and counts down to the end.
     */
    private String getSeckillText(CommodityDetails commodityDetails) {
        String text;
        long intervalTime = 0;

        String beginText = commodityDetails.getStarttime();
        String stopText = commodityDetails.getEndtime();

        // goodsPrice is recomputed here, so a phase change at the end of a countdown starts again
        // from the regular price, not from an earlier activity price.
        goodsPrice = TextUtils.isEmpty(commodityDetails.getGoodsPrice()) ? 0 : Double.valueOf(commodityDetails.getGoodsPrice());
        useFlag = 0;
        text = "原价订购  ￥" + DateUtils.formatMoney(goodsPrice);

        seckillLayout.setVisibility(View.GONE);
        findViewById(R.id.seckill_line).setVisibility(View.GONE);
        // 判断活动开始时间
        if(TextUtils.isEmpty(beginText)) {
            CustomToast toast = CustomToast.makeText(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            LogUtil.error(className,"---------starttime is null （活动开始时间为空）.---------");
        }else if (DateUtils.getCurrentTime().compareTo(beginText) < 0) {
            // Times are compared as strings, so this ordering holds only when getCurrentTime and
            // the server values share one fixed-width format. The row stays hidden here;
            // countdownTask may reveal it during the preheat window.
            seckillTipView.setText("距活动开始时间:");
            intervalTime = DateUtils.getTimeDifference(DateUtils.getCurrentTime(), beginText);
        }else {
            // Past the end time neither branch runs, so intervalTime stays 0 and the row stays
            // hidden.
            if (DateUtils.getCurrentTime().compareTo(stopText) < 0) {
                seckillLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
                text = "立即抢购";
                seckillTipView.setText("活动倒计时:");
                intervalTime = DateUtils.getTimeDifference(DateUtils.getCurrentTime(), stopText);
                goodsPrice = price;
                useFlag = 1;
            }
        }
        // intervalTime is 0 when the start time is empty, the sale is over, or the computed
        // difference itself is 0.
        if(intervalTime == 0){
            seckillLayout.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);
        }else {
            startCountdown(intervalTime);
        }
        return text;
    }

    /**
     * Splits a millisecond span into whole days, hours, minutes and seconds, shows them, and
     * schedules the first tick one second later. For example, 90061000 ms gives days 1, hours
     * (90061 - 86400) / 3600 = 1, minutes 61 / 60 = 1 and seconds 1; sub-second remainders are
     * dropped.
     */
    private void startCountdown(long time) {
        // 获取时差，毫秒级
        days = time / (1000 * 60 * 60 * 24);
        hours = (time / 1000 - days * 24 * 60 * 60) / (60 * 60);
        minutes = (time / 1000 - days * 24 * 60 * 60 - hours * 60 * 60) / 60;
        seconds = time / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60;

        updateCountdownViews(days, hours, minutes, seconds);
        handler.postDelayed(countdownTask, 1000);
    }

    private void updateCountdownViews(long days, long hours, long minutes, long seconds) {
        this.dayView.setText(twoDigits(days));
        this.hoursView.setText(twoDigits(hours));
        this.minutesView.setText(twoDigits(minutes));
        this.secondsView.setText(twoDigits(seconds));
    }

    /**
     * Pads values below 10 with a leading zero, so 5 becomes "05" while 123 stays "123".
     */
    private String twoDigits(long number) {
        String s;
        if (number >= 10) {
            s = number + "";
        } else {
            s = "0" + number;
        }
        return s;
    }

    /**
     * One tick per second on the shared handler: decrement, redraw, maybe reveal the row, then
     * either reschedule itself or, at zero, recompute the phase. handleJsonResponse removes it
     * before new details, so only one chain runs.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {

            tickCountdown();

            updateCountdownViews(days, hours, minutes, seconds);

            // Preheat reveal: when preheatHour is positive and the row is still hidden, the row
            // appears once the hours field drops below it. For example, with preheatHour 2, a
            // countdown at 01:59:59 reveals it.
            if (preheatHour > 0 && seckillLayout.getVisibility() == View.GONE && hours < preheatHour){
                seckillLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
            }

            // At zero the chain stops. Unless the item was bought, getSeckillText re-evaluates, so
            // the end of a pre-start countdown starts the in-sale countdown to the end time, and
            // the end of a sale restores the regular label.
            if (seconds == 0 && minutes == 0 && hours == 0 && days == 0) {

                if (!"1".equals(commodityDetails.getIsBuy())) {
                    buyButton.setText(getSeckillText(commodityDetails));
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Borrows from the next larger unit when one goes below zero, so 1d 0h 0m 0s becomes 0d 23h
     * 59m 59s; ticking past 0d 0h 0m 0s clamps all four to 0.
     */
    private void tickCountdown() {
        seconds -= 1;
        if (seconds < 0) {
            seconds = 59;
            minutes -= 1;
            if (minutes < 0) {
                minutes = 59;
                hours -= 1;
                if (hours < 0) {
                    hours = 23;
                    days -= 1;
                    if (days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Every tap is ignored until details have loaded, since each branch reads
            // commodityDetails.
            if(commodityDetails == null){
                LogUtil.error(className,"---------commodityDetails is null------");
                return;
            }
            switch (v.getId()){
                case R.id.btn_go:
                        // Bought items open the main screen with showtag 1. Otherwise order and
                        // service data are copied from the details and sent to the confirmation
                        // screen with useFlag, fromid 5 and the coupon id; the price sent is
                        // goodsPrice, which holds the activity price while a sale runs.
                        if ("1".equals(commodityDetails.getIsBuy())) {// 是否已购买该课程
                                //立即学习
                                CommodityDetailsActivity.this.startActivity(new Intent(context, MainActivity.class)
                                        .putExtra("showtag",1));
                        } else {
                                CommodityData commodityData = new CommodityData();
                                commodityData.setCourseid(commodityDetails.getCourseId());
                                commodityData.setPrice(DateUtils.formatMoney(goodsPrice));
                                commodityData.setCoursename(commodityDetails.getLongTitle());
                                commodityData.setId(commodityDetails.getId());
                                commodityData.setValidity(commodityDetails.getExpirationDate());
                                commodityData.setTitle(commodityDetails.getTitle());
                                commodityData.setCover(commodityDetails.getCoverUrl());
                                commodityData.setCostprice(commodityDetails.getCostPrice());

                                SelectServices.ListBean services = new SelectServices.ListBean();
                                services.setMemberSystemid(commodityDetails.getId());
                                services.setCommissionProportion(commodityDetails.getCommissionProportion());
                                services.setPrice(commodityDetails.getPrice());
                                services.setCostPrice(commodityDetails.getCostPrice());
                                services.setIsShowFree(commodityDetails.getIsShowFree());
                                services.setIsJoinExtension(commodityDetails.getIsJoinExtension());
                                services.setZfActivityId(commodityDetails.getZfActivityId());
                                services.setuDesk(commodityDetails.getuDesk());
                                CommodityDetailsActivity.this.startActivity(new Intent(context, ConfirmationOrdersActivity.class)
                                        .putExtra("useFlag",useFlag)
                                        .putExtra("fromid", 5)
                                        .putExtra("commodityData",commodityData)
                                        .putExtra("couponId",couponId)
                                        .putExtra("services",services));
                        }

                    break;
                case R.id.free_tv:
                    // With no chat URL the official-account dialog opens instead; otherwise the
                    // URL loads in the chat web view as its welcome page.
                    if (EmptyUtils.isEmpty2(commodityDetails.getuDesk()) || "".equals(commodityDetails.getuDesk())) {
                        showAttentionDialog(1);
                    } else {
                        Intent intent = new Intent(context, UdeskWebViewUrlAcivity.class);
                        intent.putExtra("welcome_url", commodityDetails.getuDesk());
                        context.startActivity(intent);
                    }
                    break;
                case R.id.money_tv:
                        // When App.loggedFlag is false the invitation screen opens with the item
                        // id, the computed commission and the proportion; otherwise the try-login
                        // dialog shows.
                        if(!App.loggedFlag){
                            CommodityDetailsActivity.this.startActivity(new Intent(context, InvitationFriend.class)
                                    .putExtra("commdityid",commodityDetails.getId())
                                    .putExtra("cumulativePrice",cumulativePrice)
                                    .putExtra("zekou",commodityDetails.getCommissionProportion()));
                        }else {
                            TryLoginDialog.show(context);
                        }
                    break;
                case R.id.headmaster_ll:
                    showAttentionDialog(0);
                    break;
            }
        }
    };

    // 展示弹框
    private void showAttentionDialog(final int flag) {
        // Flag 1 builds the official-account dialog and flag 0 the headmaster QR dialog; any other
        // flag shows nothing. Each dialog's buttons are wired to the small handlers below.
        CustomDialog dialog;
        TextView id_title;
        NetworkImageView qr_code_niv;// 展示二维码

        switch (flag) {
            case 1:
                View wx = View.inflate(context, R.layout.dialog_wx_attention_new, null);
                dialog = new CustomDialog(context, 0, 0, wx, R.style.MyDialogStyle);
                dialog.show();
                final ImageView no_display_img = dialog.findViewById(R.id.no_display_img);
                qr_code_niv = dialog.findViewById(R.id.qr_code_niv);
                id_title = dialog.findViewById(R.id.id_title);

                // If gzhInfo has not arrived yet, the QR image and title keep their layout
                // defaults; an empty or missing name falls back to the built-in title.
                if (!EmptyUtils.isEmpty2(gzhInfo)) {
                    if (!"".equals(gzhInfo.getQrCode()) && !EmptyUtils.isEmpty2(gzhInfo.getQrCode())) {
                        qr_code_niv.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
                    }
                    // 展示公众号名称
                    String titleName = "";
                    if ("".equals(gzhInfo.getGzhName()) || EmptyUtils.isEmpty2(gzhInfo.getGzhName())) {
                        titleName = "学海书院";
                    } else {
                        titleName = gzhInfo.getGzhName();
                    }
                    id_title.setText(titleName);
                }
                // 不再提示
                dialog.findViewById(R.id.no_display).setOnClickListener(v -> toggleSelected(no_display_img, v));
                // 打开微信
                dialog.findViewById(R.id.btn_go).setOnClickListener(v -> onHomeConfirm(dialog, v));
                // 关闭弹框
                dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissDialog(dialog, v));
                break;
            case 0:
                View banzhuren = View.inflate(context, R.layout.dialog_take_attention, null);
                dialog = new CustomDialog(context, 0, 0, banzhuren, R.style.MyDialogStyle);
                dialog.show();
                /*关注二维码的窗口*/
                TextView dialog_title_tv = dialog.findViewById(R.id.dialog_title_tv);
                TextView headmaster_name_tv = dialog.findViewById(R.id.headmaster_name_tv);
                qr_code_niv = dialog.findViewById(R.id.qr_code_niv);
                TextView btn_go_tv = dialog.findViewById(R.id.btn_go_tv);
                TextView bottom_tip_tv = dialog.findViewById(R.id.bottom_tip_tv);

                dialog_title_tv.setText(commodityDetails.getBanzhurenDescribe());
                headmaster_name_tv.setVisibility(View.VISIBLE);
                headmaster_name_tv.setText(commodityDetails.getBanzhurenQrcodeTitle());
                // Copies the existing QR layout params and changes only the top and bottom
                // margins, to the 12 and 18 dip resources.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(qr_code_niv.getLayoutParams());
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_12_dip),
                        0, getResources().getDimensionPixelSize(R.dimen.dimen_18_dip));
                qr_code_niv.setLayoutParams(params);
                qr_code_niv.setImageUrl(commodityDetails.getBanzhurenQrcodeUrl(),App.imageLoader);
                // 长按保存二维码
                final NetworkImageView qrView = qr_code_niv;
                // A long-press captures the displayed bitmap first, then asks for both storage
                // permissions; the save itself happens in onRequestPermissionsResult.
                qr_code_niv.setOnLongClickListener(v -> {
                    qrBitmap = ((BitmapDrawable) qrView.getDrawable()).getBitmap();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                    return true;
                });
                btn_go_tv.setText("复制微信号并打开微信");
                // 打开微信
                dialog.findViewById(R.id.btn_go_ll).setOnClickListener(v -> onHeadmasterConfirm(dialog, v));
                bottom_tip_tv.setText("操作提示：点击按钮直接进入微信添加\n好友页面，直接粘贴即可");
                // 关闭弹框
                dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> closeDialog(dialog, v));
                break;
        }
    }

    //复制微信号并打开微信
    final void onHeadmasterConfirm(CustomDialog dialog, View v) {
        // Dismisses before copying the headmaster's WeChat id and switching apps.
        dialog.dismiss();
        HeadmasterActivity.copyWxAndOpen(context, commodityDetails.getBanzhurenwx());
    }

    static final void closeDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    //点击不再提示图标
    static final void toggleSelected(ImageView no_display_img, View v) {
        // Only flips the icon's selected state; nothing in this class reads it.
        if (no_display_img.isSelected()) {
            no_display_img.setSelected(false);
        } else {
            no_display_img.setSelected(true);
        }
    }

    final void onHomeConfirm(CustomDialog dialog, View v) {
        // Closes this dialog, then shows the copy dialog. Its button copies zfActivityId and opens
        // WeChat when that id is not the empty string; otherwise it opens the account directly.
        dialog.dismiss();
        HomeFragment.showWxCopyDialog(this.context, new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int button, View v) {
                if(!"".equals(commodityDetails.getZfActivityId())){
                    HomeFragment.copyGzhAndOpenWeChat(CommodityDetailsActivity.this.context,commodityDetails.getZfActivityId());
                }else {
                    HomeFragment.openWeChatGzh(CommodityDetailsActivity.this.context);
                }
            }
        });
    }

    // 关闭弹框
    static final void dismissDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 保存二维码到相册。
     */
    private void saveQrCode(Bitmap bitmap) {
        // Creates the DCIM folder if missing and writes a fixed file name, so each save replaces
        // the previous QR image. On an IOException a failure toast shows and no media scan is
        // sent; on success the scan broadcast makes the file appear in the gallery.
        File galleryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile();
        if (!galleryPath.exists()) {
            galleryPath.mkdir();
        }
        File picFile = new File(galleryPath, "ytk_QR_code.jpg");
        try {
            FileOutputStream stream = new FileOutputStream(picFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            CustomToast toast = CustomToast.makeText(this, "保存失败~", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            LogUtil.error(className,"保存二维码到手机失败！" + e.getMessage());
            e.printStackTrace();
            return;
        }
        CustomToast toast = CustomToast.makeText(this, "保存成功~", Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile.getAbsolutePath())));
    }

    // 展示权限提示。
    private void showPermissionSettingsDialog() {
        // The settings button opens this app's details page in system settings; cancel only
        // dismisses progress.
        showTwoButtonDialog("温馨提示", "获取读写权限失败,\n请前往设置！", "去设置", (which, v) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }, "取 消", (which, v) -> dismissProgress());
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    // 根据公众号绑定状态弹出提示框
    @Override
    public void onResume() {
        // AppConfig.lastStatus 1 or 0 shows the authorized dialog with true or false and then
        // resets to -1, so it appears once per status change. The account name comes from gzhInfo
        // when present, else it stays empty.
        super.onResume();
        String titleName ="";
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                titleName = gzhInfo.getGzhName();
            } else {
                titleName = "";
            }
        }
        if (AppConfig.lastStatus == 1) {
            HomeFragment.showGzhAuthorizedDialog(this.context, titleName,true);
            AppConfig.lastStatus = -1;
        } else if (AppConfig.lastStatus == 0) {
            HomeFragment.showGzhAuthorizedDialog(this.context, titleName,false);
            AppConfig.lastStatus = -1;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's storage request is handled here; grantResults[1] is the result for
        // READ_EXTERNAL_STORAGE, the second permission asked for, and 0 equals PERMISSION_GRANTED.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[1] == 0) {
                saveQrCode(qrBitmap);
            } else {
                showPermissionSettingsDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
