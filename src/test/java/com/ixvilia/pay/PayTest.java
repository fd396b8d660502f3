/*
 * Checks payments from the pay dialog and from the coin recharge page. pay(price, count) opens the
 * dialog with the total shown. Choosing a way to pay makes the server record an order in
 * PayRoutes.orders and opens its web page in the dialog. The game's callback then receives
 * 'success 3 <order id>' for a paid order, 'failed 5' for an unpaid one and 'failed 6' when the
 * dialog is closed without a choice. AppConfig.payLimitChecker can stop a payment before any of
 * this happens.
 */
package com.ixvilia.pay;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Rect;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.ixvilia.BaseFragment;
import com.ixvilia.account.SetupFragment;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.stub.routes.PayRoutes;
import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.widget.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void noChecker() {
        // payLimitChecker is static. Without this reset, the refusing checker would stop the
        // payments of tests that run after it.
        AppConfig.payLimitChecker = null;
    }

    // chooses a way to pay; returns the order the server made
    private JsonObject choose(PayDialog dialog, String way) throws Exception {
        view(dialog.getView(), way).performClick();
        // The web page appears in the dialog's frame only after the order exists, so the wait
        // comes first and the order is read afterwards.
        waitFor(() -> dialog.getChildFragmentManager().findFragmentById(id("zz_fl_pay_web")) instanceof WebViewFragment);
        // Takes the first value as the only one, because each test here makes at most one order.
        return PayRoutes.orders.values().iterator().next();
    }

    @Test
    public void payCreatesTheOrderAndAnUnpaidOrderIsReportedFailed() throws Exception {
        signIn("player01", "123456");
        PayDialog dialog = pay(6.00, 2);
        assertEquals("钻石", text(dialog.getView(), "zz_tv_pay_product"));
        // A price of 6.00 times a count of 2 gives the ¥12.00 shown and the money 12.0 the order
        // carries.
        assertEquals("¥12.00", text(dialog.getView(), "zz_tv_pay_money"));
        JsonObject order = choose(dialog, "zz_btn_pay_wechat");
        assertEquals(12.0, order.get("money").getAsDouble(), 0.001);
        assertEquals("10001", order.get("user_id").getAsString());
        assertEquals(4, order.get("pay_type").getAsInt());
        // the pay page's back: done paying
        BaseFragment page = (BaseFragment) dialog.getChildFragmentManager().findFragmentById(id("zz_fl_pay_web"));
        // Backing out of the pay page while the order is unpaid reports 'failed 5' and removes the
        // dialog.
        page.getBackView().performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("failed 5 支付未完成", results.get(0));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anOrderMarkedPaidIsReportedOnReturningToTheGame() throws Exception {
        signIn("player01", "123456");
        PayDialog dialog = pay(6.00, 2);
        JsonObject order = choose(dialog, "zz_btn_pay_alipay");
        PayRoutes.markPaid(order.get("order_id").getAsString());
        // the player comes back to the game from the pay app
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
        ReflectionHelpers.callInstanceMethod(activity, "performResume", from(boolean.class, false), from(String.class, "back"));
        waitFor(() -> !results.isEmpty());
        assertEquals("success 3 " + order.get("order_id").getAsString(), results.get(0));
    }

    @Test
    public void closingWithoutAWayToPayCancelsAndMakesNoOrder() throws Exception {
        signIn("player01", "123456");
        PayDialog dialog = pay(6.00, 2);
        view(dialog.getView(), "zz_tv_pay_close").performClick();
        idle();
        assertEquals("failed 6 ", results.get(0));
        // No way to pay was chosen, so the server holds no order.
        assertTrue(PayRoutes.orders.isEmpty());
    }

    @Test
    public void aRefusingPayLimitCheckerStopsThePayment() throws Exception {
        signIn("player01", "123456");
        double[] asked = new double[1];
        AppConfig.payLimitChecker = amount -> {
            asked[0] = amount;
            // A true result stops the payment. The checker is handed the dialog's total of 12.0,
            // and 12 > 10, so pay returns null.
            return amount > 10;
        };
        assertNull(pay(6.00, 2));
        assertEquals(12.0, asked[0], 0.001);
    }

    @Test
    public void coinRechargeMakesARechargeOrderAndReportsItUnpaid() throws Exception {
        signIn("player01", "123456");
        open(new SetupFragment());
        waitFor(() -> text("zz_tv_coin").endsWith("V币"));
        SetUpInfo.setInstance(null); // as before the user centre's header has loaded it
        click("zz_ll_coin");
        assertTrue(page() instanceof CoinRechargeFragment);
        waitFor(() -> "当前V币：120".equals(text("zz_tv_recharge_coin")));
        layout(640, 360); // a landscape phone: the last way to pay scrolls into sight
        View alipay = view("zz_btn_pay_alipay");
        // At 640 by 360 the button starts out of sight. Asking for its rectangle on screen must
        // scroll it fully into view, which the full-height visible rect then proves.
        alipay.requestRectangleOnScreen(new Rect(0, 0, alipay.getWidth(), alipay.getHeight()), true);
        Rect shown = new Rect();
        assertTrue(alipay.getGlobalVisibleRect(shown) && shown.height() == alipay.getHeight());
        ((RadioGroup) view("zz_rg_recharge")).check(2);
        click("zz_btn_pay_alipay");
        waitFor(() -> page() instanceof WebViewFragment);
        JsonObject order = PayRoutes.orders.values().iterator().next();
        assertEquals(30.0, order.get("money").getAsDouble(), 0.001);
        assertEquals(3, order.get("payment").getAsInt());
        ((BaseFragment) page()).getBackView().performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid recharge toasts and returns to the recharge page instead of leaving it.
        assertTrue(page() instanceof CoinRechargeFragment);
    }
}
