/*
 * Checks what the SDK does during a signed-in session. This covers sending the game's role to the
 * server, showing the notice, the online-time and night-limit dialogs, and logging out when the
 * token expires. It also covers the floating menu's life cycle, restoring a user from 2217.txt,
 * and the SDK's own statistics events. Most tests log player01 in and clear results first, then
 * change the server's account or advance the main looper's clock so the periodic checks run.
 */
package com.ixvilia.session;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixvilia.SdkFacade;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.dialog.ConfirmDialog;
import com.ixvilia.dialog.NoticeDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.ResUtil;
import com.ixvilia.stub.PlatformServer;
import com.ixvilia.stub.routes.SessionRoutes;
import com.ixvilia.widget.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    private void loginPlayer01() throws Exception {
        login("player01", "123456");
        waitFor(() -> told("success 1 "));
        // Clearing results after the login report lets each test check only the reports its own
        // steps cause.
        results.clear();
    }

    // The role the game sets is what the server holds
    @Test
    public void roleInfoReachesTheServer() throws Exception {
        loginPlayer01();
        GUserinfo role = new GUserinfo();
        role.setRole_name("剑圣");
        role.setServer_name("一区");
        SdkFacade.setUserInfo(role);
        // The role reaches the server asynchronously, so the test waits for the account to gain it
        // before reading it.
        waitFor(() -> server.account("player01").has("role"));
        JsonObject held = server.account("player01").getAsJsonObject("role");
        assertEquals("剑圣", held.get("role_name").getAsString());
        assertEquals("一区", held.get("server_name").getAsString());
    }

    @Test
    public void noticeDialogShowsTheServersNotice() throws Exception {
        loginPlayer01();
        SdkFacade.showNotice();
        NoticeDialog notice = dialog(NoticeDialog.class);
        assertEquals("系统公告", text(notice, "zz_tv_notice_title"));
        assertTrue(text(notice, "zz_tv_notice_content").contains("停服维护"));
    }

    // An online-time report over the guest limit shows its dialog with the exit button
    @Test
    public void onlineTimeLimitShowsItsDialog() throws Exception {
        loginPlayer01();
        JsonObject account = server.account("player01");
        account.addProperty("is_realname_auth", false);
        // Makes the account unverified and near its limit. Advancing the main looper by 60 seconds
        // then lets the next online-time check run and bring up the limit dialog.
        account.addProperty("online_seconds", 3550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ConfirmDialog limit = dialog(ConfirmDialog.class);
        // Title, message and button are compared with the app's string resources rather than
        // literals.
        assertEquals(string("zz_online_1"), text(limit, "zz_tv_dialog_title"));
        assertEquals(string("zz_online_15_day_msg"), text(limit, "zz_tv_dialog_message"));
        assertEquals(string("zz_sign_out"), text(limit, "zz_btn_dialog_confirm"));
    }

    // 265 (night hours): title and message in the same roles as the other codes
    @Test
    public void nightLimitTitleAndMessage() throws Exception {
        loginPlayer01();
        SdkManager.getInstance().postMessage(265);
        ConfirmDialog limit = dialog(ConfirmDialog.class);
        assertEquals(string("zz_online_time"), text(limit, "zz_tv_dialog_title"));
        assertEquals(string("zz_online_time_msg"), text(limit, "zz_tv_dialog_message"));
    }

    // The token stops being valid (signed in elsewhere): logged out, the game told, login again;
    // after the player logs in again, the next expiry is told too
    @Test
    public void expiredTokenLogsOut() throws Exception {
        loginPlayer01();
        // Runs twice so the second pass shows that an expiry after a fresh login is reported as
        // well.
        for (int i = 0; i < 2; i++) {
            click(view(activity.getWindow().getDecorView(), "zz_float_menu")); // the user centre is open
            // Changing the server's token means the saved one no longer matches, and the 60-second
            // idle lets the next check find that.
            server.account("player01").addProperty("token", "signed-in-elsewhere");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            waitFor(() -> results.contains("success 7 "));
            // The user centre's removal may still be pending. Running pending transactions first
            // makes the tag lookup see its result.
            activity.getFragmentManager().executePendingTransactions();
            assertNull(activity.getFragmentManager().findFragmentByTag("zz_user_centre"));
            assertNull(SdkFacade.getUser());
            // The saved token is reset to an empty string rather than kept.
            assertEquals("", ResUtil.getToken());
            LoginDialog again = dialog(LoginDialog.class);
            // Only the password is typed, so the account field is expected to be filled already.
            type(again, "zz_et_password", "123456");
            click(view(again, "zz_btn_login"));
            waitFor(() -> told("success 1 "));
            results.clear();
        }
    }

    // Menu hidden on pause, shown on resume, removed on destroy
    @Test
    public void lifecycleHidesShowsAndRemovesTheMenu() throws Exception {
        loginPlayer01();
        View screen = activity.getWindow().getDecorView();
        // The menu appears only after login, so the test waits for it before holding a reference
        // to it.
        waitFor(() -> view(screen, "zz_float_menu") != null);
        View menu = view(screen, "zz_float_menu");
        SdkFacade.onPause(activity);
        assertEquals(View.GONE, menu.getVisibility());
        SdkFacade.onResume(activity);
        assertEquals(View.VISIBLE, menu.getVisibility());
        SdkFacade.onDestroy(activity);
        // Destroy takes the menu off the window, so the lookup finds nothing.
        assertNull(view(screen, "zz_float_menu"));
    }

    // With nothing cached, the session comes back from 2217.txt
    @Test
    public void restoreSessionFromFile() throws Exception {
        // Builds the profile the server returns for a login and writes it as Base64 of its UTF-8
        // JSON, the form read back from 2217.txt.
        JsonObject user = PlatformServer.profile(server.login("player01", "123456"));
        // External storage must be mounted for the file to be written and found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "2217.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write(Base64.encodeToString(user.toString().getBytes("UTF-8"), Base64.DEFAULT));
        }
        try {
            begin();
            assertEquals("player01", AppConfig.currentUser.getLoginName());
            assertEquals(user.get("token").getAsString(), ResUtil.getToken());
            waitFor(() -> told("success 1 "));
        } finally {
            // Deleted in finally so the file cannot restore a session in a later test.
            file.delete();
        }
    }

    // The SDK's own reports reach the server
    @Test
    public void statisticsReachTheServer() throws Exception {
        loginPlayer01();
        SdkFacade.onResume(activity);
        SdkFacade.onPause(activity);
        Order order = new Order();
        order.setProduct_name("月卡");
        order.setPrice(30);
        order.setAmount(1);
        // Posts message 288 with the order straight to the SDK's handler; the wait below expects
        // an __order_result__ event to follow.
        SdkManager.getInstance().handler.obtainMessage(288, order).sendToTarget();
        // Waits on the two events caused here; __register__ and __enter__ are asserted only
        // afterwards.
        waitFor(() -> events().contains("__order_result__") && events().contains("__session__"));
        assertTrue(events().containsAll(Arrays.asList("__register__", "__enter__")));
    }

    private static List<String> events() {
        List<String> names = new ArrayList<>();
        // Copies the names under the list's own lock, so each call of the wait reads one
        // consistent snapshot even if events are being added.
        synchronized (SessionRoutes.events) {
            for (JsonObject e : SessionRoutes.events) names.add(e.get("event").getAsString());
        }
        return names;
    }
}
