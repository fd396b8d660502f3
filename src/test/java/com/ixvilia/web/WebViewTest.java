/*
 * Robolectric tests of WebViewFragment, opened with url and title arguments and added to the back
 * stack. The first test checks the login cookie, the background colour, how the WebViewClient
 * treats a dial link, two payment schemes and an app-launch link, and that the JavaScript bridge's
 * back method pops the page. The second test deletes the account's token on the server and expects
 * the page load to sign the user out.
 */
package com.ixvilia.web;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvilia.login.ResUtil;
import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.widget.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    // opens a web page as the user centre does (on the back stack); returns its WebView
    private WebView openWeb(String url, String title) {
        // Cleared first, so the later startsWith check proves this page load built the cookie
        // rather than an earlier test.
        AppConfig.cookie = "";
        WebViewFragment page = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        page.setArguments(args);
        // addToBackStack is what lets the bridge's back call remove the page. idle() runs the
        // commit so that view() can find the WebView.
        activity.getFragmentManager().beginTransaction().replace(id("zz_fragment_container"), page).addToBackStack(null).commit();
        idle();
        return view("zz_wv_pop");
    }

    /**
     * Each call takes the next started intent, so it must come right after the link that started
     * it, in order.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPageGetsTheLoginCookieThenHandlesLinksAndClosesOnBack() throws Exception {
        signIn("player01", "123456");
        String url = AppConfig.darkPageUrl;
        WebView web = openWeb(url, "活动");
        // The page loads asynchronously, so the test polls the shadow's last loaded URL.
        waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(AppConfig.cookie.startsWith("zz_token=" + ResUtil.getToken()));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("zz_token=" + ResUtil.getToken()));
        assertEquals(Color.rgb(6, 6, 6), shadowOf(web).getBackgroundColor());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handled the link itself instead of loading it in the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000222170"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=7"));
        // Each payment scheme sets AppConfig.payType before its intent starts: the first scheme
        // sets 4, the second sets 5.
        assertEquals(4, AppConfig.payType);
        assertEquals("weixin://wap/pay?prepayid=7", started().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=9"));
        assertEquals(5, AppConfig.payType);
        assertTrue(client.shouldOverrideUrlLoading(web, "zz2217://open?packageName=" + activity.getPackageName()));
        // idle() runs the queued main-looper work before the toast is read.
        idle();
        assertEquals("您已在游戏中", ShadowToast.getTextOfLatestToast());

        Object bridge = shadowOf(web).getJavascriptInterface("web");
        // The test reaches the bridge by reflection because here its type is only known as Object.
        bridge.getClass().getMethod("back").invoke(bridge);
        idle();
        assertNull(page());
    }

    @Test
    public void anExpiredTokenLogsTheUserOut() throws Exception {
        signIn("player01", "123456");
        server.account("player01").remove("token");
        openWeb(AppConfig.darkPageUrl, "");
        // Sign-out happens asynchronously. AppConfig.currentUser turning null is the signal the
        // test waits on.
        waitFor(() -> AppConfig.currentUser == null);
        assertTrue(results.contains("success 7 "));
        assertEquals("token 已过期，请重新登录！", ShadowToast.getTextOfLatestToast());
    }
}
