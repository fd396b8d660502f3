/*
 * Lazily created singleton that forwards game-facing calls to SdkManager.getInstance(). Its public
 * flags record requests made before initialization. initDelegate checks them in a fixed order
 * (login, resume, welcome check, menu), clears each one that is set and replays the matching
 * SdkManager call. The initialized flag is only stored here and is not read within this class.
 */
package com.ixvilia.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkFacade;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

/**
 * Keeps the init state and what the game asked for before init (replayed by initDelegate).
 * An active delegate would serve a channel operator's SDK; this build has none, so canInit and
 * isActive are false and every call runs through SdkManager.
 */
public class SdkDelegate {
    private static SdkDelegate instance;
    public boolean initialized;
    public boolean pendingLogin;
    public boolean pendingResume;
    public boolean pendingWelcome;
    public boolean pendingMenu;

    /**
     * Created on the first call and then reused by every later call.
     */
    public static SdkDelegate getInstance() {
        if (instance == null) {
            instance = new SdkDelegate();
        }
        return instance;
    }

    public boolean canInit(Context context) {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    /**
     * Each flag is cleared before its call, so calling initDelegate a second time replays nothing
     * again. Login goes first, so the resume, welcome check and menu replays follow it.
     */
    public void initDelegate() {
        if (pendingLogin) {
            pendingLogin = false;
            // Replays with the activity and callback stored in SdkFacade, not values kept here, so
            // both must be set by the time this runs.
            SdkManager.getInstance().login(SdkFacade.activity, SdkFacade.callback);
        }
        if (pendingResume) {
            pendingResume = false;
            SdkManager.getInstance().onResume(SdkFacade.activity);
        }
        if (pendingWelcome) {
            pendingWelcome = false;
            SdkManager.getInstance().startWelcomeCheck();
        }
        if (pendingMenu) {
            pendingMenu = false;
            SdkManager.getInstance().showMenu();
        }
    }

    // 289: logged in elsewhere or kicked by the platform
    public void onForceLogout() {
        // Handled exactly like a normal logout.
        SdkManager.getInstance().logout();
    }

    /**
     * Every method from here on passes its arguments unchanged to the SdkManager singleton and
     * returns its result.
     */
    public void init(Application application) {
        SdkManager.getInstance().init(application);
    }

    public void login(Activity activity, BaseCallBack callback) {
        SdkManager.getInstance().login(activity, callback);
    }

    public void showLogin() {
        SdkManager.getInstance().requestShowLogin();
    }

    public void setUserInfo(GUserinfo userinfo) {
        SdkManager.getInstance().setUserInfo(userinfo);
    }

    public void pay(Order order) {
        SdkManager.getInstance().pay(order);
    }

    public void notifyCallback() {
        SdkManager.getInstance().notifyCallback();
    }

    public void showNotice() {
        SdkManager.getInstance().showNotice();
    }

    public void startWelcomeCheck() {
        SdkManager.getInstance().startWelcomeCheck();
    }

    public void showMenu() {
        SdkManager.getInstance().showMenu();
    }

    public void hideMenu() {
        SdkManager.getInstance().hideMenu();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onPause(Activity activity) {
        SdkManager.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        SdkManager.getInstance().onResume(activity);
    }

    public void onDestroy(Activity activity) {
        SdkManager.getInstance().onDestroy(activity);
    }

    public String getChannelId() {
        return SdkManager.getInstance().getChannelId();
    }

    public int getAppId() {
        return SdkManager.getInstance().getAppId();
    }

    public User getUser() {
        return SdkManager.getInstance().getUser();
    }
}
