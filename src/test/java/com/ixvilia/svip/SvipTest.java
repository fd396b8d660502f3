/*
 * Robolectric tests of the SVIP page. Each test signs in, loads set-up info through DialogLoader,
 * opens SvipFragment and reads its two packet rows. The first test pays through the SDK and marks
 * that order paid on the test server before opening the page, then expects enabled buttons and a
 * contact dialog. The second test uses an account with nothing paid and expects both buttons
 * disabled.
 */
package com.ixvilia.svip;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.JoinGroupDialog;
import com.ixvilia.stub.routes.PayRoutes;
import com.ixvilia.widget.DialogLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SvipTest {

    // loads the user's set-up info as the user centre does, opens the SVIP page; returns its packet rows
    private ListView openSvip() throws Exception {
        // The callback is empty. The wait on SetUpInfo.isExitSetUp below is what shows that the
        // load has finished.
        DialogLoader.loadSetUpInfo(activity, () -> { });
        waitFor(SetUpInfo::isExitSetUp);
        open(new SvipFragment());
        ListView packets = view("zz_lv_svip_packet");
        // The adapter arrives asynchronously, so the test polls until it exists and holds exactly
        // two rows. The tests read rows 0 and 1, which rely on that count.
        waitFor(() -> packets.getAdapter() != null && packets.getAdapter().getCount() == 2);
        return packets;
    }

    @Test
    public void packetsShowTheirPropsAndContactOpensTheWechatDialog() throws Exception {
        signIn("player01", "123456"); // paid 800, then 200 through the SDK: an order the billing stand-in is told is paid
        click(view(pay(200, 1).getView(), "zz_btn_pay_wechat"));
        // An order id exists only once PayRoutes has recorded the pay request, so the test waits
        // for the map to fill before marking its first key paid.
        waitFor(() -> !PayRoutes.orders.isEmpty());
        PayRoutes.markPaid(PayRoutes.orders.keySet().iterator().next());
        ListView packets = openSvip();
        // The adapter builds row 1, the second packet, directly, with no layout pass from the
        // list.
        View row = packets.getAdapter().getView(1, null, packets);
        assertEquals("累计充值5000元", text(row, "zz_tv_packet_name"));
        GridView props = view(row, "zz_gv_packet");
        View prop = props.getAdapter().getView(1, null, props);
        assertEquals("50", text(prop, "zz_tv_packet_num"));
        assertEquals("钻石", text(prop, "zz_tv_packet_name"));
        View receive = view(row, "zz_btn_receive");
        assertTrue(receive.isEnabled() && view("zz_btn_qq_friend").isEnabled());
        // the contact answer carries a WeChat id, which wins over the QQ number
        waitFor(() -> {
            // The click is retried on every poll until the latest dialog is a JoinGroupDialog, so
            // a click that opens nothing yet does not fail the test.
            receive.performClick();
            return ShadowDialog.getLatestDialog() instanceof JoinGroupDialog;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("zz2217svip", text(dialog, "zz_tv_group_number"));
        assertEquals(View.GONE, view(dialog, "zz_btn_join_group").getVisibility());
    }

    @Test
    public void belowOneThousandPaidTheButtonsAreDisabled() throws Exception {
        signIn("player02", "abc123"); // paid 0
        ListView packets = openSvip();
        assertFalse(view(packets.getAdapter().getView(0, null, packets), "zz_btn_receive").isEnabled());
        assertFalse(view("zz_btn_qq_friend").isEnabled());
    }
}
