/*
 * Walks through the promotion centre from the My tab against a shared BackendServer. The test adds
 * a paid order by another user and checks the figures the centre derives from it. It then opens
 * each of the centre's entry screens in turn, withdraws the whole balance, and checks the
 * backend's withdrawal and certification records and the entries in the account detail. The entry
 * screens are driven by three parallel arrays: the view to tap, the activity class expected, and a
 * text that must appear. These arrays must stay the same length and in the same order.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.activities.CumulativeCustomerActivity;
import com.prisavan.activities.CumulativeOrderActivity;
import com.prisavan.activities.MyAccountActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.RecommendationRulesActivity;
import com.prisavan.activities.WithdrawalSuccessActivity;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The promotion centre is for other products (hidden on this build's My tab): its screens open as their starters open them. */
@RunWith(RobolectricTestRunner.class)
public class PromotionCenterTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void thePromotionScreensOpenWithoutError() throws Exception {
        // a paid order of 学员二, whom the seed's referral made 学员一's customer: 10% of 99.00 is 学员一's commission
        backend.list("orders").add(JsonParser.parseString("{orderguid:'g-p1',uid:'2',CommodityId:'3001',"
                + "CommodityTitle:'初级会计实务 考前押题密训',price:'99.00',realPrice:'99.00',state:'1',finishtime:'2026-01-06 09:00:00'}"));
        Activity main = AgreementTest.myTab(backend);
        main.findViewById(R.id.extension_ll).performClick();
        Activity centre = Screens.next(2000);
        assertTrue(centre instanceof PromotionCenterActivity);
        // Waits until the commission shows: 10% of 99.00 is 9.90, which is the withdrawable
        // amount, from one customer and one order.
        SettingsTest.waitFor(centre, "9.90");
        assertEquals("9.90", ((TextView) centre.findViewById(R.id.withdrawable_tv)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.customer_tv)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.order_tv)).getText().toString());
        assertTrue(Screens.texts(SettingsTest.waitFor(centre, "考前押题密训")).contains("考前押题密训")); // the category's featured goods
        // Index i in each array belongs together: tapping entries[i] must start screens[i], and
        // that screen must come to show results[i].
        int[] entries = {R.id.extension_tv, R.id.order_rl, R.id.customer_rl, R.id.immediate_withdrawals_tv};
        Class<?>[] screens = {RecommendationRulesActivity.class, CumulativeOrderActivity.class,
                CumulativeCustomerActivity.class, MyAccountActivity.class};
        String[] results = {"1、如何推广？", "(初级会计实务 考前押题密训)", "2026-01-05 10:00:00", "到账微信号（学员一的微信）"};
        // Keeps the last screen opened, the account screen, for the withdrawal after the loop.
        Activity screen = null;
        for (int i = 0; i < entries.length; i++) {
            centre.findViewById(entries[i]).performClick();
            screen = Screens.next(2000);
            assertTrue(screens[i].isInstance(screen));
            assertTrue(Screens.texts(SettingsTest.waitFor(screen, results[i])).contains(results[i]));
        }
        // The account screen shows the balance as 9.9, without the trailing zero.
        assertTrue(Screens.texts(screen).contains("9.9"));
        // a withdrawal of all of it, with the name and id card the first one certifies
        screen.findViewById(R.id.id_ll_four).performClick();
        ((TextView) screen.findViewById(R.id.id_et_name)).setText("张三");
        ((TextView) screen.findViewById(R.id.id_et_card)).setText("110101199001011234");
        screen.findViewById(R.id.id_image_commit).performClick();
        // Submitting opens a transfer dialog, and its commit button sends the withdrawal request.
        Dialog transfer = ShadowDialog.getLatestDialog();
        transfer.findViewById(R.id.id_commit).performClick();
        transfer.dismiss(); // its pre-draw listener lays the window out again each frame, which a paused looper never passes
        Activity done = Screens.next(2000);
        assertTrue(done instanceof WithdrawalSuccessActivity);
        assertTrue(Screens.texts(done).contains("待审核"));
        // The full 9.90 must be requested, and the certification must keep the name that was typed
        // in.
        assertEquals("9.90", backend.find("withdrawals", "uid", "1").get("amount").getAsString());
        assertEquals("张三", backend.find("certifications", "uid", "1").get("trueName").getAsString());
        screen.findViewById(R.id.id_tv_look_account).performClick();
        Activity detail = Screens.next(2000);
        assertTrue(detail instanceof AccountDetailActivity);
        // The test waits for the detail to show the withdrawal as -9.90, then checks that it also
        // lists the commission as +9.90.
        assertTrue(Screens.texts(SettingsTest.waitFor(detail, "-9.90")).contains("+9.90"));
    }
}
