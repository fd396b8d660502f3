/*
 * Checks the more-games page. It fills two lists from the server, and each row's start button
 * opens its game in one of three ways: it starts the game when its package has a launcher
 * activity, opens a web page for a web game, and otherwise falls back to the market link. Each
 * test primes the package manager by hand so Robolectric sees the game or the store as present.
 */
package com.ixvilia.moregame;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.ixvilia.widget.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {

    @Test
    public void listsBothListsAndStartsTheInstalledGameOrOpensTheWebGame() throws Exception {
        signIn("player01", "123456");
        ComponentName main = new ComponentName("com.zz2217.xinghe", "com.zz2217.xinghe.Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registering a MAIN/LAUNCHER activity for the game's package makes the game count as
        // installed, so its button starts exactly that component.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        open(new MoreGameFragment());
        ListView fresh = view("zz_lv_biwan_game"), hot = view("zz_lv_remen_game");
        waitFor(() -> fresh.getAdapter() != null && hot.getAdapter() != null);
        View installed = fresh.getAdapter().getView(0, null, fresh), web = hot.getAdapter().getView(0, null, hot);
        assertEquals("星河传说", text(installed, "zz_tv_game_name"));
        assertEquals("休闲", text(web, "zz_tv_game_tag"));

        view(installed, "zz_btn_start_game").performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // The first game in the hot list has no launcher registered. Its button opens the server's
        // h5game page with ACTION_VIEW.
        view(web, "zz_btn_start_game").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url() + "/api/page/h5game", opened.getDataString());
        // The page's own start button, outside both lists, opens AppConfig.startGameUrl.
        click("zz_btn_start_game");
        assertEquals(AppConfig.startGameUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aGameNeitherInstalledNorOnTheWebOpensItsStorePage() throws Exception {
        signIn("player01", "123456");
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details"); // the device's app store
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        pm.addIntentFilterForActivity(store, market);
        shadowOf(app).checkActivities(true); // as on a device, a start that no app takes throws
        open(new MoreGameFragment());
        ListView fresh = view("zz_lv_biwan_game");
        waitFor(() -> fresh.getAdapter() != null);
        view(fresh.getAdapter().getView(0, null, fresh), "zz_btn_start_game").performClick(); // 星河传说, not installed
        // The market link carries the package name, so com.zz2217.xinghe becomes
        // details?id=com.zz2217.xinghe, and the store registered above takes it.
        assertEquals("market://details?id=com.zz2217.xinghe", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
