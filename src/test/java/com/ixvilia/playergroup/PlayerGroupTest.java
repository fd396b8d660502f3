/*
 * Checks that the player-group page lists the server's two groups, and that a row's join button
 * opens a JoinGroupDialog showing that group's number.
 */
package com.ixvilia.playergroup;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.ixvilia.dialog.JoinGroupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerGroupTest {

    @Test
    public void listsTheServersGroupsAndJoinsOne() throws Exception {
        signIn("player01", "123456");
        open(new PlayerGroupFragment());
        ListView groups = view("zz_lv_group");
        waitFor(() -> groups.getAdapter().getCount() == 2);
        // Builds row 1, the second group, through the adapter so its name and join button can be
        // checked.
        View row = groups.getAdapter().getView(1, null, groups);
        assertEquals("官方玩家二群", text(row, "zz_tv_group_name"));
        view(row, "zz_btn_join").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof JoinGroupDialog && dialog.isShowing());
        assertEquals("663322111", text(dialog, "zz_tv_group_number"));
    }
}
