package com.prisavan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.activities.CumulativeCustomerActivity;
import com.prisavan.activities.CumulativeOrderActivity;
import com.prisavan.activities.MyAccountActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.RecommendationRulesActivity;
import com.prisavan.activities.WithdrawalSuccessActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Activity main = AgreementTest.myTab(backend);
        main.findViewById(R.id.extension_ll).performClick();
        Activity centre = Screens.next(2000);
        assertTrue(centre instanceof PromotionCenterActivity);
        Screens.settle(500);
        int[] entries = {R.id.extension_tv, R.id.order_rl, R.id.customer_rl, R.id.immediate_withdrawals_tv};
        Class<?>[] screens = {RecommendationRulesActivity.class, CumulativeOrderActivity.class,
                CumulativeCustomerActivity.class, MyAccountActivity.class};
        Activity screen = null;
        for (int i = 0; i < entries.length; i++) {
            centre.findViewById(entries[i]).performClick();
            screen = Screens.next(2000);
            assertTrue(screens[i].isInstance(screen));
            Screens.settle(300);
        }
        screen.findViewById(R.id.id_tv_look_account).performClick();
        assertTrue(Screens.next(2000) instanceof AccountDetailActivity);
        Screens.settle(300);
        // as MyAccountActivity opens it after a withdrawal
        Robolectric.buildActivity(WithdrawalSuccessActivity.class, new Intent().putExtra("wxTitle", "学员一")
                .putExtra("state", "0").putExtra("time", "2026-12-14 08:00:00").putExtra("money", "10.00")).setup();
        Screens.settle(300);
    }
}
