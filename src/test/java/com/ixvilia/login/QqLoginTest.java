/*
 * Checks QQ sign-in from the login dialog and QQ binding from the user info page. Tencent.answer
 * sets how the next QQ authorization ends: with a JSON answer, a UiError, or null. Before each
 * test the server account player01 is bound to QQ-OPENID-1, so an answer carrying that openid logs
 * player01 in.
 */
package com.ixvilia.login;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.ixvilia.SdkFacade;
import com.ixvilia.SdkManager;
import com.ixvilia.account.UserInfoFragment;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

// QQ sign-in and QQ binding through the QQ SDK stand-in
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {
    private LoginDialog dialog;

    @Before
    public void setUp() throws Exception {
        start();
        QqLogin.appId = "1101";
        // Cleared for every test so no answer carries over from an earlier one. With no answer
        // set, the sign-in ends as cancelled ('failed 4 ').
        Tencent.answer(null);
        server.account("player01").addProperty("qq", "QQ-OPENID-1");
    }

    private void openLogin() throws Exception {
        begin();
        dialog = dialog(LoginDialog.class);
    }

    private static JSONObject answer(String openid) throws Exception {
        // Builds a QQ answer whose openid is matched against the qq field of the server's
        // accounts.
        return new JSONObject().put("openid", openid).put("access_token", "at");
    }

    @Test
    public void qqSignInLogsInTheBoundAccount() throws Exception {
        openLogin();
        Tencent.answer(answer("QQ-OPENID-1"));
        click(view(dialog, "zz_btn_qq_login"));
        waitFor(() -> told("success 1 "));
        assertEquals("player01", SdkFacade.getUser().getLoginName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelErrorAndEmptyAnswerReachTheCallback() throws Exception {
        openLogin();
        click(view(dialog, "zz_btn_qq_login"));
        assertEquals(Collections.singletonList("failed 4 "), results);
        results.clear();
        Tencent.answer(new UiError(-6));
        // These calls go straight to QqLogin, not through the dialog, and each failure adds one
        // report. UiError(-6) puts its code into the message, and an empty JSON answer gives
        // 'failed 2 ' with no message.
        QqLogin.authorize(activity, 1, SdkManager.getInstance().loginListener);
        Tencent.answer(new JSONObject());
        QqLogin.authorize(activity, 1, SdkManager.getInstance().loginListener);
        assertEquals(Arrays.asList("failed 2 登录失败-6", "failed 2 "), results);
        assertNull(SdkFacade.getUser());
    }

    // The QQ activity's result goes to the listener of the running authorization
    @Test
    public void activityResultIsHandedToTheQqSdk() throws Exception {
        openLogin();
        ResUtil.loginType = 1;
        // Sets the login type and listener directly, so the activity result below is handled as if
        // an authorization were running.
        QqLogin.listener = SdkManager.getInstance().loginListener;
        SdkFacade.onActivityResult(11101, Activity.RESULT_OK,
                new Intent().putExtra("key_response", answer("QQ-OPENID-1").toString()));
        waitFor(() -> told("success 1 "));
    }

    @Test
    public void bindQqToTheLoggedInUser() throws Exception {
        login("player02", "abc123");
        click(view(dialog(BindPhoneDialog.class), "zz_tv_startgame"));
        open(new UserInfoFragment());
        // player02 starts unbound. The first answer's openid already belongs to player01, so the
        // bind is refused with a toast.
        assertEquals("未绑定", text("zz_tv_qq"));
        Tencent.answer(answer("QQ-OPENID-1"));
        click("zz_ll_qq");
        waitFor(() -> "该QQ已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        Tencent.answer(answer("QQ-OPENID-2"));
        click("zz_ll_qq");
        waitFor(() -> "已绑定".equals(text("zz_tv_qq")));
        assertEquals("QQ-OPENID-2", server.account("player02").get("qq").getAsString());
        // Binding reports nothing to the game's callback; the only entry is still the one from the
        // login.
        assertTrue(results.size() == 1 && told("success 1 "));
    }
}
