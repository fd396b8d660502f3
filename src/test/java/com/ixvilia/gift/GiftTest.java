/*
 * Signs in, opens the gift fragment and checks both lists against seeded data. It covers the
 * server table's date labels and today's highlight, and the gift button label picked by gift
 * category. It then follows the claim paths for a gift with no group and for a WeChat gift.
 */
package com.ixvilia.gift;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.dialog.JoinGroupDialog;
import com.ixvilia.login.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    @Test
    public void serverTableMarksTodayAndGiftsAreClaimedByCategory() throws Exception {
        signIn("player01", "123456");
        open(new GiftFragment());
        ListView servers = view("zz_lv_service"), gifts = view("zz_lv_gift");
        waitFor(() -> servers.getAdapter().getCount() == 3 && gifts.getAdapter().getCount() == 3);
        View past = servers.getAdapter().getView(0, null, servers), today = servers.getAdapter().getView(1, null, servers);
        // A past date is shown without its year: substring(5) of yyyy-MM-dd leaves MM-dd.
        assertEquals(LocalDate.now().minusDays(2).toString().substring(5), text(past, "zz_tv_riqi"));
        assertEquals("今天", text(today, "zz_tv_riqi"));
        assertEquals("2服", text(today, "zz_tv_service"));
        // Only today's time text takes the blue colour resource.
        int blue = activity.getColor(ResUtil.getResId("zz_blue", "color", activity));
        assertEquals(blue, ((TextView) view(today, "zz_tv_shijian")).getCurrentTextColor());
        assertNotEquals(blue, ((TextView) view(past, "zz_tv_shijian")).getCurrentTextColor());

        // seed gifts: 1 category 0 without a group, 2 category 2 (QQ group), 3 category 1 (WeChat)
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) rows[i] = gifts.getAdapter().getView(i, null, gifts);
        assertEquals("领取", text(rows[0], "zz_tv_gift_btn"));
        assertEquals("加群", text(rows[1], "zz_tv_gift_btn"));
        assertEquals("关注", text(rows[2], "zz_tv_gift_btn"));

        // A gift with no group first fetches one from the server, stores it on entry 0 of the
        // GiftInfo singleton and shows it in a JoinGroupDialog.
        rows[0].findViewById(id("zz_tv_gift_btn")).performClick(); // asks the server for the group and keeps it
        Dialog dialog = dialog(JoinGroupDialog.class);
        assertEquals("663322110", GiftInfo.getInstance().get(0).getQq_group());
        assertEquals("663322110", text(dialog, "zz_tv_group_number"));

        // A WeChat gift opens a QR dialog, and long-pressing the code copies the account name to
        // the clipboard.
        rows[2].findViewById(id("zz_tv_gift_btn")).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof WechatGiftDialog && qr.isShowing());
        qr.findViewById(id("zz_img_qr_code")).performLongClick();
        assertEquals("example_account", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
