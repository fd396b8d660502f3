/*
 * Drives the floating menu button and the user centre it opens, in portrait and landscape, against
 * the seeded server. The local signIn sets the orientation flag and game id after signing in, and
 * the flag picks MyDialogFragment or LeftMenuDialog when the button is clicked. Helpers find the
 * centre by its fragment tag and the page in its container after flushing pending child
 * transactions, and build rows of the portrait list's sections. Some tests replace a server route
 * before clicking so the centre loads different data.
 */
package com.ixvilia.home;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvilia.SdkFacade;
import com.ixvilia.SdkManager;
import com.ixvilia.TestSupport;
import com.ixvilia.account.SetupFragment;
import com.ixvilia.community.CommunityFragment;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.ResUtil;
import com.ixvilia.moregame.MoreGameFragment;
import com.ixvilia.playergroup.PlayerGroupFragment;
import com.ixvilia.stub.PlatformServer;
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

    private void signIn(boolean landscape, String gameId) throws Exception {
        TestSupport.signIn("player01", "123456");
        // Set after the sign-in; the first test flips landscape between clicks and gets the other
        // dialog, so the flag is read when the button is clicked.
        AppConfig.landscape = landscape;
        AppConfig.gameId = gameId;
    }

    private View button() {
        return view(activity.getWindow().getDecorView(), "zz_float_menu");
    }

    private DialogFragment centre() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("zz_user_centre");
    }

    private <V extends View> V find(String name) {
        return view(centre().getView(), name);
    }

    private Fragment page() {
        // Flushing pending child transactions lets a page committed by the last click be found at
        // once.
        centre().getChildFragmentManager().executePendingTransactions();
        return centre().getChildFragmentManager().findFragmentById(id("zz_fragment_container"));
    }

    /** The lines under a section (0 gifts, 1 notices, 2 games) of the portrait list. */
    private ViewGroup lines(int section) {
        ListView list = find("zz_lv_item_2");
        // Each adapter position is a whole section; a null convertView builds a fresh row from the
        // adapter's current data.
        return view(list.getAdapter().getView(section, null, list), "zz_ll_section_lines");
    }

    private String line(ViewGroup lines, int i) {
        return text(lines.getChildAt(i), "zz_tv_line_title");
    }

    private void openPortraitHome(String gameId) throws Exception {
        signIn(false, gameId);
        click(button());
        // The list adapter is set only once the server data arrives.
        waitFor(() -> ((ListView) find("zz_lv_item_2")).getAdapter() != null);
    }

    @Test
    public void floatingButtonShowsHidesAndOpensTheUserCentreOfTheOrientation() throws Exception {
        signIn(false, "2217");
        assertEquals(View.VISIBLE, button().getVisibility());
        // hideMenu and showMenu toggle the button; it is also hidden while the centre is open and
        // shown again after back-to-game.
        SdkFacade.hideMenu();
        assertEquals(View.GONE, button().getVisibility());
        SdkFacade.showMenu();
        click(button());
        assertTrue(centre() instanceof MyDialogFragment);
        assertTrue(page() instanceof HomeFragment);
        assertEquals(View.GONE, button().getVisibility());
        click(find("zz_tv_back_game"));
        assertNull(centre());
        assertEquals(View.VISIBLE, button().getVisibility());
        click(button());
        // Cancelling the dialog is a separate path from the back-to-game row; idle lets the
        // dismissal finish before the check.
        centre().getDialog().cancel(); // the back key or a touch outside
        idle();
        assertNull(centre());

        AppConfig.landscape = true;
        click(button());
        assertTrue(centre() instanceof LeftMenuDialog);
        // LeftMenuDialog keeps a static instance, which back-to-game clears.
        assertSame(centre(), LeftMenuDialog.instance);
        click(find("zz_tv_back_game"));
        assertNull(LeftMenuDialog.instance);
        assertEquals(View.VISIBLE, button().getVisibility());
        click(button());
        centre().getDialog().cancel();
        idle();
        assertNull(centre());
        assertEquals(View.VISIBLE, button().getVisibility());

        // signed out, login closed: the button leads back to login, not to an empty user centre
        SdkManager.getInstance().logout();
        waitFor(() -> LoginDialog.current != null && LoginDialog.current.isShowing());
        click(view(LoginDialog.current, "zz_img_close"));
        // Letting a second pass lets the login dialog's closing settle before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button().performClick(); // checked before any answer from the server comes in
        activity.getFragmentManager().executePendingTransactions();
        // No centre opens, and the login dialog is shown again instead.
        assertNull(centre());
        assertTrue(LoginDialog.current.isShowing());
    }

    @Test
    public void portraitHomeShowsTheHeaderMenuAndTheGiftNoticeGameList() throws Exception {
        openPortraitHome("2217");
        // The header fills in only after the user info arrives.
        waitFor(() -> text(centre().getView(), "zz_tv_name").length() > 0);
        assertEquals("星河", text(centre().getView(), "zz_tv_name"));
        assertEquals("120", text(centre().getView(), "zz_tv_coin"));
        // The account's VIP grade selects the zz_vip2_03 image.
        assertEquals(ResUtil.getResId("zz_vip2_03", "mipmap", activity),
                shadowOf(((ImageView) find("zz_img_vip_grade")).getDrawable()).getCreatedFromResId());
        assertEquals(1, lines(0).getChildCount());
        assertEquals("新手礼包", line(lines(0), 0));
        assertEquals("游戏资讯第22期", line(lines(1), 0));
        assertEquals("游戏资讯第21期", line(lines(1), 1));
        assertEquals("星河传说", line(lines(2), 0));
        assertEquals("指尖消消乐", line(lines(2), 1));
        // The second game line opens MoreGameFragment; popping back and idling returns to home for
        // the menu checks.
        click(lines(2).getChildAt(1));
        assertEquals(MoreGameFragment.class, page().getClass());
        centre().getChildFragmentManager().popBackStackImmediate();
        idle();

        RecyclerView menu = find("zz_lv_item1");
        assertEquals(6, menu.getAdapter().getItemCount());
        View web = menu.findViewHolderForAdapterPosition(0).itemView;
        // The first entry shows a tip dot while the third does not; clicking it stores false under
        // sharedKeyPrefix plus 101, read back with true as the default, and opens the activity
        // page with isSDK=true.
        assertEquals(View.VISIBLE, view(web, "zz_img_menu_tip").getVisibility());
        assertEquals(View.GONE, view(menu.findViewHolderForAdapterPosition(2).itemView, "zz_img_menu_tip").getVisibility());
        click(web);
        assertFalse(SystemUtil.getSharedBoolean(AppConfig.sharedKeyPrefix + "101", true));
        assertEquals(server.url() + "/api/page/activity?isSDK=true", page().getArguments().getString("url"));
    }

    @Test
    public void portraitGameListTakesTheOneRecommendedGameThereIs() throws Exception {
        signIn(false, "2217");
        // With no new games and one recommended game, the game section shows that one game only.
        server.route("GET", "/api/games", req -> PlatformServer.ok("{\"new_games\": [], \"recommend_games\": [{\"name\": \"指尖消消乐\", "
                + "\"game_home_list_logo_url\": \"\", \"game_enter_game_url\": \"\", \"package_name\": \"\"}]}"));
        click(button());
        waitFor(() -> ((ListView) find("zz_lv_item_2")).getAdapter() != null);
        assertEquals(1, lines(2).getChildCount());
        assertEquals("指尖消消乐", line(lines(2), 0));
    }

    @Test
    public void portraitMenuOpensTheFixedPagesFromTheLastFourEntries() throws Exception {
        openPortraitHome("2217");
        Class<?>[] pages = {VipFragment.class, CommunityFragment.class, SvipFragment.class, PlayerGroupFragment.class};
        for (int i = 0; i < 4; i++) {
            RecyclerView menu = find("zz_lv_item1");
            // Scrolling and idling make sure the view holder at 2 + i exists before it is clicked;
            // entries 2 to 5 map in order to the four fixed pages.
            menu.scrollToPosition(2 + i);
            idle();
            click(menu.findViewHolderForAdapterPosition(2 + i).itemView);
            assertEquals(pages[i], page().getClass());
            // Popping back restores the home page so the next entry is clicked from there.
            centre().getChildFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void switchAccountFromSettingsClosesTheUserCentreAndShowsLogin() throws Exception {
        openPortraitHome("2217");
        click(find("zz_ll_setting"));
        // Switching account from settings closes the centre and shows login, and the "success 7"
        // message must have been reported through told.
        click(view(page().getView(), "zz_tv_switch"));
        waitFor(() -> LoginDialog.current != null && LoginDialog.current.isShowing());
        activity.getFragmentManager().executePendingTransactions();
        assertNull(centre());
        assertTrue(told("success 7"));
    }

    @Test
    public void portraitNoticesAreToppedUpWithPlatformNotices() throws Exception {
        // With game id 9999 the notice section holds two platform notices, and the first opens the
        // notice page for id 22.
        openPortraitHome("9999");
        assertEquals(2, lines(1).getChildCount());
        assertEquals("平台维护公告", line(lines(1), 0));
        assertEquals("防沉迷系统说明", line(lines(1), 1));
        click(lines(1).getChildAt(0));
        assertEquals(server.url() + "/api/page/notice?id=22", page().getArguments().getString("url"));
    }

    @Test
    public void landscapeCentreShowsTipsOpensTheFirstWebEntryAndTheFixedRows() throws Exception {
        signIn(true, "2217");
        click(button());
        // In landscape the centre opens a web page on its own, which also clears the tip flag,
        // while the gift tip shows and the setting tip stays hidden.
        waitFor(() -> page() instanceof WebViewFragment);
        assertEquals("星河", text(centre().getView(), "zz_tv_name"));
        assertEquals(View.VISIBLE, find("zz_img_gift_tip").getVisibility());
        assertEquals(View.GONE, find("zz_img_setting_tip").getVisibility());
        assertFalse(SystemUtil.getSharedBoolean(AppConfig.sharedKeyPrefix + "101", true));
        ListView menu = find("zz_lv_pop_menu");
        Class<?>[] pages = {CommunityFragment.class, SvipFragment.class, MoreGameFragment.class, PlayerGroupFragment.class};
        for (int i = 0; i < 4; i++) {
            // List rows 2 to 5 open the four fixed pages in order.
            menu.performItemClick(null, 2 + i, 2 + i);
            assertEquals(pages[i], page().getClass());
        }
    }

    @Test
    public void landscapeFixedRowsOpenBeforeTheMenuHasLoaded() throws Exception {
        signIn(true, "2217");
        // The menu request fails with 500, yet the settings row still opens SetupFragment, since
        // the fixed rows do not wait for the menu.
        server.route("GET", "/api/menu", req -> PlatformServer.fail(500, "服务器繁忙"));
        click(button());
        click(find("zz_ll_setting"));
        assertTrue(page() instanceof SetupFragment);
    }
}
