/*
 * Robolectric tests of the account settings pages. Each test runs against a fresh local
 * PlatformServer with a fresh sign-in from TestSupport. Tests tap rows and type into fields, then
 * check three things: what the page shows, the latest toast, and what the server stored for the
 * account, read through server.account. Text-message codes the pages request are read back from
 * the server instead of being typed by hand, so those flows run end to end.
 */
package com.ixvilia.account;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.ConfirmDialog;
import com.ixvilia.home.HomeFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.ResUtil;
import com.ixvilia.stub.PlatformServer;
import com.ixvilia.widget.AppConfig;
import com.se7en.utils.SystemUtil;
import com.ixvilia.vip.VipFragment;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The coin row ending in V币 is the sign that the settings data has arrived and filled the
     * page.
     */
    private void settings(String name, String password) throws Exception {
        signIn(name, password);
        open(new SetupFragment());
        waitFor(() -> text("zz_tv_coin").endsWith("V币"));
    }

    /**
     * Polls until the server has recorded a code for this phone and type, then returns it. The
     * tests use type 2 on the phone page and 4 on the password pages.
     */
    private String sms(String phone, int type) throws Exception {
        waitFor(() -> server.smsCode(phone, type) != null);
        return server.smsCode(phone, type);
    }

    /**
     * Idles the main looper first, so a toast posted by the last tap is already shown.
     */
    private String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns null when the server's account has no such key. Values are read as strings, so
     * gender comes back as "1".
     */
    private String stored(String name, String key) {
        return server.account(name).has(key) ? server.account(name).get(key).getAsString() : null;
    }

    // the account + password dialog; closing it goes back to the settings page
    private void closeAccountDialog(String password) throws Exception {
        // Waits for a ConfirmDialog whose message shows the new password, then taps its confirm
        // button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && text(ShadowDialog.getLatestDialog(), "zz_tv_dialog_message").contains(password));
        view(ShadowDialog.getLatestDialog(), "zz_btn_dialog_confirm").performClick();
        idle();
    }

    @Test
    public void settingsShowTheAccountStateAndSwitchAccount() throws Exception {
        settings("player01", "123456");
        // player01's server data: 120 coins, phone 13800138000 shown masked, VIP2, verified, login
        // password set, pay password not set.
        assertEquals("120V币", text("zz_tv_coin"));
        assertEquals("138****8000", text("zz_tv_bdsj"));
        assertEquals("VIP2", text("zz_tv_zs_vip"));
        assertEquals("已认证", text("zz_tv_smrz"));
        assertEquals("已设置", text("zz_tv_szmm"));
        assertEquals("未设置", text("zz_tv_szmm_pay"));
        boolean autoLogin = ResUtil.isAutoLogin();
        click("zz_img_zddl");
        assertEquals(!autoLogin, ResUtil.isAutoLogin());
        // Switching account tells the game "success 7 " with empty data and opens the login dialog
        // again.
        click("zz_tv_switch");
        waitFor(() -> results.contains("success 7 ") && LoginDialog.current != null && LoginDialog.current.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the avatar as a device does
    public void profileChangesAreSentAndShownOnTheHomeHeader() throws Exception {
        signIn("player01", "123456");
        open(new HomeFragment());
        waitFor(() -> "星河".equals(text("zz_tv_name")));
        click("zz_ll_setting");
        waitFor(() -> text("zz_tv_coin").endsWith("V币"));
        click("zz_ll_user_nichen");
        assertEquals("星河", text("zz_tv_nick"));
        assertEquals("10001", text("zz_tv_user_id"));
        click("zz_ll_nick");
        Dialog input = ShadowDialog.getLatestDialog();
        type(input, "zz_et_dialog_input", "新昵称");
        view(input, "zz_btn_dialog_confirm").performClick();
        // The nickname is sent and saved: both the shared SetUpInfo and the server's account show
        // it.
        waitFor(() -> "新昵称".equals(SetUpInfo.getInstance().getNick_name()));
        assertEquals("新昵称", stored("player01", "nick_name"));
        click("zz_ll_sex");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(id("zz_ll_options"))).getChildAt(1).performClick();
        waitFor(() -> "1".equals(stored("player01", "gender")));
        assertEquals("女", text("zz_tv_sex"));
        // avatar from the gallery: uploaded, and the returned address becomes the face
        click("zz_ll_head");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(id("zz_ll_options"))).getChildAt(1).performClick();
        // The gallery's answer is passed straight to the page with request code 102 and a real
        // 40×40 PNG.
        page().onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("face.png"))));
        // The address returned by the upload, which names user 10001, becomes the face both in
        // SetUpInfo and on the server.
        waitFor(() -> String.valueOf(SetUpInfo.getInstance().getFace()).contains("/files/avatar_10001_"));
        assertEquals(SetUpInfo.getInstance().getFace(), stored("player01", "face"));
        waitFor(() -> ((ImageView) view("zz_img_head")).getDrawable() instanceof BitmapDrawable);
        click("zz_ll_account");
        // Tapping the account row copies the login name to the clipboard.
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("player01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Two pops leave the profile and settings pages; the home header must then show the new
        // nickname and a decoded avatar.
        activity.getFragmentManager().popBackStack();
        activity.getFragmentManager().popBackStack();
        waitFor(() -> page() instanceof HomeFragment && "新昵称".equals(text("zz_tv_name"))
                && ((ImageView) view("zz_img_head")).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void passwordRowWaitsForTheSettingsToLoad() throws Exception {
        start();
        // The settings request fails with 500, so the page never loads, and the password row must
        // then not open its page.
        server.route("GET", "/api/user/setup", req -> PlatformServer.fail(500, "服务器繁忙"));
        login("player01", "123456");
        open(new SetupFragment());
        waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        click("zz_ll_szmm");
        assertTrue(page() instanceof SetupFragment);
    }

    @Test
    public void realNameRefusesAMalformedIdThenIsSavedAndShownReadOnly() throws Exception {
        settings("player02", "abc123");
        click("zz_ll_smrz");
        type("zz_et_auth_name", "张三");
        // Seventeen characters are refused on the device with a toast, and the server's flag stays
        // false.
        type("zz_et_auth_id", "11010519491231002");
        click("zz_btn_auth_yes");
        assertEquals("请输入正确的18位身份证号", toast());
        assertFalse(server.account("player02").get("is_realname_auth").getAsBoolean());
        type("zz_et_auth_id", "11010519491231002X");
        click("zz_btn_auth_yes");
        waitFor(() -> page() instanceof SetupFragment && "已认证".equals(text("zz_tv_smrz")));
        // Success stores the ID on the server and "1" as the device's auth state. Reopening the
        // page shows it read-only, with the name filled in and the submit button gone.
        assertEquals("11010519491231002X", stored("player02", "id_card"));
        assertEquals("1", SystemUtil.getSharedString(AppConfig.authStateKey));
        click("zz_ll_smrz");
        assertEquals("张三", text("zz_et_auth_name"));
        assertEquals(View.GONE, view("zz_btn_auth_yes").getVisibility());
        SdkManager.getInstance().switchAccount(); // player01: verified on the server, never on this device
        login("player01", "123456");
        open(new SetupFragment());
        waitFor(() -> text("zz_tv_coin").endsWith("V币"));
        click("zz_ll_smrz");
        // For an account verified elsewhere, the name field comes up empty.
        assertEquals("", text("zz_et_auth_name"));
    }

    @Test
    public void changingThePhoneNeedsTheCodesTheServerSent() throws Exception {
        settings("player01", "123456");
        click("zz_ll_bdsj");
        assertEquals("138****8000", text("zz_tv_phone"));
        // Confirming with no code is refused before anything is sent.
        click("zz_btn_comfirm");
        assertEquals("验证码不能为空", toast());
        click("zz_tv_get_code");
        // Step one checks a code sent to the current number; only after that does the new-number
        // field appear.
        type("zz_et_code", sms("13800138000", 2));
        click("zz_btn_comfirm");
        waitFor(() -> view("zz_ll_phone").getVisibility() == View.VISIBLE);
        // Ten digits are refused before a code is asked for.
        type("zz_et_phone", "1390013900");
        click("zz_tv_get_code");
        assertEquals("请输入正确的手机号！", toast());
        type("zz_et_phone", "13900139000");
        click("zz_tv_get_code");
        type("zz_et_code", sms("13900139000", 2));
        click("zz_btn_comfirm");
        // Step two needs a code sent to the new number. Settings then shows that number masked,
        // and the server holds it as login_phone.
        waitFor(() -> page() instanceof SetupFragment && "139****9000".equals(text("zz_tv_bdsj")));
        assertEquals("13900139000", stored("player01", "login_phone"));
    }

    @Test
    public void firstPasswordRefusesMismatchThenIsSavedAndShown() throws Exception {
        // a QQ-registered account has no password; player02 signed in with one on this device before
        signIn("player02", "abc123");
        // QQ sign-in supplies openid QQ-9, which becomes the login name qq_QQ-9.
        Tencent.answer(new JSONObject().put("openid", "QQ-9").put("access_token", "at"));
        QqLogin.authorize(activity, 1, SdkManager.getInstance().loginListener);
        waitFor(() -> "qq_QQ-9".equals(AppConfig.currentUser.getLoginName()));
        open(new SetupFragment());
        waitFor(() -> "未设置".equals(text("zz_tv_szmm")));
        click("zz_ll_szmm");
        assertEquals("qq_QQ-9", text("zz_tv_account"));
        type("zz_et_pwd", "newpass1");
        type("zz_et_pwd_again", "newpass2");
        click("zz_btn_comfirm");
        // The mismatch is refused on the device, and the server's is_set_password stays false.
        assertEquals("密码输入不一致", toast());
        assertFalse(server.account("qq_QQ-9").get("is_set_password").getAsBoolean());
        type("zz_et_pwd_again", "newpass1");
        click("zz_btn_comfirm");
        waitFor(() -> server.account("qq_QQ-9").get("is_set_password").getAsBoolean());
        assertEquals("newpass1", stored("qq_QQ-9", "password"));
        closeAccountDialog("newpass1");
        waitFor(() -> page() instanceof SetupFragment && "已设置".equals(text("zz_tv_szmm")));
        // The saved account info is the login name and the new password joined by '#'.
        assertEquals("qq_QQ-9#newpass1", ResUtil.getAccountInfo());
    }

    @Test
    public void passwordChangesNeedTheCodeAndTwoEqualPasswords() throws Exception {
        settings("player01", "123456");
        click("zz_ll_szmm");
        type("zz_et_pwd", "654321");
        type("zz_et_pwd_again", "654321");
        // Three refusals come in turn: no code, then an empty password, then two different
        // passwords. Each shows its own toast, and only the fourth try is saved.
        click("zz_btn_comfirm");
        assertEquals("请输入验证码", toast());
        click("zz_tv_get_code");
        type("zz_et_code", sms("13800138000", 4));
        type("zz_et_pwd", "");
        click("zz_btn_comfirm");
        assertEquals("密码不能为空", toast());
        type("zz_et_pwd", "654321");
        type("zz_et_pwd_again", "654320");
        click("zz_btn_comfirm");
        assertEquals("两次密码输入不一致", toast());
        type("zz_et_pwd_again", "654321");
        click("zz_btn_comfirm");
        waitFor(() -> "654321".equals(stored("player01", "password")));
        closeAccountDialog("654321");
        click("zz_ll_szmm_pay");
        // The pay-password page uses the same field names, with the new-password input masked.
        assertTrue(((TextView) view("zz_et_pwd")).getTransformationMethod() instanceof PasswordTransformationMethod);
        click("zz_tv_get_code");
        type("zz_et_code", sms("13800138000", 4));
        type("zz_et_pwd", "246810");
        type("zz_et_pwd_again", "246810");
        click("zz_btn_comfirm");
        waitFor(() -> page() instanceof SetupFragment && "已设置".equals(text("zz_tv_szmm_pay")));
        assertEquals("246810", stored("player01", "pay_password"));
    }

    @Test
    public void vipPageShowsTheLevelAndTotalPaid() throws Exception {
        settings("player01", "123456");
        click("zz_ll_zs_vip");
        assertTrue(page() instanceof VipFragment);
        waitFor(() -> "VIP2".equals(text("zz_tv_vip_level")));
        // The total paid is shown with two decimals.
        assertEquals("累计充值：800.00元", text("zz_tv_vip_total"));
    }
}
