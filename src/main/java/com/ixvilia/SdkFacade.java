/*
 * Acts as a static entry point that routes most SDK calls either to SdkDelegate or to SdkManager:
 * when the delegate reports isActive the call goes there, otherwise to SdkManager. init chooses
 * between them with canInit, and the delegate's initialized flag gates several calls. Before
 * initialization, login, onResume, startWelcomeCheck and showMenu set a matching pending flag on
 * the delegate, and they clear it once the call is forwarded. Login also stores its activity and
 * callback in static fields. showLogin and showNotice are simply dropped when they arrive before
 * initialization.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.delegate.SdkDelegate;
import com.ixvilia.widget.DialogLoader;

// SDK门面 分流到sdk manager 和sdk delegate
public class SdkFacade {
    /**
     * Set by login only when it is called before initialization, alongside the delegate's
     * pendingLogin flag.
     */
    public static Activity activity;
    public static BaseCallBack callback;
    /**
     * Stored only after the delegate or the manager has finished its init call.
     */
    public static Application application;

    /**
     * Before initialization this does nothing and leaves no pending flag. On the manager path the
     * dialog is requested through a handler message rather than shown directly.
     */
    public static void showLogin() {
        if (SdkDelegate.getInstance().initialized) {
            if (SdkDelegate.getInstance().isActive()) {
                SdkDelegate.getInstance().showLogin();
            } else {
                SdkManager.getInstance().requestShowLogin();
            }
        }
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SdkDelegate.getInstance().isActive()) {
            SdkDelegate.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy(Activity activity) {
        if (SdkDelegate.getInstance().isActive()) {
            SdkDelegate.getInstance().onDestroy(activity);
        } else {
            SdkManager.getInstance().onDestroy(activity);
        }
    }

    /**
     * On the manager path, pendingLogin is cleared after the manager call returns. On the delegate
     * path the flag is left as it was.
     */
    public static void login(Activity activity, BaseCallBack callback) {
        if (SdkDelegate.getInstance().initialized) {
            if (SdkDelegate.getInstance().isActive()) {
                SdkDelegate.getInstance().login(activity, callback);
            } else {
                SdkManager.getInstance().login(activity, callback);
                SdkDelegate.getInstance().pendingLogin = false;
            }
        } else {
            // 尚未初始化：暂存参数并标记为待登录
            SdkFacade.activity = activity;
            SdkFacade.callback = callback;
            SdkDelegate.getInstance().pendingLogin = true;
        }
    }

    /**
     * canInit receives the application context, and if it declines, SdkManager does the
     * initialization instead. DialogLoader.init runs after either path, in addition to the call
     * inside SdkManager.init.
     */
    public static void init(Application application) {
        if (SdkDelegate.getInstance().canInit(application.getApplicationContext())) {
            SdkDelegate.getInstance().init(application);
        } else {
            SdkManager.getInstance().init(application);
        }
        SdkFacade.application = application;
        DialogLoader.init(application);
    }

    public static void setUserInfo(GUserinfo userinfo) {
        if (SdkDelegate.getInstance().isActive()) {
            SdkDelegate.getInstance().setUserInfo(userinfo);
        } else {
            SdkManager.getInstance().setUserInfo(userinfo);
        }
    }

    public static void pay(Order order) {
        if (SdkDelegate.getInstance().isActive()) {
            SdkDelegate.getInstance().pay(order);
        } else {
            SdkManager.getInstance().pay(order);
        }
    }

    public static void setTag(String ipProvider) {
    }

    public static void notifyCallback() {
        if (SdkDelegate.getInstance().isActive()) {
            SdkDelegate.getInstance().notifyCallback();
        } else {
            SdkManager.getInstance().notifyCallback();
        }
    }

    public static void onPause(Activity activity) {
        if (SdkDelegate.getInstance().isActive()) {
            SdkDelegate.getInstance().onPause(activity);
        } else {
            SdkManager.getInstance().onPause(activity);
        }
    }

    public static void showNotice() {
        if (SdkDelegate.getInstance().initialized) {
            if (SdkDelegate.getInstance().isActive()) {
                SdkDelegate.getInstance().showNotice();
            } else {
                SdkManager.getInstance().showNotice();
            }
        }
    }

    /**
     * Resume is recorded as pending before initialization. After initialization it is forwarded,
     * and the flag is cleared on both the delegate and the manager paths.
     */
    public static void onResume(Activity activity) {
        if (SdkDelegate.getInstance().initialized) {
            if (SdkDelegate.getInstance().isActive()) {
                SdkDelegate.getInstance().onResume(activity);
            } else {
                SdkManager.getInstance().onResume(activity);
            }
            SdkDelegate.getInstance().pendingResume = false;
        } else {
            SdkDelegate.getInstance().pendingResume = true;
        }
    }

    public static String getChannelId() {
        if (SdkDelegate.getInstance().isActive()) {
            return SdkDelegate.getInstance().getChannelId();
        } else {
            return SdkManager.getInstance().getChannelId();
        }
    }

    /**
     * The delegate path returns the delegate's id; the manager path returns AppConfig.appId.
     */
    public static int getAppId() {
        if (SdkDelegate.getInstance().isActive()) {
            return SdkDelegate.getInstance().getAppId();
        } else {
            return SdkManager.getInstance().getAppId();
        }
    }

    /**
     * On the manager path this is null unless the current user has both a user id and a token.
     */
    public static User getUser() {
        if (SdkDelegate.getInstance().isActive()) {
            return SdkDelegate.getInstance().getUser();
        } else {
            return SdkManager.getInstance().getUser();
        }
    }

    public static void hideMenu() {
        if (SdkDelegate.getInstance().isActive()) {
            SdkDelegate.getInstance().hideMenu();
        } else {
            SdkManager.getInstance().hideMenu();
        }
    }

    /**
     * Follows the same pending pattern as onResume, but with pendingWelcome.
     */
    public static void startWelcomeCheck() {
        if (SdkDelegate.getInstance().initialized) {
            if (SdkDelegate.getInstance().isActive()) {
                SdkDelegate.getInstance().startWelcomeCheck();
            } else {
                SdkManager.getInstance().startWelcomeCheck();
            }
            SdkDelegate.getInstance().pendingWelcome = false;
        } else {
            SdkDelegate.getInstance().pendingWelcome = true;
        }
    }

    /**
     * Follows the same pending pattern, with pendingMenu. The menu itself is posted to the UI
     * thread on the manager path.
     */
    public static void showMenu() {
        if (SdkDelegate.getInstance().initialized) {
            if (SdkDelegate.getInstance().isActive()) {
                SdkDelegate.getInstance().showMenu();
            } else {
                SdkManager.getInstance().showMenu();
            }
            SdkDelegate.getInstance().pendingMenu = false;
        } else {
            SdkDelegate.getInstance().pendingMenu = true;
        }
    }
}
