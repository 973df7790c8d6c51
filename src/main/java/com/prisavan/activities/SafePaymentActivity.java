/*
 * Runs the pay screen for an existing order or for an account top-up, paid by Alipay, WeChat Pay
 * or coin balance. onCreate reads the intent extras, builds the views and starts the server
 * requests; each request carries a numeric code. Replies come back through handleResponse or
 * handleJsonResponse, which post handler messages to onMessageReceived for view updates. The
 * shared fields payType, price, totalPrice, payPrice, balanceEnough and the coupon selection
 * decide what is shown and what is charged. A payment runs checkOrder, then createPayOrder, then
 * the Alipay SDK or the WeChat prepay request, and the outcome arrives as handler message 0 or
 * through onNewIntent.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.CouponAdapter;
import app.advert.CouponDialog;
import app.advert.CustomDialog;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.Order;
import com.prisavan.bean.PayParameters;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.utils.AlipayConfig;
import com.prisavan.utils.AlipayResult;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.CipherUtils;
import com.prisavan.utils.DateUtil;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全支付界面
 */
public class SafePaymentActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
	private TextView learnCoinView, payPriceView,  coinHintView, orderPriceView, orderNumberView;
	private CheckBox balanceCheckBox, wxCheckBox, alipayCheckBox, currentCheckBox;
	private RelativeLayout balanceContainer,tokutenLayout;
	private LinearLayout surePayLayout,noTokutensLayout,haveTokutensLayout;
	/**
	 * Handler message code that onMessageReceived sends to checkAgreement.
	 */
	private final int agreementWhat = 333;
	private Account account;
	private boolean isAccountRecharge;
	private String rechargeId;
	/**
	 * price is the base amount: realprice from the order detail, totalprice when coupons are
	 * shown, or the matched recharge item's price. totalPrice is the figure coupons are applied
	 * to, and payPrice is the amount actually charged after a coupon.
	 */
	private Double price = 0d, totalPrice = 0d, payPrice = 0d;//应付金额
	/**
	 * 0 = Alipay, 1 = WeChat Pay, 2 = coin balance; set in initViews and onClick and read by every
	 * request that picks a gateway.
	 */
	private int payType;
	private String orderId;
	private String orderGuid;//订单编号
	/**
	 * Holds whether payPrice is no more than the account balance; the balance dialog and the
	 * button label read it.
	 */
	private boolean balanceEnough = false;
	/**
	 * loadRechargeInfo appends the WeChat type to this value, giving the "alipayType|weixinType"
	 * string the server expects.
	 */
	private String rechargeInfoType = "android_ytk_alipay|";//支付参数类型
	private String wxPrepayUrl;//微信预下单接口地址
	private PayReq payReq;
	private IWXAPI wxApi;

	private String courseId, courseType;
	private String alipayGateway, wxGateway = "";
	private boolean needSuccessReturn = false;
	private String memberSystemId;
	private String couponId;
	private boolean showOffers = false;//展示优惠卷

	private TextView titleView, discountView;
	private List<UseableCoupon> coupons;
	/**
	 * selectedCouponIndex is the committed coupon and tempCouponIndex is the pending choice inside
	 * the coupon dialog; -1 means no coupon.
	 */
	private int selectedCouponIndex = -1, tempCouponIndex = -1;
	private UseableCoupon selectedCoupon, couponFromIntent;
	/**
	 * pageIndex and totalPages drive coupon paging. cModule picks the coupon endpoint: 0 for
	 * loadUseableCoupons, 1 for loadBuyRestCoupons.
	 */
	private int pageIndex = 1, pageSize = 8, totalPages, cModule = 0;
	private Order order;
	private XListView couponListView;
	private CouponAdapter couponAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.safe_payment_activity);
		account = App.getAccount(this);
		isAccountRecharge = getIntent().getBooleanExtra("accountRecharge", false);
		rechargeId = getIntent().getStringExtra("rechargeid");
		orderGuid = getIntent().getStringExtra("orderguid");
		needSuccessReturn = getIntent().getBooleanExtra("needSuccesssReturn", false);
		memberSystemId = getIntent().getStringExtra("memberSystemid");
		couponId = getIntent().getStringExtra("couponId");
		showOffers = getIntent().getBooleanExtra("isShowoffers", false);
		cModule = getIntent().getIntExtra("cModule", 0);
		// loadBuyRestCoupons reads order when cModule is 1. couponFromIntent is a coupon chosen
		// before this screen, used when coupons are not shown here.
		order = (Order) (getIntent().getSerializableExtra("order"));
		couponFromIntent = (UseableCoupon) getIntent().getSerializableExtra("couponIds");
		// Views must exist before loadInitialData, because its response handlers write into them.
		initViews();
		loadInitialData();
	}

	private void initViews() {
		learnCoinView = (TextView) findViewById(R.id.pay_safe_tv_learn_coin);
		coinHintView = (TextView) findViewById(R.id.pay_safe_tv_coin_hint);
		payPriceView = (TextView) findViewById(R.id.pay_price_tv);
		balanceCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_balance);
		wxCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_wxpay);
		alipayCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_alipay);
		orderPriceView = (TextView) findViewById(R.id.pay_safe_tv_order_price);
		orderNumberView = (TextView) findViewById(R.id.pay_safe_tv_order_number);
		balanceContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_balance_container);
		surePayLayout = (LinearLayout) findViewById(R.id.pay_safe_ll_sure_pay);
		// The coupon views are looked up only when showOffers is set and stay null otherwise. Code
		// that touches titleView, discountView or the coupon layouts therefore runs only under
		// showOffers.
		if(showOffers){
			titleView = (TextView) findViewById(R.id.title);
			discountView = (TextView) findViewById(R.id.discountMoney);
			tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
			tokutenLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(tokutenLayout, View.VISIBLE);
			tokutenLayout.setOnClickListener(this);
			noTokutensLayout = (LinearLayout) findViewById(R.id.no_tokutens);
			haveTokutensLayout = (LinearLayout) findViewById(R.id.hava_tokutens);
			coupons = new ArrayList<>();
		}
		// The pay button stays disabled until the order detail arrives (response code 2) or
		// recharge mode enables it below.
		setPayEnabled(false);
		//仅当编号为10时显示微信支付
		if (!"10".equals("1189")){
			View wxContainer = findViewById(R.id.pay_safe_cb_wxpay_container);
			wxContainer.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(wxContainer, View.GONE);
			View wxLine = findViewById(R.id.pay_safe_cb_wxpay_line);
			wxLine.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(wxLine, View.GONE);
		}
		alipayCheckBox.setChecked(true);//默认：支付宝支付
		currentCheckBox = alipayCheckBox;
		payType = 0;
		// A top-up cannot be paid from the balance, so the order number and the balance row are
		// hidden. The price comes from the recharge list, which is fetched only when rechargeId is
		// not blank.
		if (isAccountRecharge) {//账户充值
			orderNumberView.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(orderNumberView, View.GONE);
			balanceContainer.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(balanceContainer, View.GONE);
			setPayEnabled(true);
			if(null != rechargeId && rechargeId.trim().length() > 0){
				loadRechargeNumList();//加载充值列表
			}
		} else {//购买商品单独支付
			// The balance response then loads the order detail, so balanceEnough is computed
			// against a fresh balance.
			loadBalance();//加载余额
		}
		balanceContainer.setOnClickListener(this);
		findViewById(R.id.pay_safe_cb_wxpay_container).setOnClickListener(this);
		findViewById(R.id.pay_safe_cb_alipay_container).setOnClickListener(this);
		surePayLayout.setOnClickListener(new ViewClickListener() {

			@Override
			public void onViewClick(View v) {
				if (isAccountRecharge) {//账户充值
					submitAccountRecharge();
				} else {
					//首先验证订单是否有效，包括签约，优惠以及单独支付时生成的订单
					if(payType == 2){

						if (balanceEnough && payType == 2) {
							showBalanceDialog(true);
						} else {
							showBalanceDialog(false);
						}
					} else {
						pay();
					}
				}
			}
		});
	}

	/**
	 * 交易完成
	 */
	private void finishPayment(boolean flag) {
		// On success, shows a toast and opens the success page. On failure, shows a dialog with
		// the unpaid amount in red. Cancel closes this screen; confirm only closes the dialog, so
		// the user can choose another method.
		dismissProgress();
		if (flag) {//交易成功
			showToast2(R.string.buy_success);
			goToSuccessPage(needSuccessReturn);
		} else {//交易失败，弹出提示框
			View safapayView = View.inflate(context, R.layout.dialog_safa_pay_error, null);
			final CustomDialog mDialog = new CustomDialog(context, 0, 0, safapayView, R.style.MyDialogStyle);
			try {
				String price = "￥"+DateUtils.formatMoney(payPrice);
				String text = "该商品已生成订单，未支付成功（待支付金额"+price+"）请前往“我的订单”查看。";
				// The span covers the price substring found in the text. Any exception is caught,
				// so the dialog still shows even without the colouring.
				int start = text.indexOf(price);
				SpannableString spannableString = new SpannableString(text);
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), start,
						start + price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				((TextView) (safapayView.findViewById(R.id.safepay_payment))).setText(spannableString);
			}catch (Exception e){
				e.printStackTrace();
			}
			mDialog.show();
			VdsAgent.showDialog(mDialog);
			mDialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					finish();// 关闭界面
				}
			});
			mDialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 成功之后，跳转
	 */
	private void goToSuccessPage(boolean needSuccesssReturn) {
		// 40055 is the result code for the caller. It is also the value onNewIntent treats as
		// WeChat success.
		setResult(40055);
		finish();
		Intent intent = new Intent(this, SuccessPayActivity.class);
		intent.putExtra("needSuccesssReturn", needSuccesssReturn);
		intent.putExtra("memberSystemid", memberSystemId);
		startActivity(intent);
	}


	/**
	 * 加载初始化数据
	 */
	private void loadInitialData() {
		// The payment parameters are always fetched. Coupons are fetched only when shown, and
		// cModule picks the endpoint.
		loadRechargeInfo();
		if (showOffers && cModule == 0){
			loadUseableCoupons();

		}else if (showOffers && cModule == 1){
			loadBuyRestCoupons();
		}
	}

	/**
	 * 加载订单指定详情
	 */
	private void loadOrderDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", account.getUid());
		map.put("sessionid", account.getSessionid());
		map.put("orderguid", orderGuid);
		// Response code 2; handleJsonResponse reads the prices, the order id and the first course
		// from it.
		requestData(App.apiBaseUrl + "/order/getOrderDetail", map, 2, true, true);
	}

	/**
	 * 加载充值码
	 */
	private void loadRechargeNumList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("market", App.channel);
		// Response code 1552 looks up the price of the item whose id equals rechargeId.
		requestData(App.apiBaseUrl + "/order/rechargeNumList", params, 1552, true, true);
	}

	/**
	 * 获取支付宝和微信支付参数
	 * type数据格式：android_ytk_alipay|android_ytk_渠道号_weixinpay
	 */
	private void loadRechargeInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", account.getUid());
		params.put("sessionid", account.getSessionid());
		// The literal is never empty, so the type is built from the part of App.channel after its
		// last "-". For example, "abc-xyz" gives "android_ytk_xyz_weixinpay". A channel with no
		// "-" gives lastIndexOf -1, so the whole channel is used.
		if (TextUtils.isEmpty("1189")) {
			rechargeInfoType += "android_ytk_weixinpay";
		} else {
			rechargeInfoType += "android_ytk_" + App.channel.substring(App.channel.lastIndexOf("-") + 1, App.channel.length()) + "_weixinpay";
		}
		params.put("type", rechargeInfoType);
		// Response code 1600 goes to handlePayParameters, which fills the Alipay and WeChat
		// settings and the gateways.
		requestData(App.apiBaseUrl + "/order/getrechargeinfo", params, 1600, true, true);
	}

	/**
	 * 加载个人学币余额
	 */
	private void loadBalance() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", account.getUid());
		params.put("sessionid", account.getSessionid());
		requestData(App.apiBaseUrl + "/userInfo/myBalance", params, 1568, true, true);
	}

	/**
	 * 账户充值
	 */
	private void submitAccountRecharge() {
		// Does nothing until the recharge price has loaded, since price starts at 0.
		if (price <= 0) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", account.getUid());
		params.put("sessionid", account.getSessionid());
		params.put("orderprice", DateUtils.formatMoney(price));
		// A gateway is added only for Alipay (0) or WeChat (1). Its value comes from
		// handlePayParameters, so it is null if the parameters have not arrived.
		if (payType == 0) {
			params.put("gateway", alipayGateway);
		} else if (payType == 1) {
			params.put("gateway", wxGateway);
		}
		params.put("rechargeid", rechargeId);
		// The reply is handled in handleResponse as code 1616, which starts Alipay or the WeChat
		// prepay request.
		requestData(App.apiBaseUrl + "/order/accountRecharge", params, 1616, true, false);
	}

	/**
	 * 检测支付方式，以及是否支付等操作
	 */
	private void checkOrder() {
		// Both amounts are sent formatted by DateUtils.formatMoney. The server replies with a
		// "step" that handleJsonResponse reads under code 1648.
		String amountDue = DateUtils.formatMoney(payPrice);// 应付额
		String totalPrice = DateUtils.formatMoney(this.totalPrice);// 总金额
		Map<String, String> params = new HashMap<>();
		params.put("uid", account.getUid());
		params.put("sessionid", account.getSessionid());
		params.put("orderguid", orderGuid);
		params.put("orderid", orderId);
		params.put("totalprice", totalPrice);
		//当优惠卷ID不为空或者为空时
		if(!(EmptyUtils.isEmpty2(couponId)) && couponId != null){
			params.put("couponId", couponId);
		}else if (showOffers){
			if(!(EmptyUtils.isEmpty2(selectedCoupon)) && selectedCoupon != null){
				params.put("couponId", selectedCoupon.getCouponId());
			}
		}
		// Coin payment sends the whole amount as balance with nothing due. Other methods do the
		// opposite; for example, payPrice 30 by Alipay sends balance "0" and amountdue 30 in
		// formatMoney form.
		if (payType == 2) {//学币支付
			params.put("balance", amountDue);
			params.put("amountdue", "0");
		} else {
			params.put("balance", "0");
			params.put("amountdue", amountDue);
		}
		requestData(App.apiBaseUrl + "/order/checkorder", params, 1648, true, false);
	}

	/**
	 * 余额支付对话框提示
	 *
	 * @param enough 余额是否足够
	 */
	private void showBalanceDialog(boolean enough) {
		// Both variants share one layout. The short-balance variant relabels the title and the
		// button, and its button opens MyWalletActivity instead of paying.
		String message, amount;
		amount = DateUtils.formatMoney(payPrice) + "学币";
		String balance = DateUtils.formatMoney(account.getBalance());
		View rootView;
		final CustomDialog dialog;
		if (enough) {
			message = "您将花费" + amount + "，确认购买？";
			rootView = View.inflate(context, R.layout.dialog_balance_fill, null);
			dialog = new CustomDialog(context, 0, 0, rootView, R.style.MyDialogStyle);
			rootView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					onCustomDialogConfirm(dialog, v);
				}
			});
		} else {
			message = "您将花费" + amount + "，去充值学币吧！";
			rootView = View.inflate(context, R.layout.dialog_balance_fill, null);
			dialog = new CustomDialog(context, 0, 0, rootView, R.style.MyDialogStyle);
			((TextView) rootView.findViewById(R.id.title_tv)).setText("余额不足");
			((TextView) rootView.findViewById(R.id.id_commit)).setText("充值并购买");
			rootView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					dialog.dismiss();
					Intent intent = new Intent(SafePaymentActivity.this, MyWalletActivity.class);
					startActivity(intent);
				}
			});
		}
		rootView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				onCustomDialogCancel(dialog, v);
			}
		});
		try {
			// Colours the amount inside the message. A failure here is caught, so the dialog still
			// opens.
			int start = message.indexOf(amount);
			SpannableString spannableString = new SpannableString(message);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), start,
					start + amount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) (rootView.findViewById(R.id.safepay_payment))).setText(spannableString);
		}catch (Exception e){
			e.printStackTrace();
		}
		dialog.show();
		VdsAgent.showDialog(dialog);
	}

	/**
	 * 支付
	 */
	private void pay() {
		checkOrder();
	}

	/**
	 * 刷新账户余额
	 */
	private void refreshBalanceView() {
		// Shows the balance and sets the hint text. The shortfall is price minus balance without
		// coupons, or payPrice minus balance with them; for example, price 50 and balance 20 show
		// 30. With a coupon selected, applySelectedCoupon recomputes everything instead.
		learnCoinView.setText(DateUtils.formatMoney(account.getBalance()));
		if (payPrice <= account.getBalance()) {
			balanceEnough = true;
		}
		if (balanceEnough) {
			coinHintView.setText(R.string.pay_balance_enough);
		} else {
			if(showOffers && !EmptyUtils.isEmpty2(selectedCoupon)){
				applySelectedCoupon();
			}else if(!showOffers){
				coinHintView.setText(String.format(getString(R.string.pay_balance_no_enough),
						DateUtils.formatMoney(price - account.getBalance())));
			} else{
				coinHintView.setText(String.format(getString(R.string.pay_balance_no_enough),
						DateUtils.formatMoney(payPrice - account.getBalance())));
			}
		}
	}

	/**
	 * 设置支付按钮是否可用
	 *
	 * @param enable 是否可用
	 */
	private void setPayEnabled(boolean enable) {
		// The selected state changes the button's look, while clickable and enabled block taps.
		if (enable) {
			surePayLayout.setSelected(true);
			surePayLayout.setClickable(true);
			surePayLayout.setEnabled(true);
		} else {
			surePayLayout.setClickable(false);
			surePayLayout.setSelected(false);
			surePayLayout.setEnabled(false);
		}
	}

	/**
	 * 唤起支付宝支付
	 */
	private void launchAlipay(final String orderInfo) {
		// PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
		// map is posted as handler message 0 and read in onMessageReceived.
		dismissProgress();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(SafePaymentActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo,true);
				Message msg = handler.obtainMessage(0, result);
				msg.sendToTarget();
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/********************************** 微信支付 *************************************/
	/**
	 * 判断手机是否安装微信客户端
	 */
	private boolean isWxAppInstalled() {
		// The app id comes from handlePayParameters, and wxApi is created by handler message 1600.
		// Both must have happened before this is called.
		wxApi.registerApp(AppConfig.sessionTag);
		return wxApi.isWXAppInstalled();
	}


	/**
	 * 向C端服务器请求微信预下单接口
	 *
	 * @param orderid 编号
	 */
	private void requestWxPrepay(String orderid) {
		// Posts to the prepay URL taken from the decrypted WeChat parameters. The reply arrives as
		// code 1632.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.getAccount(context).getSessionid());
		map.put("uid", App.getAccount(context).getUid());
		map.put("orderid", orderid);
		requestData(wxPrepayUrl, map, 1632, true, false);
	}

	@Override
	protected void handleResponse(String response, int what) throws Exception {
		// Top-up (1616) and pay-order creation (1601) replies are parsed here from the raw string.
		// On success the flow goes to Alipay with alipay_orderinfo, or to the WeChat prepay
		// request with out_trade_no. The progress dialog stays open while the WeChat flow
		// continues.
		if (what == 1616 || what == 1601) {//账户充值、创建支付订单
			JSONObject json = new JSONObject(response);
			int errcode = json.optInt("errcode");
			String errmsg = json.optString("errmsg");
			if (errcode == 0) {
				if (payType == 0) {//支付宝支付
					launchAlipay(json.optString("alipay_orderinfo"));
				} else if (payType == 1) {//微信支付
					if (isWxAppInstalled()) {
						requestWxPrepay(json.optString("out_trade_no"));//向C端服务器请求微信预下单接口
					} else {
						dismissProgress();
						showAlert("微信支付需安装微信客户端方可支付");
					}
				}
			} else {
				dismissProgress();
				showAlert(errmsg);
			}
		} else {
			super.handleResponse(response, what);
		}
	}

	@Override
	protected void handleJsonResponse(JSONObject response, int what) {
		JSONObject json = null;
		int errcode = response.optInt("errcode");
		String errmsg = response.optString("errmsg");
		// Any response ends the coupon list's refresh and load-more animations once the coupon
		// dialog has created the list view.
		if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null){
			finishLoading(true);
		}
		switch (what) {
			case 2://交易单详情
				// With coupons shown, the full total is the base and coupons are deducted on the
				// client; otherwise the server's realprice is used.
				if (showOffers) {
					price = response.optDouble("totalprice");
				}else {
					price = response.optDouble("realprice");
				}
				payPrice = price;
				totalPrice = response.optDouble("totalprice");
				orderId = response.optString("orderid");
				setPayEnabled(true);
				JSONArray list = response.optJSONArray("courselist");
				if (null != list && list.length() > 0) {
					courseId = list.optJSONObject(0).optString("courseid");
					courseType = list.optJSONObject(0).optString("type");
				}
				// Handler message 2 fills the order number and price labels, 1568 refreshes the
				// balance hint, and 2089 applies the active coupon.
				handler.obtainMessage(2).sendToTarget();
				if (payPrice <= account.getBalance())
					balanceEnough = true;
				else
					balanceEnough = false;
				handler.obtainMessage(1568).sendToTarget();
				if(showOffers) {
					handler.obtainMessage(2089).sendToTarget();
				}else if(!EmptyUtils.isEmpty2(couponFromIntent))
					handler.obtainMessage(2089).sendToTarget();
				break;
			case 774:
			case 2089:
				// 加载可用优惠券列表
				try {
					if ((json = response).optInt("errcode") == 0) {
						JSONArray couponsArray = json.getJSONArray("couponList");
						int count = json.optInt("count");//返回的优惠券总数
						// Total pages is a ceiling division. For example, count 16 with pageSize 8
						// gives 2, count 17 gives 3, and count 0 gives 1.
						if (count > 0 && count % pageSize == 0){//计算总页数
							totalPages = count / pageSize;
						}else {
							totalPages = count / pageSize + 1;
						}
						// Load-more turns off on or past the last page.
						if (pageIndex < 1 || pageIndex >= totalPages){//判断加载更多是否有效
							setLoadMoreEnabled(false);
						}else {
							setLoadMoreEnabled(true);
						}

						if (!EmptyUtils.isEmpty2(couponsArray) && couponsArray.length() > 0) {
							// The first page replaces the list, and later pages append to it.
							if (1 == pageIndex) {
								coupons.clear();
							}
							long currTime = System.currentTimeMillis();
							long milliseconds = 0;
							UseableCoupon useableCoupon = null;
							for (int i = 0; i < couponsArray.length(); i++) {
								useableCoupon = new Gson().fromJson(couponsArray.getString(i), UseableCoupon.class);
								useableCoupon.setSelect(false);
								coupons.add(useableCoupon);
							}
							// Scans every loaded coupon and picks the one with the smallest time
							// left, seeding from index 0. Coupons with 5h and 2h left pick index
							// 1. An already expired coupon has negative time left and wins. This
							// runs on every page load, so the default is picked again each time.
							for (int i = 0; i < coupons.size(); i++){
								Date endTime = DateUtil.parseDateTime(coupons.get(i).getEndtime());
								long remaining = endTime.getTime() - currTime;
								coupons.get(i).setSelect(false);
								if (i == 0 || remaining < milliseconds){//获取最近即将过期的优惠券
									selectedCouponIndex = i;
									milliseconds = remaining;
								}
							}
							//如果存在即将过期的优惠券
							if (selectedCouponIndex != -1){
								coupons.get(selectedCouponIndex).setSelect(true);
								selectedCoupon = coupons.get(selectedCouponIndex);
								showCouponSection(true);
								tempCouponIndex = selectedCouponIndex;
							}else {
								selectedCoupon = null;
								showCouponSection(false);
							}
							// Posts 2089 so the handler applies the chosen coupon to the prices.
							handler.obtainMessage(2089).sendToTarget();
						} else {
							//设置暂无可用优惠券
							showCouponSection(false);
							// An empty page shows the no-coupon layout and clears both the list
							// and the adapter, even when it is not the first page.
							coupons.clear();
							selectedCoupon = null;
							if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null){
								couponAdapter.clearData();
							}
						}
					}else {
						showCouponSection(false);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1552://充值码列表
				list = response.optJSONArray("list");
				if (null != list && list.length() > 0) {
					RechargeCoin rechargeCoin = null;
					for (int i = 0; i < list.length(); i++) {
						rechargeCoin = new Gson().fromJson(list.opt(i).toString(), RechargeCoin.class);
						// Stops at the first item whose id equals rechargeId, and posts 1552 to
						// show its price.
						if (null != rechargeCoin && rechargeId.equals(rechargeCoin.getId())) {
							price = rechargeCoin.getPrice();
							handler.obtainMessage(1552).sendToTarget();
							break;
						}
					}
				}
				break;
			case 1568://个人学币余额
				Double balance = response.optDouble("balance");
				// Stores the fresh balance, then reloads the order detail when there is an order.
				// Every balance refresh (start, choosing coins, onRestart) therefore also
				// recomputes the order price.
				account.setBalance(balance);
				if (null != orderGuid && orderGuid.trim().length() > 0) {
					loadOrderDetail();//加载交易单详情
				}
				handler.obtainMessage(1568).sendToTarget();
				break;
			case 1600:
				if (errcode == 0)
					handlePayParameters(response.optJSONArray("list"));
				break;
			case 1632://向商户服务器请求预下单接口
				if (errcode == 0) {
					fillPayReq(response.optJSONObject("data"));
					sendWxPayRequest();
				} else {
					dismissProgress();
					showAlert(errmsg);
				}
				break;
			case 1648://检测交易单是否可以执行支付
				String step = response.optString("step");
				// "qianyue" and "donothing" count as paid and go to the success page, and "zhifu"
				// creates a payment order. Any other step leaves the screen as it is.
				if ("qianyue".equals(step)){//已签约
					finishPayment(true);
				}else if ("zhifu".equals(step)){//需要支付
					createPayOrder();
				}else if ("donothing".equals(step)){//无需支付
					finishPayment(true);
				}
				break;
			default:
				super.handleJsonResponse(response, what);
				break;
		}
	}

	//跳转首页
	private void openMainTab(int index) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("showtag", index);
		startActivity(intent);
	}

	/**
	 * 创建支付订单
	 */
	private void createPayOrder() {
		// The amount sent is payPrice, after any coupon. The gateway depends on payType, and coin
		// payment (2) opens the failure dialog. The reply is code 1601 in handleResponse.
		Map<String, String> params = new HashMap<String, String>();
		String price = DateUtils.formatMoney(payPrice);
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("orderguid", orderGuid);
		params.put("orderid", orderId);
		params.put("orderprice", price);
		if (payType == 0) {
			params.put("gateway", alipayGateway);
		} else if (payType == 1) {
			params.put("gateway", wxGateway);
		} else {
			finishPayment(false);
		}
		params.put("market", App.channel);
		requestData(App.apiBaseUrl + "/order/createpayorder", params, 1601, true, false);
	}

	/**
	 * 填充Req
	 */
	private void fillPayReq(JSONObject json) {
		// Copies the server's signed fields into the PayReq that sendWxPayRequest hands to the
		// WeChat SDK. payReq is created by handler message 1600.
		payReq.appId = json.optString("appid");
		payReq.partnerId = json.optString("partnerid");
		payReq.prepayId = json.optString("prepayid");
		payReq.packageValue = json.optString("package");
		payReq.nonceStr = json.optString("noncestr");
		payReq.timeStamp = json.optString("timestamp");
		payReq.sign = json.optString("sign");
	}

	/**
	 * 发送微信支付请求
	 */
	private void sendWxPayRequest() {
		wxApi.registerApp(AppConfig.sessionTag);
		wxApi.sendReq(payReq);
		(App.getInstance()).currentActivity = SafePaymentActivity.this;//微信支付回调临时容器
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		dismissProgress();
		// 40055 is success, and 40056 and 40057 are failure or cancel. Any other value, including
		// -1 when the extra is missing, is ignored.
		int resp = intent.getIntExtra("payresp", -1);//微信支付回调状态
		if (resp == 40055 || resp == 40056 || resp == 40057) {//微信支付回调结果
			if (resp == 40055) {//成功
				if (isAccountRecharge) {
					showAlert(getString(R.string.be_recharged_successfully), new CommonDialog.DialogClickListener() {

						@Override
						public void onClick(int which, View view) {
							setResult(RESULT_OK);
							finish();
						}
					});
				} else {
					finishPayment(true);
				}
			} else {//失败或取消
				if (isAccountRecharge) {
					showAlert(getString(R.string.payment_failure));
				} else {
					finishPayment(false);
				}
			}
		}
	}

	/**
	 * 错误回调
	 */
	@Override
	protected void handleResponseError(int what, int discode, String msg) {
		// A failed order check (1648) shows a toast and the unpaid-order dialog. Any other failed
		// request shows an alert that closes the screen when tapped.
		if (what != 1648) {
			showAlert(msg + "，请稍候重试~", new CommonDialog.DialogClickListener() {
				@Override
				public void onClick(int which, View view) {
					finish();
				}
			});
			dismissProgress();
		} else {
			CustomToast toast = CustomToast.makeText(context, "订单异常，请重新下单~", Toast.LENGTH_SHORT);
			toast.show();
			VdsAgent.showToast(toast);
			finishPayment(false);
		}
	}


	/**
	 * 处理支付参数
	 */
	private void handlePayParameters(JSONArray list) {
		// Each entry's parameter string is decrypted into JSON. If decryption or parsing throws,
		// parameters stays null and that entry is skipped.
		if (null != list && list.length() > 0) {
			PayParameters payParameters = null;
			JSONObject parameters = null;
			for (int i = 0; i < list.length(); i++) {
				payParameters = new Gson().fromJson(list.optJSONObject(i).toString(), PayParameters.class);
				parameters = null;
				try {
					parameters = new JSONObject(CipherUtils.decrypt(payParameters.getParameter(), "abcd1234"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null != parameters) {
					// The type is matched by substring. WeChat values go into the static AppConfig
					// fields plus wxPrepayUrl and wxGateway, and message 1600 then creates the
					// WeChat API. Alipay values go into the static AlipayConfig fields plus
					// alipayGateway.
					if (payParameters.getType().contains("weixinpay")) {//微信
						AppConfig.sessionTag = parameters.optString("WX_APP_ID");
						AppConfig.userKey = parameters.optString("WX_SECRET");
						AppConfig.channel = parameters.optString("app_wx_parent_key");
						AppConfig.source = parameters.optString("app_tx_parent_key");
						wxPrepayUrl = parameters.optString("unifiedorderurl");//微信预下单接口地址
						wxGateway = payParameters.getGateway();//微信支付网关
						handler.obtainMessage(1600).sendToTarget();
					} else if (payParameters.getType().contains("alipay")) {//支付宝
						AlipayConfig.privateKey = parameters.optString("PRIVATE");
						AlipayConfig.publicKey = parameters.optString("PUBLIC");
						AlipayConfig.notifyUrl = parameters.optString("android_notifyurl");
						AlipayConfig.defaultPartner = parameters.optString("DEFAULT_PARTNER");
						AlipayConfig.defaultSeller = parameters.optString("DEFAULT_SELLER");
						alipayGateway = payParameters.getGateway();//支付宝支付网关
					}
				}
			}
		}
	}

	/**
	 * 检查用户是否签约协议
	 */
	private void checkAgreement() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionid", account.getSessionid());
		map.put("uid", account.getUid());
		map.put("supplementid", courseId);
		showProgress(false);
		// Calls VolleyHttpUtil directly instead of requestData, so the answer is handled by these
		// listeners and not by handleJsonResponse.
		VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/findAgreement", map, new Response.Listener() {
			@Override
			public void onResponse(Object o) {
				handleAgreement((String) o);

			}

			private void handleAgreement(String s) {
				SafePaymentActivity.this.dismissProgress();
				try {
					// errcode 0 closes the other activities except MainActivity and opens the
					// agreement details. Any other code returns RESULT_OK or opens tab 1 of the
					// main screen. Parse and network errors also open tab 1.
					if (new JSONObject(s).optInt("errcode") == 0) {
						App.finishOthers(MainActivity.class);
						startActivity(new Intent(SafePaymentActivity.this, AgreementDetailsActivity.class).
								putExtra("courseid", courseId).putExtra("from", false));
					} else {
						if (needSuccessReturn) {
							setResult(RESULT_OK);
							finish();
						} else {
							openMainTab(1);
						}
					}
				} catch (JSONException e) {
					openMainTab(1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				openMainTab(1);
			}
		});
	}

	/**
	 * 界面UI赋值
	 */
	@Override
	protected void onMessageReceived(Message msg) {
		switch (msg.what) {
			case 0:
				dismissProgress();
				// "9000" is Alipay success and "6001" is a cancelled top-up. Order payments treat
				// every non-success status as failure.
				String resultStatus = new AlipayResult((Map<String, String>) msg.obj).getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {//支付宝支付成功
					if (isAccountRecharge) {//充值操作成功，提示用户跳转
						showAlert(getString(R.string.be_recharged_successfully), new CommonDialog.DialogClickListener() {
							@Override
							public void onClick(int arg1, View view) {
								setResult(RESULT_OK);
								finish();
							}
						});
					} else {
						finishPayment(true);
					}
				} else {
					if (isAccountRecharge) {
						if ("6001".equals(resultStatus)) {//充值取消
							showAlert(getString(R.string.pay_safe_cancel));
						} else {
							showAlert(getString(R.string.payment_failure));
						}
					} else {
						finishPayment(false);
					}
				}
				break;
			case 2://交易单详情返回
				// Falls through into 1552 with no break, so the order detail also refreshes the
				// price labels. Those labels show price, not payPrice.
				orderNumberView.setText(String.format(getString(R.string.pay_safe_orderid), orderId));
			case 1552:
				orderPriceView.setText(DateUtils.formatMoney(price));
				if (payType == 2 && !balanceEnough) {
					payPriceView.setText(String.format(getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(price)));//应付金额
				} else {
					payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(price)));//应付金额
				}
				break;
			case 1568://个人学币余额返回
				refreshBalanceView();
				break;
			case 2089://优惠券
				if (showOffers) {
					applySelectedCoupon();
				}else if(!EmptyUtils.isEmpty2(couponFromIntent)){
					applyCouponFromIntent();
				}
				break;
			case 1600://微信支付信息
				// Created only after handlePayParameters has set the WeChat app id.
				wxApi = WXAPIFactory.createWXAPI(context, AppConfig.sessionTag);
				payReq = new PayReq();
				break;
			case agreementWhat://签约协议
				checkAgreement();
				break;
			default:
				break;
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Picking the method already selected does nothing. Switching to Alipay or WeChat
		// recomputes the price label with the active coupon or the base price. Switching to coins
		// reloads the balance, which reloads the order detail and refreshes the hint and label.
		switch (v.getId()) {
			case R.id.pay_safe_cb_wxpay_container://微信支付
				if (currentCheckBox != wxCheckBox) {
					currentCheckBox.setChecked(false);
					wxCheckBox.setChecked(true);
					currentCheckBox = wxCheckBox;
					payType = 1;
					if(showOffers) {
						if (!EmptyUtils.isEmpty2(selectedCoupon)) {

							applySelectedCoupon();
						}else {
							payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(totalPrice)));//应付金额
						}
					}else if (!EmptyUtils.isEmpty2(couponFromIntent)) {
						applyCouponFromIntent();
					} else {
						payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(price)));
					}
				}
				break;
			case R.id.pay_safe_cb_alipay_container://支付宝支付
				if (currentCheckBox != alipayCheckBox) {
					currentCheckBox.setChecked(false);
					alipayCheckBox.setChecked(true);
					currentCheckBox = alipayCheckBox;
					payType = 0;
					if(showOffers) {
						if (!EmptyUtils.isEmpty2(selectedCoupon)) {
							applySelectedCoupon();
						}else {
							payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(totalPrice)));//应付金额
						}
					}else if (!EmptyUtils.isEmpty2(couponFromIntent)) {
						applyCouponFromIntent();
					} else {
						payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(price)));
					}
				}
				break;
			case R.id.pay_safe_cb_balance_container://学币支付
				if (currentCheckBox != balanceCheckBox) {
					currentCheckBox.setChecked(false);
					balanceCheckBox.setChecked(true);
					currentCheckBox = balanceCheckBox;
					payType = 2;
					loadBalance();
				}
				break;
			case R.id.id_tokuten:
				showCouponDialog();
				break;


		}
	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();
		// Falls back to a fixed status bar colour when light mode cannot be set.
		if (!ActivityUtils.setStatusBarLightMode(this, true)) {
			ActivityUtils.setStatusBarColor(this, 1426063360);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the balance on return, for example after topping up in MyWalletActivity.
		loadBalance();//加载余额
	}

	/**
	 * 加载可用优惠券
	 */
	public void loadUseableCoupons(){
		Map<String,String> map = new HashMap<>();
		map.put("uid",account.getUid());
		map.put("sessionid",account.getSessionid());
		// Sends the current pageIndex and pageSize. The reply arrives as code 2089.
		map.put("id",memberSystemId);
		map.put("pageIndex",String.valueOf(pageIndex));
		map.put("pageSize",String.valueOf(pageSize));
		requestData(App.apiBaseUrl + "/coupon/useableCoupon", map, 2089);
	}

	/**
	 * 加载可用优惠券（加入购物车）
	 */
	public void loadBuyRestCoupons(){
		Map<String,String> map = new HashMap<>();
		map.put("uid",account.getUid());
		map.put("sessionid",account.getSessionid());
		// Needs App's selectedCourse and the order from the intent. The reply code 774 is handled
		// like 2089.
		map.put("courseid", App.getInstance().selectedCourse.getId());
		map.put("module",order.getModule());
		map.put("market", App.channel);
		map.put("pageIndex",String.valueOf(pageIndex));
		map.put("pageSize",String.valueOf(pageSize));
		map.put("ExpirationDate",order.getExpirationDate());
		requestData(App.apiBaseUrl + "/coupon/getBuyRestUseableCoupon", map, 774);
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		LogUtil.debug(className, "课程商品----下拉刷新开始！");
		// Resets to page 1 so the reply replaces the list.
		pageIndex = 1;//设置初始页数=1
		setLoadMoreEnabled(true);
		if (showOffers && cModule == 0) {
			loadUseableCoupons();//开始请求网络数据
		}else if (showOffers && cModule == 1) {
			loadBuyRestCoupons();
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		LogUtil.debug(className, "课程商品----上拉加载更多开始！");
		// Moves to the next page, whose coupons are appended.
		pageIndex += 1;//加载更多时， 页数+1
		if (showOffers && cModule == 0) {
			loadUseableCoupons();//开始请求网络数据
		}else if (showOffers && cModule == 1) {
			loadBuyRestCoupons();
		}
	}


	/**
	 * 设置是否属于加载更多
	 *
	 * @param hasMore 判断是否有更多数据： true 有更多数据  false： 没有更多数据
	 */
	private void setLoadMoreEnabled(boolean hasMore) {
		if (!(EmptyUtils.isEmpty2(couponListView)) && couponListView != null){
			// Load-more stays on only while hasMore is set and pages remain. For example, page 2
			// of 2 turns it off.
			if (hasMore && pageIndex < totalPages){
				couponListView.setPullLoadEnable(true);//开启加载更多
			}else {
				couponListView.setPullLoadEnable(false);//禁用加载更多
			}
		}

	}

	/**
	 * 设置刷新数据完毕
	 */
	private void finishLoading(boolean refresh) {
		// Callers check that couponListView exists first. It is set only once the coupon dialog
		// has opened.
		couponListView.stopRefresh();//刷新数据（停止刷新）
		couponListView.stopLoadMore();
		if (refresh){
			// 设置上次刷新
			couponListView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
			if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null){
				couponAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showCouponDialog(){
		final CouponDialog couponDialog = new CouponDialog(this);
		couponDialog.show();
		VdsAgent.showDialog(couponDialog);
		// The pending choice starts from the committed coupon, so confirming without a tap keeps
		// the current one.
		tempCouponIndex = selectedCouponIndex;
		TextView tvConfirm = (TextView)couponDialog.findViewById(R.id.id_commit);
		if (!(EmptyUtils.isEmpty2(coupons)) && coupons != null) {
			couponDialog.setListVisible(true);
			couponListView = (XListView) couponDialog.findViewById(R.id.id_tokuten_xl);
			couponListView.setXListViewListener(this);
			if (pageIndex == totalPages){//判断是否可使用加载更多
				setLoadMoreEnabled(false);
			}else {
				setLoadMoreEnabled(true);
			}
			// A new adapter wraps the shared coupons list each time the dialog opens. Later page
			// loads add to the same list and call notifyDataSetChanged.
			couponAdapter = new CouponAdapter(coupons, totalPrice, context);
			couponListView.setAdapter(couponAdapter);
			couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					// List positions are one ahead of adapter indexes, so one is subtracted.
					tempCouponIndex = position - 1;
					UseableCoupon temp = (UseableCoupon) couponAdapter.getItem(tempCouponIndex);
					// A coupon applies only if its minimum spend does not exceed totalPrice. For
					// example, needMoney 100 on a total of 80 is refused and the choice resets.
					// Tapping a selected coupon deselects it and leaves no pending choice.
					if (Double.parseDouble(temp.getNeedMoney()) <= totalPrice) {
						if (temp.isSelect()) {
							couponAdapter.deselectItem(tempCouponIndex);
							tempCouponIndex = -1;
						} else {
							couponAdapter.selectItem(tempCouponIndex);
						}
					} else {
						showAlert("不能使用这个优惠卷");
						tempCouponIndex = -1;
					}
				}
			});
		}else {
			couponDialog.setListVisible(false);
		}
		tvConfirm.setOnClickListener(v -> onCouponConfirm(couponDialog, v));
		// Highlights the committed coupon in the new adapter.
		if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0){
			couponAdapter.selectItem(selectedCouponIndex);
		}
	}

	final void onCustomDialogConfirm(CustomDialog dialog, View view) {
		dialog.dismiss();
		pay();
	}

	static void onCustomDialogCancel(CustomDialog dialog, View view) {
		dialog.dismiss();
	}

	final void onCouponConfirm(CouponDialog dialog, View view) {
		dialog.dismiss();
		// Commits the pending coupon and reprices. With no pending coupon, clears the selection,
		// hides both coupon layouts and charges the full total.
		if (tempCouponIndex != -1) {
			selectedCouponIndex = tempCouponIndex;
			selectedCoupon = (UseableCoupon) couponAdapter.getItem(selectedCouponIndex);
			showCouponSection(true);
			applySelectedCoupon();
		} else {
			selectedCouponIndex = -1;
			selectedCoupon = null;
			hideCouponSection();
			applyNoCoupon();
		}
	}

	private void showCouponSection(boolean noCoupon) {
		// true shows the layout for a selected coupon, and false shows the no-coupon layout.
		if (noCoupon) {
			if (haveTokutensLayout.getVisibility() == View.GONE) {
				haveTokutensLayout.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(haveTokutensLayout, View.VISIBLE);
			}
			if (noTokutensLayout.getVisibility() == View.VISIBLE) {
				noTokutensLayout.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(noTokutensLayout, View.GONE);
			}
		} else {
			noTokutensLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(noTokutensLayout, View.VISIBLE);
			haveTokutensLayout.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(haveTokutensLayout, View.GONE);
		}
	}

	private void hideCouponSection() {
		haveTokutensLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(haveTokutensLayout, View.GONE);
		noTokutensLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(noTokutensLayout, View.GONE);
	}

	public void applySelectedCoupon() {
		Double payPriceTemp = 0.0;
		Double discount = -1.0;
		if (!(EmptyUtils.isEmpty2(selectedCoupon)) && selectedCoupon!= null) {
			// Type "1" multiplies the total by the discount rate. For example, a total of 100 at
			// 0.8 charges 80 and the label shows "8.0折". Type "2" subtracts a fixed amount and
			// floors at zero, so 30 off a total of 20 charges 0. Any other type changes nothing.
			switch (selectedCoupon.getCouponType()) {
				case "1":
					discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
					payPriceTemp = totalPrice * discount;
					payPrice = payPriceTemp;
					titleView.setText(selectedCoupon.getTitle());
					discountView.setText(String.valueOf(discount * 10.0) + "折");
					orderPriceView.setText(DateUtils.formatMoney(payPrice));
					if (payPrice <= account.getBalance())
						balanceEnough = true;
					else
						balanceEnough = false;
					if (balanceEnough) {
						coinHintView.setText(R.string.pay_balance_enough);
					} else {
						coinHintView.setText(String.format(getString(R.string.pay_balance_no_enough), DateUtils.formatMoney(payPrice)));
					}
					if (payType == 2 && !balanceEnough) {
						payPriceView.setText(String.format(getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					} else {
						payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					}
					break;
				case "2":
					discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
					if (discount > totalPrice) {
						payPriceTemp = 0.0;
					} else {
						payPriceTemp = totalPrice - discount;
					}
					payPrice = payPriceTemp;
					titleView.setText(selectedCoupon.getTitle());
					discountView.setText("￥" + discount);
					orderPriceView.setText(DateUtils.formatMoney(payPrice));
					if (payPrice <= account.getBalance())
						balanceEnough = true;
					else
						balanceEnough = false;
					if (balanceEnough) {
						coinHintView.setText(R.string.pay_balance_enough);
					} else {
						coinHintView.setText(String.format(getString(R.string.pay_balance_no_enough), DateUtils.formatMoney(payPrice)));
					}
					if (payType == 2 && !balanceEnough) {
						payPriceView.setText(String.format(getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					} else {
						payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					}
					break;
			}
		}else if (selectedCouponIndex == -1 && coupons.size() > 0){
			hideCouponSection();
		}else {
			showCouponSection(false);
		}
	}

	/**
	 * Uses the same pricing rules as applySelectedCoupon for a coupon passed in the intent. It
	 * leaves titleView and discountView alone, because those exist only when coupons are shown.
	 */
	public void applyCouponFromIntent(){
		Double payPriceTemp = 0.0;
		Double discount = -1.0;
		if (!EmptyUtils.isEmpty2(couponFromIntent) && couponFromIntent != null) {
			switch (couponFromIntent.getCouponType()) {
				case "1":
					discount = Double.parseDouble(couponFromIntent.getDiscountMoney());
					payPriceTemp = totalPrice * discount;
					payPrice = payPriceTemp;
					orderPriceView.setText(DateUtils.formatMoney(payPrice));
					if (payPrice <= account.getBalance())
						balanceEnough = true;
					else
						balanceEnough = false;
					if (balanceEnough) {
						coinHintView.setText(R.string.pay_balance_enough);
					} else {
						coinHintView.setText(String.format(getString(R.string.pay_balance_no_enough), DateUtils.formatMoney(payPrice)));
					}
					if (payType == 2 && !balanceEnough) {
						payPriceView.setText(String.format(getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					} else {
						payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					}
					break;
				case "2":
					discount = Double.parseDouble(couponFromIntent.getDiscountMoney());
					if (discount > totalPrice) {
						payPriceTemp = 0.0;
					} else {
						payPriceTemp = totalPrice - discount;
					}
					payPrice = payPriceTemp;
					orderPriceView.setText(DateUtils.formatMoney(payPrice));
					if (payPrice <= account.getBalance())
						balanceEnough = true;
					else
						balanceEnough = false;
					if (balanceEnough) {
						coinHintView.setText(R.string.pay_balance_enough);
					} else {
						coinHintView.setText(String.format(getString(R.string.pay_balance_no_enough), DateUtils.formatMoney(payPrice)));
					}
					if (payType == 2 && !balanceEnough) {
						payPriceView.setText(String.format(getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					} else {
						payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(payPrice)));//应付金额
					}
					break;
			}
		}
	}

	public void applyNoCoupon() {
		// Reverts the charge to the full total with no discount.
		payPrice = totalPrice;
		orderPriceView.setText(DateUtils.formatMoney(totalPrice));
		if (payType == 2 && !balanceEnough) {
			payPriceView.setText(String.format(getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(totalPrice)));//应付金额
		} else {
			payPriceView.setText(String.format(getString(R.string.pay_sure_btn), DateUtils.formatMoney(totalPrice)));//应付金额
		}
		if (balanceEnough) {
			coinHintView.setText(R.string.pay_balance_enough);
		} else {
			coinHintView.setText(String.format(getString(R.string.pay_balance_no_enough), DateUtils.formatMoney(totalPrice)));
		}
		if (payPrice <= account.getBalance())
			balanceEnough = true;
		else
			balanceEnough = false;
	}
}
