/*
 * Shows the user's wallet: the balance from /userInfo/myBalance and a grid of recharge packages
 * from /order/rechargeNumList, with a button that sends the chosen package to SafePaymentActivity.
 * Both requests go through requestData with codes 1552 and 1568. handleJsonResponse parses each
 * reply into coins or the account, then posts a message with the same code so that
 * onMessageReceived updates the views. rechargeId and selectedView hold the current grid choice;
 * bindCoins sets them first and item taps change them after that. A scroll listener fades the
 * title bar in as the page moves, and a link in the explanation text opens an in-app Udesk chat.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import adapter.RechargeAdapter;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    /**
     * Read once in onCreate. The 1568 reply overwrites its balance, and error handling shows that
     * stored balance as a fallback.
     */
    private Account account;
    private TextView titleView;
    private TextView amountView;
    private TextView learnCoinView;
    private RecyclerView recyclerView;
    private RechargeAdapter adapter;
    /**
     * 学币充值列表
     */
    private List<RechargeCoin> coins;
    private TextView rechargeView;
    /**
     * Id of the chosen package, sent to SafePaymentActivity as rechargeid. It stays null until
     * bindCoins runs.
     */
    private String rechargeId;
    private ImageView backImage;
    private RelativeLayout titleLayout;//标题栏布局
    private TextView explainView;//说明
    private StatusBarHeightView statusBarView;
    /**
     * The grid cell now marked selected, kept so that a tap on another cell can clear it. It stays
     * null until the grid's first layout pass after bindCoins.
     */
    private View selectedView;
    private MyScrollView scrollView;
    /**
     * Tracks whether the header is in its scrolled style, so setScrolledDown runs only when that
     * state flips and not on every scroll event.
     */
    private boolean scrolledDown = false;
    private LinearLayout chooseCourseLayout;
    private LinearLayout detailedLayout;//消费明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.my_wallet_activity_layout);
        account = App.getAccount(this);
        // Views are looked up before refresh because both replies write into amountView and
        // learnCoinView.
        initViews();
        refresh();
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        // Both requests start without waiting on each other. Their replies can come back in either
        // order, since each one updates only its own views.
        initFields();
        loadRechargeList();
    }

    private void initViews() {
        detailedLayout = (LinearLayout) findViewById(R.id.detailed_ll);
        detailedLayout.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.title_tv);
        amountView = (TextView) findViewById(R.id.amount_of_money_tv);
        rechargeView = (TextView) findViewById(R.id.immediate_recharge_tv);
        rechargeView.setOnClickListener(clickListener);
        learnCoinView = (TextView) findViewById(R.id.my_wallet_tv_learn_coin);
        backImage = (ImageView) findViewById(R.id.gobcak_iv);
        chooseCourseLayout = (LinearLayout) findViewById(R.id.my_wallet_btn_choose_course);
        chooseCourseLayout.setOnClickListener(clickListener);
        //特定应用隐藏去选课
        if ("1189".contains("1218") || "1189".contains("1189")) {
            chooseCourseLayout.setVisibility(View.GONE);
        }
        titleLayout = (RelativeLayout) findViewById(R.id.my_wallet_title_ll);
        statusBarView = (StatusBarHeightView) findViewById(R.id.statu_background);
        recyclerView = (RecyclerView) findViewById(R.id.my_wallet_rv);
        scrollView = (MyScrollView) findViewById(R.id.my_wallet_msv);
        // Three recharge packages per row.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
        //设置背景色透明度
        titleLayout.getBackground().mutate().setAlpha(0);
        statusBarView.getBackground().mutate().setAlpha(0);
        int trgb = getResources().getColor(R.color.theme_bar_other_title_text);
        // Splits the title colour into its red, green and blue bytes so the scroll listener can
        // rebuild it with a changing alpha. For example, 0xFF336699 gives 0x33, 0x66 and 0x99.
        final int[] rgb = new int[3];
        rgb[0] = (trgb & 0x00FF0000) >> 16;
        rgb[1] = (trgb & 0x0000FF00) >> 8;
        rgb[2] = (trgb & 0x000000FF);
        scrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(int y) {
                // The fade runs over the title bar's height plus 60 pixels. Beyond that point the
                // bar is fully opaque.
                int endHeight = titleLayout.getHeight() + 60;
                // At 10 pixels or less from the top, the bar is clear and the title text and back
                // icon are white.
                if (y <= 10) {
                    titleLayout.getBackground().mutate().setAlpha(0);
                    statusBarView.getBackground().mutate().setAlpha(0);
                    titleView.setTextColor(getResources().getColor(R.color.gffffff));
                    backImage.setImageResource(R.mipmap.goback_white);
                    if (scrolledDown) setScrolledDown(false);
                } else if (y <= endHeight) {
                    // Alpha grows in a straight line. With a 140 px bar, endHeight is 200, so y =
                    // 100 gives f = 0.5 and alpha 127.
                    float f = (float) y / (float) endHeight;
                    int alpha = (int) (f * 255);
                    titleLayout.getBackground().mutate().setAlpha(alpha);
                    statusBarView.getBackground().mutate().setAlpha(alpha);
                    titleView.setTextColor(Color.argb(alpha, rgb[0], rgb[1], rgb[2]));
                    backImage.setImageResource(R.mipmap.toback);
                    if (!scrolledDown) setScrolledDown(true);
                } else {
                    titleLayout.getBackground().mutate().setAlpha(255);
                    statusBarView.getBackground().mutate().setAlpha(255);
                    // Past endHeight the plain title colour is used with its own alpha, and
                    // scrolledDown is left as it is.
                    titleView.setTextColor(trgb);
                    backImage.setImageResource(R.mipmap.toback);
                }
            }
        });
        explainView = (TextView) findViewById(R.id.explain_tv);
        try {
            String s = "1、充值后，如遇账号余额没有增加，请退出APP重新打开，如还有异常请联系客服解决。联系客服 ";
            String str1 = "联系客服 ";
            // 实例化SpannableString
            int i = s.indexOf(str1);
            SpannableString builder = new SpannableString(s);
            // 实例化对象（可以触发点击事件）
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (IpUtils.isNetworkAvailable(MyWalletActivity.this)) {
                        String sdk_token = App.getAccount(context).getUid();
                        //在线客服
                        Map<String, String> info = new HashMap<>(); // 设置登录用户信息
                        info.put("sdk_token", sdk_token);
                        info.put("nick_name", App.getAccount(context).getNickname());
                        info.put("cellphone", App.getAccount(context).getUsername());
                        info.put("description", "用户");
                        UdeskConfig.Builder config = new UdeskConfig.Builder();
                        config.setdefaultUserInfo(info);
                        UdeskSDKManager.getInstance().entryChat(context,
                                config.build(), sdk_token);
                    } else {
                        dismissProgress();
                        showToast2(R.string.network_error);
                    }
                }
            }, i, i + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置超链接的样式
            builder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {

                    ds.setColor(getResources().getColor(R.color.gffffff));
                    ds.setUnderlineText(false);
                }
            }, i, i + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置超链接文字颜色，需要单独使用ForegroundColorSpan进行设置
            builder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.theme_home_button_end)),
                    i, i + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The underline covers only the four characters, so the trailing space is not
            // underlined.
            builder.setSpan(new UnderlineSpan(), i, i + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            explainView.setText(builder);
            //开始响应点击事件
            explainView.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            // A failure while building the spans is only logged, and the rest of the screen
            // carries on without the styled text.
            e.printStackTrace();
        }
    }

    /**
     * Calls the base initStatusBar each time the header switches between its clear and opaque
     * styles, then stores the new state.
     */
    public void setScrolledDown(boolean scrolledDown) {
        super.initStatusBar();
        this.scrolledDown = scrolledDown;
    }

    /**
     * 设置列表充值组件
     */
    private void bindCoins() {
        // The first package is selected by default, so its id and price show before any tap. coins
        // must be non-empty here; the 1552 handler checks this before posting.
        rechargeId = coins.get(0).getId();
        adapter = new RechargeAdapter(coins);
        amountView.setText(String.format(getString(R.string.set_money),
                DateUtils.formatMoney(coins.get(0).getPrice())));
        recyclerView.setAdapter(adapter);
        // Item views exist only after layout. So the first cell is marked selected on the first
        // global layout pass, and the listener then removes itself so it runs once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getLayoutManager().findViewByPosition(0).setSelected(true);
                selectedView = recyclerView.getLayoutManager().findViewByPosition(0);
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        adapter.setListener(new RechargeAdapter.RechargeClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // Clearing the old selection first keeps at most one cell selected. Tapping the
                // cell that is already selected clears it here, so the isSelected check below sees
                // false and selects it again; the choice stays on.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                    // Only the branch that selects a cell updates rechargeId and the shown price.
                    rechargeId = coins.get(index).getId();
                    amountView.setText(String.format(getString(R.string.set_money),
                            DateUtils.formatMoney(coins.get(index).getPrice())));
                    selectedView = view;
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
    }


    /**
     * 加载学币充值列表
     */
    private void loadRechargeList() {
        // The package list depends only on the app channel, not on the user.
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channel);
        requestData(App.apiBaseUrl + "/order/rechargeNumList", params, 1552);
    }

    public void initFields() {
        HashMap<String, String> params = new HashMap<>();
        // The balance request is tied to the session held in account.
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        requestData(App.apiBaseUrl + "/userInfo/myBalance", params, 1568);
    }

    @Override
    protected void onRequestError(int what) {
        // If either request fails, the price shows the init_pay text and the balance falls back to
        // the last value stored in account.
        amountView.setText(getString(R.string.init_pay));
        learnCoinView.setText(DateUtils.formatMoney(Double.valueOf(account.getBalance())));
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int what) {
        super.handleJsonResponse(response, what);
        switch (what) {
            case 1552:
                // A missing or empty list leaves coins as it was, so the packages already on
                // screen stay.
                JSONArray array = response.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    // coins is replaced rather than appended to, so repeated refreshes do not
                    // duplicate packages.
                    coins = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        RechargeCoin coin = new Gson().fromJson(array.opt(i).toString(), RechargeCoin.class);
                        String titles = "0.01学币";
                        // Packages titled 0.01学币 are left out of the list.
                        if (!titles.equals(coin.getTitle())) {
                            coins.add(coin);
                        }
                    }
                }
                // Only a non-empty list is handed on, because bindCoins reads coins.get(0). The
                // views are then updated in onMessageReceived through the handler.
                if (coins != null && coins.size() > 0) {
                    handler.obtainMessage(1552).sendToTarget();
                }
                break;
            case 1568:
                // optDouble gives NaN when balance is absent. NaN >= 0 is false, so in that case,
                // and for a negative value, the stored balance is left unchanged.
                Double i = response.optDouble("balance");
                if (i >= 0) {
                    account.setBalance(i);
                    //发送信号
                    handler.obtainMessage(1568).sendToTarget();
                }
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1552:
                bindCoins();
                break;
            case 1568:
                learnCoinView.setText(DateUtils.formatMoney(Double.valueOf(account.getBalance())));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful return, such as from SafePaymentActivity after a recharge, reloads both
        // the balance and the packages.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.immediate_recharge_tv:
                    // If App.loggedFlag is false and packages are loaded, the selected package
                    // goes to SafePaymentActivity; with no packages, the tap retries loading
                    // instead. If the flag is set, a login prompt is shown.
                    if (!App.loggedFlag) {
                        if (coins != null && coins.size() > 0) {
                            startActivityForResult(new Intent(context,
                                    SafePaymentActivity.class)
                                    .putExtra("accountRecharge", true)
                                    .putExtra("rechargeid", rechargeId), 1);
                        } else {
                            refresh();
                        }
                    } else {
                        TryLoginDialog.show(context);
                    }
                    break;
                case R.id.detailed_ll:
                    startActivity(new Intent(context, ConsumptionDetailsActivity.class));
                    break;
                case R.id.my_wallet_btn_choose_course:
                    if (IpUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(MyWalletActivity.this, MainActivity.class);
                        intent.putExtra("showtag", 3);
                        startActivity(intent);
                    } else {
                        showNetworkErrorToast();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
