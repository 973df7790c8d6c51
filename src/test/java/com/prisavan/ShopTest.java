/*
 * Walks through buying under Robolectric, against one BackendServer whose store is copied once
 * after start. That copy is laid back before every test, together with App's log-in, enabled and
 * first-launch flags, so each test starts as a fresh app with no orders. shows() asserts a
 * screen's type and waits for its replies and texts; on the payment screen it also waits for the
 * Alipay gateway, so a test can tap right after it. PayTask answers unpaid until payWithAlipay
 * sets its next result. Each test checks the backend's orders, balances, coupons and bought
 * modules after the payment steps.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.prisavan.activities.ChooseUpgradeSubjectsActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.CommondityChooseActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.ConsumptionDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SuccessPayActivity;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.utils.PracticeNavigator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * Buying, from home: featured goods, an order paid (or not) through Alipay, upgrades and renewals, the wallet,
 * coupons and orders. Alipay answers unpaid unless a test sets its next result.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    static BackendServer backend;
    /**
     * A deep copy taken once after start; reseed copies from it again, so no test's edits reach
     * the snapshot.
     */
    static JsonObject seed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
        seed = backend.store.deepCopy();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Each test starts from the seed, and as a freshly started app. */
    @Before
    public void reseed() {
        // Each top-level key gets a fresh deep copy; keys a test adds that the seed lacks stay in
        // the store.
        seed.entrySet().forEach(e -> backend.store.add(e.getKey(), e.getValue().deepCopy()));
        // loggedFlag goes back to false because one test sets it true, to make paying show the
        // trial-user dialog.
        App.loggedFlag = false;
        App.enabledFlag = true;
        App.firstLaunch = true;
    }

    MainActivity home() throws Exception {
        return shows(Screens.login(backend, "13800000001"), MainActivity.class);
    }

    /** Shows the screen, waits for its replies and checks it shows the texts. */
    static <T extends Activity> T shows(Activity screen, Class<T> type, String... texts) throws Exception {
        // A null from Screens.next fails here too, since isInstance(null) is false, and the
        // message names the screen that did open.
        assertTrue(screen + " is not a " + type.getSimpleName(), type.isInstance(screen));
        Screens.settleUntil(screen, texts);
        // the pay button needs the pay gateway, which comes in a reply of its own
        Screens.settleUntil(() -> !(screen instanceof SafePaymentActivity) || ReflectionHelpers.getField(screen, "alipayGateway") != null);
        List<String> shown = Screens.texts(screen);
        for (String text : texts) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
        return type.cast(screen);
    }

    /**
     * Reads the latest toast's message text; it throws NullPointerException if none was shown.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    JsonObject user() {
        return backend.find("users", "uid", "1");
    }

    /**
     * Orders are read as the backend lists them; after reseed the store starts with none, so index
     * 0 is the test's first order.
     */
    JsonObject order(int index) {
        return backend.list("orders").get(index).getAsJsonObject();
    }

    /**
     * Sets the map PayTask returns on its next payment; resultStatus 9000 is the value the tests
     * pay with.
     */
    static void payWithAlipay(String status) {
        PayTask.setNextResult(Collections.singletonMap("resultStatus", status));
    }

    @Test
    public void featuredGoodsShowPricesSalesAndSeckillAndABoughtOneOpensStudy() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.main_select_coursebar_ll).performClick();
        // The course tab must list the same goods when first shown, and again after leaving it for
        // the My tab and coming back.
        shows(home, MainActivity.class, "初级会计实务", "经济法基础", "初级会计实务 考前押题密训", "1280人开通");
        home.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(500);
        home.findViewById(R.id.main_select_coursebar_ll).performClick();
        shows(home, MainActivity.class, "初级会计实务", "经济法基础", "初级会计实务 考前押题密训", "1280人开通");
        Screens.tapText(home, "初级会计实务 考前押题密训");
        CommodityDetailsActivity details = shows(Screens.next(2000), CommodityDetailsActivity.class,
                "考前押题密训", "1280人开通", "立即购买  ￥99.00");
        details.findViewById(R.id.headmaster_ll).performClick();
        // The QR image loads in its own reply, so the long press waits until the dialog's image
        // has a drawable.
        Screens.settleUntil(() -> ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_niv)).getDrawable() != null);
        // The long press goes to each showing dialog with a QR view, not just the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.qr_code_niv) != null) {
                dialog.findViewById(R.id.qr_code_niv).performLongClick();
            }
        }
        // The permission answer is delivered by hand with request code 0x666 and both results 0,
        // which is PERMISSION_GRANTED, and that lets the image be saved.
        details.onRequestPermissionsResult(0x666, new String[]{"write", "read"}, new int[]{0, 0});
        assertEquals("保存成功~", toast());

        ((ViewPager) home.findViewById(R.id.my_course_vp)).setCurrentItem(1);
        // Page 1 of the course pager holds 经济法基础's goods: one in a running seckill, and one whose
        // activity has not started.
        Screens.tapText(home, "经济法基础 题库与视频秒杀班");
        shows(Screens.next(2000), CommodityDetailsActivity.class, "1.3W人开通", "仅剩8份", "活动倒计时:", "￥399.00    ￥99.00", "立即抢购");
        Screens.tapText(home, "经济法基础 考前押题");
        shows(Screens.next(2000), CommodityDetailsActivity.class, "距活动开始时间:", "原价订购  ￥199.00");

        ((ViewPager) home.findViewById(R.id.my_course_vp)).setCurrentItem(0);
        // A good the user already bought offers 立即学习, which leads back to MainActivity.
        Screens.tapText(home, "初级会计实务 题库与视频全程班");
        details = shows(Screens.next(2000), CommodityDetailsActivity.class, "立即学习");
        Screens.tapText(details, "立即学习");
        assertTrue(Screens.next(2000) instanceof MainActivity);
    }

    @Test
    public void aPurchaseStaysLockedUntilAlipayReportsItPaid() throws Exception {
        home();
        CommodityDetailsActivity details = openDetails("3001", null);
        // a pull to refresh reloads the details and keeps a single course introduction
        Screens.settleUntil(details, "立即购买  ￥99.00");
        // The refresh listener is taken from SwipeRefreshLayout's private mListener field and
        // called, as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(details.findViewById(R.id.swipe_container), "mListener").onRefresh();
        Screens.settle(1500);
        assertEquals(1, details.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CourseIntroductionFragment).count());
        Screens.tapText(details, "立即购买  ￥99.00");
        // the soonest-ending coupon that fits is taken: 8折 on 99
        ConfirmationOrdersActivity confirm = shows(Screens.next(2000), ConfirmationOrdersActivity.class,
                "押题八折券", "-￥19.80", "￥79.20");
        // 99.00 at 8折 is 19.80 off, leaving 79.20, which the payment screen repeats.
        confirm.findViewById(R.id.id_pay).performClick();
        SafePaymentActivity pay = shows(Screens.next(3000), SafePaymentActivity.class, "确认支付 ¥79.20");

        JsonObject coupon = backend.find("userCoupons", "id", "802");
        // Coupon 802 is the one applied; while it reads as used, the pay tap ends in the 订单异常
        // toast.
        coupon.addProperty("status", "1"); // used meanwhile elsewhere: the order can't be checked
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Screens.settleUntil(pay, "订单异常，请重新下单~");
        assertEquals("订单异常，请重新下单~", toast());
        // The coupon is freed again so the next tap can check the order.
        coupon.addProperty("status", "0");

        Screens.settle(1000); // a second tap within a second is taken for a double tap and ignored
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        // Without a set result PayTask answers unpaid: the order is saved with state 0, yati stays
        // unbought and its gate still answers 10004.
        shows(pay, SafePaymentActivity.class, "该商品已生成订单，未支付成功（待支付金额￥79.20）请前往“我的订单”查看。");
        assertEquals("0", order(0).get("state").getAsString());
        assertFalse(backend.bought(user(), "101", "yati"));
        assertEquals(10004, backend.gate(user(), "101", "yati").get("errcode").getAsInt());

        // With 9000 set, the next tap pays: the order turns to state 1 at 79.20, yati is bought
        // and coupon 802 is marked used.
        payWithAlipay("9000");
        Screens.settle(1000);
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        shows(Screens.next(10000), SuccessPayActivity.class, "添加班主任，领取备考资料", "李老师");
        assertEquals("1", order(0).get("state").getAsString());
        assertEquals("79.20", order(0).get("realPrice").getAsString());
        assertTrue(backend.bought(user(), "101", "yati"));
        assertEquals("1", coupon.get("status").getAsString());
    }

    /**
     * Starts the details screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
     * a null couponId is passed as a null extra.
     */
    CommodityDetailsActivity openDetails(String id, String couponId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class).putExtra("id", id)
                .putExtra("couponId", couponId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        return shows(Screens.next(2000), CommodityDetailsActivity.class);
    }

    @Test
    public void aVipCourseIsBoughtFromItsCatalogueAndPaidWithAlipay() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(500);
        home.findViewById(R.id.VIPCourse).performClick();
        Activity vip = Screens.next(1000);
        // The VIP list gets two seconds for its reply before its course is tapped; the course
        // screen is accepted as any Activity showing 880.00.
        Screens.settle(2000);
        Screens.tapText(vip, "经济法基础VIP精讲班");
        Activity course = shows(Screens.next(1000), Activity.class, "880.00");
        course.findViewById(R.id.id_to_buy).performClick();
        ConfirmationOrdersActivity confirm = shows(Screens.next(2000), ConfirmationOrdersActivity.class, "￥880.00");
        confirm.findViewById(R.id.id_pay).performClick();
        SafePaymentActivity pay = shows(Screens.next(3000), SafePaymentActivity.class, "确认支付 ¥880.00");
        payWithAlipay("9000");
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Activity success = Screens.next(10000);
        VideosTest.waitFor(success, "学习助手公众号", 3000); // the official account: the course has no headmaster
        assertTrue(Screens.texts(success).contains("学习助手公众号"));
        // The success screen must not fall back to 商品不存在 for this course.
        assertFalse(Screens.texts(success).contains("商品不存在"));
        // Paying the full 880.00 unlocks video for course 102.
        assertTrue(backend.bought(user(), "102", "video"));
        assertEquals("880.00", order(0).get("realPrice").getAsString());
    }

    @Test
    public void preExamPapersAreBoughtButNotByTrialUsersNorFromTooSmallABalance() throws Exception {
        MainActivity home = home();
        new PracticeNavigator(6, "", home).launchActivity(); // 考前押题, not bought for course 101
        Activity preexam = Screens.next(3000);
        Screens.settleUntil(preexam, "需购买");
        preexam.findViewById(R.id.id_buy).performClick();
        // 79.20 is the 99.00 course after the 8折 coupon, as in the Alipay test.
        ConfirmationOrdersActivity confirm = shows(Screens.next(2000), ConfirmationOrdersActivity.class,
                "《初级会计实务》考前押题密训", "￥79.20");
        // With loggedFlag true, paying shows the evaluate_evaluate dialog and places no order.
        App.loggedFlag = true;
        confirm.findViewById(R.id.id_pay).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate));
        assertEquals(0, backend.list("orders").size());

        App.loggedFlag = false;
        confirm.findViewById(R.id.id_pay).performClick();
        SafePaymentActivity pay = shows(Screens.next(3000), SafePaymentActivity.class, "确认支付 ¥79.20");
        // Paying from a zero balance ends in 余额不足, whose 充值并购买 opens the wallet.
        pay.findViewById(R.id.pay_safe_cb_balance_container).performClick();
        Screens.settle(1000);
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        shows(pay, SafePaymentActivity.class, "余额不足");
        Screens.tapText(pay, "充值并购买");
        assertTrue(Screens.next(2000) instanceof MyWalletActivity);
        // The order placed on the way is kept, unpaid.
        assertEquals("0", order(0).get("state").getAsString());
    }

    @Test
    public void upgradesAndChapterPackagesAreOfferedWithCouponsAndBundles() throws Exception {
        MainActivity home = home();
        // bank is the user's live first bought entry; reseed restores it before the next test, so
        // no finally block is needed.
        JsonObject bank = user().getAsJsonArray("bought").get(0).getAsJsonObject();
        bank.addProperty("endTime", "2020-01-01 00:00:00"); // course 101's question bank has ended: 10004
        new PracticeNavigator(30, "", home).launchActivity(); // the home page's 开始练习
        Screens.tapText(home, "升级题库");
        SelectServicesActivity select = shows(Screens.next(3000), SelectServicesActivity.class,
                "题库 12个月", "题库 24个月", "《初级会计实务》题库 24个月", "满100减20", "￥278.00");
        select.findViewById(R.id.id_commit).performClick();
        SafePaymentActivity pay = shows(Screens.next(3000), SafePaymentActivity.class, "确认支付 ¥278.00");
        payWithAlipay("9000");
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        shows(Screens.next(10000), SuccessPayActivity.class);
        // Paying for commodity 4002 extends the same entry to 2028-12-31 23:59:59 and buys tiku
        // for course 101.
        assertEquals("4002", order(0).get("CommodityId").getAsString());
        assertEquals("2028-12-31 23:59:59", bank.get("endTime").getAsString());
        assertTrue(backend.bought(user(), "101", "tiku"));

        // as ClassFragment opens it for a chapter not bought
        home.startActivity(new Intent(home, SelectServicesActivity.class).putExtra("nodeid", "v1012").putExtra("module", "video")
                .putExtra("fromid", 4));
        // The chapter has 4 lessons unbought; 4 × 30.00 at the 8折 bundle rate is 96.00, the total
        // once id_buy_not_rb is ticked.
        select = shows(Screens.next(2000), SelectServicesActivity.class, "第一章 章节课", "共4个课时还未购买，打包购买再8折", "￥30.00");
        ((CheckBox) select.findViewById(R.id.id_buy_not_rb)).setChecked(true);
        shows(select, SelectServicesActivity.class, "￥96.00");
        select.findViewById(R.id.id_commit).performClick();
        shows(Screens.next(3000), SafePaymentActivity.class, "确认支付 ¥96.00");
        // The chapter order is the second one placed, saved at 96.00 and unpaid.
        assertEquals("96.00", order(1).get("price").getAsString());
        assertEquals("0", order(1).get("state").getAsString());

        // An unknown node id 9999 leaves nothing to choose.
        home.startActivity(new Intent(home, SelectServicesActivity.class).putExtra("nodeid", "9999").putExtra("fromid", 4));
        shows(Screens.next(2000), SelectServicesActivity.class, "暂无商品可选");

        // nothing in the app starts the subject choice for upgrades: started as it is written to be
        home.startActivity(new Intent(home, ChooseUpgradeSubjectsActivity.class));
        ChooseUpgradeSubjectsActivity subjects = shows(Screens.next(2000), ChooseUpgradeSubjectsActivity.class,
                "初级会计实务", "经济法基础");
        // upgrade_subject_tv leads to the same bank packages as the home page's upgrade.
        subjects.findViewById(R.id.upgrade_subject_tv).performClick();
        shows(Screens.next(2000), SelectServicesActivity.class, "题库 12个月", "题库 24个月");
    }

    @Test
    public void aRechargeAddsToTheBalanceOnlyWhenPaidAndIsListedInTheDetails() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(1000);
        home.findViewById(R.id.wallet_ll).performClick();
        MyWalletActivity wallet = shows(Screens.next(2000), MyWalletActivity.class, "0.00", "50学币", "100学币", "¥50.00");
        // 0.01学币 must not be among the recharge amounts shown.
        assertFalse(Screens.texts(wallet).contains("0.01学币"));
        wallet.findViewById(R.id.immediate_recharge_tv).performClick();
        SafePaymentActivity pay = shows(Screens.next(2000), SafePaymentActivity.class, "确认支付 ¥50.00");
        // Unpaid by default, the first tap ends in 支付已取消 and user 1's balance stays 0.
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        shows(pay, SafePaymentActivity.class, "支付已取消");
        assertEquals(0, backend.store.getAsJsonObject("balances").get("1").getAsDouble(), 0);

        payWithAlipay("9000");
        Screens.settle(1000); // a second tap within a second is taken for a double tap and ignored
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        shows(pay, SafePaymentActivity.class, "充值成功");
        // With 9000 set, the 50.00 recharge reaches the balance.
        assertEquals(50, backend.store.getAsJsonObject("balances").get("1").getAsDouble(), 0);
        Screens.tapText(pay, "确定");

        // 100 more, then a purchase paid from the balance
        Screens.tapText(wallet, "100学币");
        wallet.findViewById(R.id.immediate_recharge_tv).performClick();
        pay = shows(Screens.next(2000), SafePaymentActivity.class, "确认支付 ¥100.00");
        payWithAlipay("9000");
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        shows(pay, SafePaymentActivity.class, "充值成功");
        Screens.tapText(openDetails("3001", null), "立即购买  ￥99.00");
        shows(Screens.next(2000), ConfirmationOrdersActivity.class, "￥79.20").findViewById(R.id.id_pay).performClick();
        // The payment screen shows a balance of 150.00, the two recharges of 50 and 100 added
        // together.
        pay = shows(Screens.next(3000), SafePaymentActivity.class, "150.00");
        pay.findViewById(R.id.pay_safe_cb_balance_container).performClick();
        Screens.settle(1000);
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        // Paying from the balance asks for confirmation in a dialog first.
        assertTrue(Screens.texts(pay).contains("您将花费79.20学币，确认购买？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_commit).performClick();
        shows(Screens.next(10000), SuccessPayActivity.class);
        // 150.00 − 79.20 leaves 70.80, compared within 0.001 as doubles.
        assertEquals(70.8, backend.store.getAsJsonObject("balances").get("1").getAsDouble(), 0.001);
        assertTrue(backend.bought(user(), "101", "yati"));
        wallet.findViewById(R.id.detailed_ll).performClick();
        ConsumptionDetailsActivity details = shows(Screens.next(2000), ConsumptionDetailsActivity.class,
                "学币充值", "+50.00", "+100.00", "初级会计实务 考前押题密训");

        // 23 entries are three pages; a failed third page is asked again by the next load-more
        for (int i = 0; i < 20; i++) {
            // Each copy of the first log entry gets its own orderid, more0 to more19, so there are
            // 3 + 20 = 23 entries in all.
            JsonObject entry = backend.list("walletLog").get(0).getAsJsonObject().deepCopy();
            entry.addProperty("orderid", "more" + i);
            backend.list("walletLog").add(entry);
        }
        // onRefresh loads from the first page again, and the first onLoadMore asks for the second.
        details.onRefresh();
        Screens.settle(1000);
        details.onLoadMore();
        Screens.settle(1000);
        // apiBaseUrl points at a path that does not exist, so the third page fails; the real URL
        // is then put back before the retry.
        String api = App.apiBaseUrl;
        App.apiBaseUrl = backend.baseUrl() + "/gone";
        details.onLoadMore();
        Screens.settle(1000);
        App.apiBaseUrl = api;
        details.onLoadMore();
        Screens.settle(1000);
        // All 23 entries end up in the private details list, so the failed page was fetched again,
        // once.
        assertEquals(23, ReflectionHelpers.<List<?>>getField(details, "details").size());
    }

    @Test
    public void couponsListByStateLeadToTheirGoodsAndPendingOrdersArePaidFromTheOrderList() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.main_mybar_ll).performClick();
        Screens.settle(1000);
        home.findViewById(R.id.coupon_ll).performClick();
        // Coupons are counted by state as 2 unused, 1 used and 1 expired.
        MyCouponActivity coupons = shows(Screens.next(2000), MyCouponActivity.class, "未使用(2)", "已使用(1)", "已过期(1)",
                "押题八折券", "新人券", "旧版满减券");
        // 去使用 opens the goods that coupon fits, both 考前押题 courses.
        Screens.tapText(coupons, "去使用");
        CommondityChooseActivity goods = shows(Screens.next(2000), CommondityChooseActivity.class,
                "初级会计实务 考前押题密训", "经济法基础 考前押题");
        Screens.tapText(goods, "初级会计实务 考前押题密训");
        CommodityDetailsActivity details = shows(Screens.next(2000), CommodityDetailsActivity.class, "立即购买  ￥99.00");
        Screens.tapText(details, "立即购买  ￥99.00");
        ConfirmationOrdersActivity confirm = shows(Screens.next(2000), ConfirmationOrdersActivity.class, "押题八折券");
        confirm.findViewById(R.id.id_pay).performClick();
        // No result is set, so this payment leaves the order pending; the test waits until the
        // backend holds it.
        shows(Screens.next(3000), SafePaymentActivity.class, "确认支付 ¥79.20").findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Screens.settleUntil(() -> backend.list("orders").size() > 0);

        // Going home and back to My reloads the tab, whose unpaid count must reach 1 and raise the
        // red dot.
        home.findViewById(R.id.main_homebar_ll).performClick();
        Screens.settle(1500);
        home.findViewById(R.id.main_mybar_ll).performClick();
        shows(home, MainActivity.class, "钱包");
        Screens.settleUntil(() -> ((TextView) home.findViewById(R.id.order_notbuy_num)).length() > 0);
        assertTrue(MainActivity.showRedDot);
        assertEquals("1", ((TextView) home.findViewById(R.id.order_notbuy_num)).getText().toString());
        home.findViewById(R.id.order_ll).performClick();
        MyOrderActivity orders = shows(Screens.next(2000), MyOrderActivity.class, "初级会计实务 考前押题密训", "待付款");
        Screens.tapText(orders, "初级会计实务 考前押题密训");
        // The order keeps its list price of 99.00; the coupon brings it to 79.20 again on the
        // payment screen.
        OrderDetailsActivity detail = shows(Screens.next(2000), OrderDetailsActivity.class, "待付款", "￥99.00");
        detail.findViewById(R.id.immediate_payment_tv).performClick();
        SafePaymentActivity pay = shows(Screens.next(3000), SafePaymentActivity.class, "押题八折券", "确认支付 ¥79.20");
        payWithAlipay("9000");
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        shows(Screens.next(10000), SuccessPayActivity.class);
        assertEquals("1", order(0).get("state").getAsString());
        // Once paid, the order shows under 已付款.
        orders.findViewById(R.id.payment_made_ll).performClick();
        shows(orders, MyOrderActivity.class, "已付款");
    }
}
