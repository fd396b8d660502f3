/*
 * Drives the SDK's login flow under Robolectric. Each test starts with start(), opens the flow
 * with begin() or login(), and acts on dialogs whose views it finds by name. It then checks three
 * things together: the reports the game's callback collected in results, the latest toast, and the
 * user SdkFacade holds. The server's answers are shaped by editing route objects such as
 * LoginRoutes.settings and LoginRoutes.version before the flow begins. results is never cleared
 * inside a test unless the test says so, so expected lists name every report in order.
 */
package com.ixvilia.login;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListPopupWindow;

import com.ixvilia.SdkFacade;
import com.ixvilia.delegate.SdkDelegate;
import com.ixvilia.login.update.UpdateDialog;
import com.ixvilia.stub.routes.LoginRoutes;
import com.ixvilia.widget.AppConfig;
import com.se7en.utils.SystemUtil;
import com.zz2217.ZzWelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test; the exact-list checks below expect results to be empty when
        // each test begins.
        start();
    }

    // Account + password -> the game's callback gets the user
    @Test
    public void loginWithPassword() throws Exception {
        login("player01", "123456");
        // The login answer arrives asynchronously, so the test waits for 'success 1 ' instead of
        // asserting at once.
        waitFor(() -> told("success 1 "));
        assertEquals("player01", SdkFacade.getUser().getLoginName());
        assertFalse(LoginDialog.current.isShowing());
    }

    @Test
    public void wrongPasswordEmptyFieldAndClose() throws Exception {
        begin();
        LoginDialog d = dialog(LoginDialog.class);
        type(d, "zz_et_account", "player01");
        type(d, "zz_et_password", "");
        // An empty password is refused with a toast and no report. The exact-list check further
        // down confirms that this click added nothing to results.
        click(view(d, "zz_btn_login"));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(d, "zz_et_password", "bad");
        click(view(d, "zz_btn_login"));
        waitFor(() -> !results.isEmpty());
        // A wrong password gives exactly one 'failed 2 ' entry carrying the server's message,
        // keeps the dialog open and sets no user.
        assertEquals(Collections.singletonList("failed 2 账号或密码错误"), results);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertNull(SdkFacade.getUser());
        click(view(d, "zz_img_close"));
        // Closing the dialog appends 'failed 4 ' after the earlier failure, so both entries appear
        // in order.
        assertEquals(Arrays.asList("failed 2 账号或密码错误", "failed 4 "), results);
        assertFalse(d.isShowing());
    }

    // The drop-down lists saved accounts; picking fills the form; the clear icon removes one
    @Test
    public void savedAccounts() throws Exception {
        ResUtil.saveAccount("player02", "abc123");
        ResUtil.saveAccount("player01", "123456");
        begin();
        LoginDialog d = dialog(LoginDialog.class);
        // The account field is filled from player01, the account saved last, not the first one
        // saved.
        assertEquals("player01", text(d, "zz_et_account"));
        click(view(d, "zz_img_account_more"));
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals(2, popup.getListView().getCount());
        // Index 1 is player02, so the list puts the latest saved account, player01, at index 0.
        popup.performItemClick(1);
        assertEquals("player02", text(d, "zz_et_account"));
        assertEquals("abc123", text(d, "zz_et_password"));
        click(view(d, "zz_img_account_more"));
        popup = ShadowListPopupWindow.getLatestListPopupWindow();
        View row = popup.getListView().getAdapter().getView(0, null, popup.getListView());
        // The row built at index 0 belongs to player01, and its clear icon drops that entry. One
        // row is left, and the stored "accounts" JSON keeps only player02.
        view(row, "zz_img_clear").performClick();
        assertEquals(1, popup.getListView().getAdapter().getCount());
        assertEquals("{\"player02\":\"abc123\"}", SystemUtil.getSharedString("accounts", ""));
    }

    // A saved token logs in after the greeting; its button goes to the login dialog instead
    @Test
    public void autoLogin() throws Exception {
        login("player01", "123456");
        // The first login saved a token. Clearing results and the in-memory user leaves that token
        // as the only way back in, so begin() shows the greeting instead of the login form.
        results.clear();
        AppConfig.currentUser = null;
        begin();
        AutoLoginDialog greeting = dialog(AutoLoginDialog.class);
        assertEquals("欢迎您，player01", text(greeting, "zz_tv_loginname"));
        waitFor(() -> told("success 1 "));
        assertEquals("player01", SdkFacade.getUser().getLoginName());

        // The same setup is repeated, this time pressing the greeting's button instead of waiting
        // for the automatic login.
        AppConfig.currentUser = null;
        begin();
        greeting = dialog(AutoLoginDialog.class);
        click(view(greeting, "zz_btn_auto_login"));
        assertTrue(dialog(LoginDialog.class).isShowing());
    }

    // No phone -> BindPhoneDialog; code sent, bound, login finished
    @Test
    public void bindPhoneAfterLogin() throws Exception {
        login("player02", "abc123");
        BindPhoneDialog d = dialog(BindPhoneDialog.class);
        // player02 has no phone, so nothing reaches the callback until binding is finished or
        // skipped.
        assertTrue(results.isEmpty());
        click(view(d, "zz_tv_get_code"));
        // Each check fires in turn: 'get code' with no number, then 'bind' with a number but no
        // code. smsCode still being null shows that neither click sent a code.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(d, "zz_et_phone", "13900000002");
        click(view(d, "zz_btn_bind"));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("13900000002", 2));
        click(view(d, "zz_tv_get_code"));
        waitFor(() -> server.smsCode("13900000002", 2) != null);
        // Types the exact code the server recorded for this number, so the bind request matches
        // it.
        type(d, "zz_et_code", server.smsCode("13900000002", 2));
        click(view(d, "zz_btn_bind"));
        waitFor(() -> told("success 1 "));
        assertEquals("13900000002", server.account("player02").get("login_phone").getAsString());
        assertFalse(d.isShowing());
    }

    @Test
    public void skipBindingStillLogsIn() throws Exception {
        login("player02", "abc123");
        click(view(dialog(BindPhoneDialog.class), "zz_tv_startgame"));
        // Skipping the bind still reports the login, exactly once.
        assertTrue(results.size() == 1 && told("success 1 "));
        assertEquals("player02", SdkFacade.getUser().getLoginName());
    }

    // Welcome type "2" with text opens the welcome page; closing it goes on to login
    @Test
    public void welcomeNotice() throws Exception {
        LoginRoutes.settings.addProperty("notice_text", "<b>欢迎来到新服</b>");
        LoginRoutes.settings.addProperty("welcome_type", "2");
        begin();
        // peekNextStartedActivity waits without consuming the started intent, so the next line can
        // still take it with getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ZzWelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Robolectric records a started activity but does not launch it, so the welcome page is
        // built and set up here by hand.
        ZzWelcomeActivity welcome = Robolectric.buildActivity(ZzWelcomeActivity.class).setup().get();
        assertEquals("欢迎来到新服", text(welcome.getWindow().getDecorView(), "zz_tv_welcome"));
        view(welcome.getWindow().getDecorView(), "zz_btn_welcome").performClick();
        // The welcome button finishes the page, and the flow then continues to the login dialog.
        assertTrue(welcome.isFinishing());
        assertTrue(dialog(LoginDialog.class).isShowing());
    }

    // Calls made before init are kept and replayed by init
    @Test
    public void loginBeforeInitIsReplayed() throws Exception {
        // Marks the SDK as not initialized, so the login and welcome-check calls below are held
        // instead of run.
        SdkDelegate.getInstance().initialized = false;
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SdkFacade.login(activity, callback);
        SdkFacade.startWelcomeCheck();
        // No dialog appears before init, which shows the calls were kept and not yet acted on.
        assertNull(LoginDialog.current);
        SdkFacade.init(app);
        assertTrue(dialog(LoginDialog.class).isShowing());
    }

    // A newer version on the server shows UpdateDialog first; "later" goes on to login
    @Test
    public void updateBeforeLogin() throws Exception {
        LoginRoutes.version.addProperty("version_code", 17);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SdkFacade.login(activity, callback);
        // startWelcomeCheck is called only after both the update check and the welcome settings
        // are ready, so the update dialog comes up before the login dialog.
        waitFor(() -> UpdateDialog.enabled && AppConfig.welcomeReady);
        SdkFacade.startWelcomeCheck();
        UpdateDialog update = dialog(UpdateDialog.class);
        assertTrue(text(update, "zz_tv_update_msg").startsWith("6.6"));
        click(view(update, "zz_btn_update_later"));
        assertTrue(dialog(LoginDialog.class).isShowing());
    }
}
