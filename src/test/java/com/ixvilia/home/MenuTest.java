package com.ixvilia.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkFacade;
import com.ixvilia.TestSupport;
import com.ixvilia.community.CommunityFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.moregame.MoreGameFragment;
import com.ixvilia.playergroup.PlayerGroupFragment;
import com.ixvilia.svip.SvipFragment;
import com.ixvilia.vip.VipFragment;
import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.widget.AppConfig;
import com.se7en.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Activity activity;

    private void login(boolean landscape, String gameId) throws Exception {
        activity = TestSupport.start();
        TestSupport.login(activity, "player01", "123456", new BaseCallBack() {
            public void success(int code, String data) {
            }

            public void failed(int code, String msg) {
            }
        });
        AppConfig.landscape = landscape;
        AppConfig.gameId = gameId;
    }

    private int id(String name) {
        return ResUtil.getResId(name, "id", activity);
    }

    private View button() {
        return activity.getWindow().getDecorView().findViewById(id("zz_float_menu"));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(View view) {
        idle();
        view.performClick();
        idle();
    }

    private DialogFragment centre() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("zz_user_centre");
    }

    private View find(String name) {
        return centre().getView().findViewById(id(name));
    }

    private String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    private Fragment page() {
        centre().getChildFragmentManager().executePendingTransactions();
        return centre().getChildFragmentManager().findFragmentById(id("zz_fragment_container"));
    }

    /** The lines under a section (0 gifts, 1 notices, 2 games) of the portrait list. */
    private ViewGroup lines(int section) {
        ListView list = (ListView) find("zz_lv_item_2");
        return (ViewGroup) list.getAdapter().getView(section, null, list).findViewById(id("zz_ll_section_lines"));
    }

    private String line(ViewGroup lines, int i) {
        return ((TextView) lines.getChildAt(i).findViewById(id("zz_tv_line_title"))).getText().toString();
    }

    private void openPortraitHome(String gameId) throws Exception {
        login(false, gameId);
        tap(button());
        TestSupport.waitFor(() -> ((ListView) find("zz_lv_item_2")).getAdapter() != null, 5000);
    }

    @Test
    public void floatingButtonShowsHidesAndOpensTheUserCentreOfTheOrientation() throws Exception {
        login(false, "2217");
        assertEquals(View.VISIBLE, button().getVisibility());
        SdkFacade.hideMenu();
        assertEquals(View.GONE, button().getVisibility());
        SdkFacade.showMenu();
        idle();
        tap(button());
        assertTrue(centre() instanceof MyDialogFragment);
        assertTrue(page() instanceof HomeFragment);
        assertEquals(View.GONE, button().getVisibility());
        tap(find("zz_tv_back_game"));
        assertNull(centre());
        assertEquals(View.VISIBLE, button().getVisibility());

        AppConfig.landscape = true;
        tap(button());
        assertTrue(centre() instanceof LeftMenuDialog);
        assertSame(centre(), LeftMenuDialog.instance);
        tap(find("zz_tv_back_game"));
        assertNull(LeftMenuDialog.instance);
        assertEquals(View.VISIBLE, button().getVisibility());
    }

    @Test
    public void portraitHomeShowsTheHeaderMenuAndTheGiftNoticeGameList() throws Exception {
        openPortraitHome("2217");
        TestSupport.waitFor(() -> text("zz_tv_name").length() > 0, 5000);
        assertEquals("星河", text("zz_tv_name"));
        assertEquals("120", text("zz_tv_coin"));
        assertEquals(ResUtil.getResId("zz_vip2_03", "mipmap", activity),
                shadowOf(((ImageView) find("zz_img_vip_grade")).getDrawable()).getCreatedFromResId());
        assertEquals(1, lines(0).getChildCount());
        assertEquals("新手礼包", line(lines(0), 0));
        assertEquals("游戏资讯第22期", line(lines(1), 0));
        assertEquals("游戏资讯第21期", line(lines(1), 1));
        assertEquals("星河传说", line(lines(2), 0));
        assertEquals("指尖消消乐", line(lines(2), 1));
        tap(lines(2).getChildAt(1));
        assertEquals(MoreGameFragment.class, page().getClass());
        centre().getChildFragmentManager().popBackStackImmediate();
        idle();

        RecyclerView menu = (RecyclerView) find("zz_lv_item1");
        assertEquals(6, menu.getAdapter().getItemCount());
        View web = menu.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, web.findViewById(id("zz_img_menu_tip")).getVisibility());
        assertEquals(View.GONE, menu.findViewHolderForAdapterPosition(2).itemView.findViewById(id("zz_img_menu_tip")).getVisibility());
        tap(web);
        assertFalse(SystemUtil.getSharedBoolean(AppConfig.sharedKeyPrefix + "101", true));
        assertEquals(TestSupport.server.url() + "/api/page/activity?isSDK=true", page().getArguments().getString("url"));
    }

    @Test
    public void portraitMenuOpensTheFixedPagesFromTheLastFourEntries() throws Exception {
        openPortraitHome("2217");
        Class<?>[] pages = {VipFragment.class, CommunityFragment.class, SvipFragment.class, PlayerGroupFragment.class};
        for (int i = 0; i < 4; i++) {
            RecyclerView menu = (RecyclerView) find("zz_lv_item1");
            menu.scrollToPosition(2 + i);
            idle();
            tap(menu.findViewHolderForAdapterPosition(2 + i).itemView);
            assertEquals(pages[i], page().getClass());
            centre().getChildFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void portraitNoticesAreToppedUpWithPlatformNotices() throws Exception {
        openPortraitHome("9999");
        assertEquals(2, lines(1).getChildCount());
        assertEquals("平台维护公告", line(lines(1), 0));
        assertEquals("防沉迷系统说明", line(lines(1), 1));
        tap(lines(1).getChildAt(0));
        assertEquals(TestSupport.server.url() + "/api/page/notice?id=22", page().getArguments().getString("url"));
    }

    @Test
    public void landscapeCentreShowsTipsOpensTheFirstWebEntryAndTheFixedRows() throws Exception {
        login(true, "2217");
        tap(button());
        TestSupport.waitFor(() -> page() instanceof WebViewFragment, 5000);
        assertEquals("星河", text("zz_tv_name"));
        assertEquals(View.VISIBLE, find("zz_img_gift_tip").getVisibility());
        assertEquals(View.GONE, find("zz_img_setting_tip").getVisibility());
        assertFalse(SystemUtil.getSharedBoolean(AppConfig.sharedKeyPrefix + "101", true));
        ListView menu = (ListView) find("zz_lv_pop_menu");
        Class<?>[] pages = {CommunityFragment.class, SvipFragment.class, MoreGameFragment.class, PlayerGroupFragment.class};
        for (int i = 0; i < 4; i++) {
            menu.performItemClick(null, 2 + i, 2 + i);
            assertEquals(pages[i], page().getClass());
        }
    }
}
