package com.ixvilia.gift;

import static com.ixvilia.account.Host.*;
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

    private static TextView child(View parent, String name) {
        return (TextView) parent.findViewById(id(name));
    }

    @Test
    public void serverTableMarksTodayAndGiftsAreClaimedByCategory() throws Exception {
        login("player01", "123456");
        open(new GiftFragment());
        ListView servers = (ListView) view("zz_lv_service"), gifts = (ListView) view("zz_lv_gift");
        waitFor(() -> servers.getAdapter().getCount() == 3 && gifts.getAdapter().getCount() == 3);
        View past = servers.getAdapter().getView(0, null, servers), today = servers.getAdapter().getView(1, null, servers);
        assertEquals(LocalDate.now().minusDays(2).toString().substring(5), child(past, "zz_tv_riqi").getText().toString());
        assertEquals("今天", child(today, "zz_tv_riqi").getText().toString());
        assertEquals("2服", child(today, "zz_tv_service").getText().toString());
        int blue = activity.getColor(ResUtil.getResId("zz_blue", "color", activity));
        assertEquals(blue, child(today, "zz_tv_shijian").getCurrentTextColor());
        assertNotEquals(blue, child(past, "zz_tv_shijian").getCurrentTextColor());

        // seed gifts: 1 category 0 without a group, 2 category 2 (QQ group), 3 category 1 (WeChat)
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) rows[i] = gifts.getAdapter().getView(i, null, gifts);
        assertEquals("领取", child(rows[0], "zz_tv_gift_btn").getText().toString());
        assertEquals("加群", child(rows[1], "zz_tv_gift_btn").getText().toString());
        assertEquals("关注", child(rows[2], "zz_tv_gift_btn").getText().toString());

        rows[0].findViewById(id("zz_tv_gift_btn")).performClick(); // asks the server for the group and keeps it
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof JoinGroupDialog);
        assertEquals("663322110", GiftInfo.getInstance().get(0).getQq_group());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("663322110", child(dialog.getWindow().getDecorView(), "zz_tv_group_number").getText().toString());

        rows[2].findViewById(id("zz_tv_gift_btn")).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof WechatGiftDialog && qr.isShowing());
        qr.findViewById(id("zz_img_qr_code")).performLongClick();
        assertEquals("example_account", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
