package com.ixvilia.playergroup;

import static com.ixvilia.account.Host.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.dialog.JoinGroupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerGroupTest {

    @Test
    public void listsTheServersGroupsAndJoinsOne() throws Exception {
        login("player01", "123456");
        open(new PlayerGroupFragment());
        ListView groups = (ListView) view("zz_lv_group");
        waitFor(() -> groups.getAdapter().getCount() == 2);
        View row = groups.getAdapter().getView(1, null, groups);
        assertEquals("官方玩家二群", ((TextView) row.findViewById(id("zz_tv_group_name"))).getText().toString());
        row.findViewById(id("zz_btn_join")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof JoinGroupDialog && dialog.isShowing());
        assertEquals("663322111", ((TextView) dialog.findViewById(id("zz_tv_group_number"))).getText().toString());
    }
}
