/*
 * Provides the SDK implementation used when the delegate is not active, as a lazily created
 * singleton. It initializes shared libraries and configuration, runs the login flow, shows the
 * pay, notice, online-limit and menu UI, and forwards activity lifecycle events. State lives
 * partly here (the current activity, the game callback and the handler) and partly in static
 * AppConfig fields read and written elsewhere. The expected order is init from the Application,
 * then login from an activity, which asks for permissions and continues in initAfterPermissions
 * when they are granted. startWelcomeCheck then polls until showWelcome, which either opens the
 * welcome activity or polls again and ends in the menu plus auto-login or the login dialog.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bun.miitmdid.core.JLibrary;
import com.se7en.utils.DeviceUtils;
import com.se7en.utils.SystemUtil;
import com.tencent.tauth.Tencent;
import com.zz2217.ZzWelcomeActivity;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.delegate.SdkDelegate;
import com.ixvilia.dialog.ConfirmDialog;
import com.ixvilia.dialog.DialogListener;
import com.ixvilia.dialog.NoticeDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.AutoLoginDialog;
import com.ixvilia.login.BindPhoneDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.LoginUiListener;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.ResUtil;
import com.ixvilia.login.update.UpdateDialog;
import com.ixvilia.pay.PayDialog;
import com.ixvilia.pay.PayHelper;
import com.ixvilia.stats.ReportTimer;
import com.ixvilia.stats.StatisticsUtil;
import com.ixvilia.ui.menu.MenuManager;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.AppInitializer;
import com.ixvilia.widget.ConfigLoader;
import com.ixvilia.widget.DateUtil;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.NickHelper;
import com.ixvilia.widget.OverlayHelper;
import com.ixvilia.widget.PermissionManager;
import com.ixvilia.widget.PermissionTip;
import com.ixvilia.widget.ScreenUtil;
import com.ixvilia.widget.StringUtil;
import com.ixvilia.widget.ViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class SdkManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SdkManager instance;
    public Context appContext;
    public BaseCallBack callback;
    public boolean paused = false;
    /**
     * Set by postMessage to block further posts. Only the handling of message 289 clears it.
     */
    public boolean messagePending = false;
    public Handler handler;
    public Toast toast;
    public Activity currentActivity;
    /**
     * True from login until initAfterPermissions does its work. While it is set, onResume asks for
     * permissions again. Once it is cleared, initAfterPermissions returns early, so its work runs
     * at most once per login.
     */
    public boolean permissionRequested = false;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public String getChannelId() {
        // Example: channel "a" and subChannel "b" give "a_b".
        return AppConfig.channel + "_" + AppConfig.subChannel;
    }

    public int getAppId() {
        return AppConfig.appId;
    }

    public User getUser() {
        if (isLoggedIn()) {
            return AppConfig.currentUser;
        } else {
            return null;
        }
    }

    public boolean isLoggedIn() {
        User user = AppConfig.currentUser;
        return user != null
                && !TextUtils.isEmpty(user.getUserId())
                && !TextUtils.isEmpty(user.getToken());
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Any exception skips the remaining steps, and the exception is only logged. Flags set after
     * the failing step, such as the delegate's initialized flag or AppConfig.initialized, then
     * stay unset.
     */
    public void init(Application application) {
        try {
            appContext = application.getApplicationContext();
            // Reset here and set true only in initAfterPermissions.
            AppConfig.permissionsReady = false;
            x.Ext.init(application);
            x.Ext.setDebug(true);
            AppInitializer.getInstance().attach(application);
            ResUtil.init(appContext);
            ConfigLoader.load(appContext);
            SystemUtil.setContext(application.getApplicationContext());
            DeviceUtils.setContext(application.getApplicationContext());
            DialogLoader.init(appContext);
            // The handler is created here, so showToast, postMessage and requestShowLogin need
            // init to have run first. The no-argument Handler binds to the looper of the thread
            // that calls init.
            initHandler();
            // SdkFacade checks this flag to decide whether login, resume, welcome and menu calls
            // run now or are marked pending.
            SdkDelegate.getInstance().initialized = true;
            SdkDelegate.getInstance().initDelegate();
            AppConfig.ttAppId = NickHelper.readMetaData(application, "TTAPPID");
            AppConfig.ksAppId = NickHelper.readMetaData(application, "KSAPPID");
            AppConfig.trackingKey = NickHelper.readMetaData(application, "TRACKINGKEY");
            PayHelper.init(null);
            AppConfig.initialized = true;
        } catch (Exception ex) {
            Logger.log("initEx=", ex.toString());
            Logger.log("initEx=", ex + "");
            Logger.log("initEx=", ex.getMessage());
        }
    }

    public void setUserInfo(GUserinfo userinfo) {
        if (userinfo != null) {
            DialogLoader.updateUser(userinfo);
        }
    }

    /**
     * Runs on the UI thread of the activity stored by login, so login must come first. The total
     * checked is amount times price. When a limit checker exists, the pay dialog appears only if
     * checkPayLimit returns false. The payment is reported to statistics whether or not the dialog
     * was shown.
     */
    public void pay(final Order order) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.payLimitChecker != null) {
                    if (!AppConfig.payLimitChecker.checkPayLimit(order.getAmount() * order.getPrice())) {
                        showPayDialog(currentActivity, order, callback);
                    }
                } else {
                    showPayDialog(currentActivity, order, callback);
                }
                StatisticsUtil.reportPayment(appContext, order);
            }
        });
    }

    /**
     * With an empty message, the callback gets code 2 with "" and the login dialog is reopened.
     * With a non-empty message, the callback gets code 2 with that text and the text is logged,
     * but no dialog is shown.
     */
    public void onLoginFailed(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
            callback.failed(2, msg);
            showLoginDialog();
        } else {
            callback.failed(2, msg);
            Logger.log("loginFail2", msg);
        }
    }

    public void notifyCallback() {
        ResUtil.setCallback(callback);
    }

    /**
     * The default texts are the zz_online_15 pair. Codes 263, 265, 272 and 261 replace the title,
     * and all except 263 also replace the message; for example, 262 keeps both defaults. The only
     * button finishes the activity and exits the process, and the dialog cannot be cancelled.
     */
    public void showOnlineDialog(int code) {
        String title = StringUtil.getString(ResUtil.getResId("zz_online_15", "string", currentActivity));
        String message = StringUtil.getString(ResUtil.getResId("zz_online_15_msg", "string", currentActivity));
        String exit = StringUtil.getString(ResUtil.getResId("zz_sign_out", "string", currentActivity));
        if (code == 263) {
            title = StringUtil.getString(ResUtil.getResId("zz_online_3", "string", currentActivity));
        }
        if (code == 265) {
            title = StringUtil.getString(ResUtil.getResId("zz_online_time", "string", currentActivity));
            message = StringUtil.getString(ResUtil.getResId("zz_online_time_msg", "string", currentActivity));
        }
        if (code == 272) {
            title = StringUtil.getString(ResUtil.getResId("zz_online_15_day", "string", currentActivity));
            message = StringUtil.getString(ResUtil.getResId("zz_online_15_day_msg", "string", currentActivity));
        }
        if (code == 261) {
            title = StringUtil.getString(ResUtil.getResId("zz_online_1", "string", currentActivity));
            message = StringUtil.getString(ResUtil.getResId("zz_online_15_day_msg", "string", currentActivity));
        }
        final ConfirmDialog dialog = new ConfirmDialog(currentActivity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(exit, new ConfirmDialog.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                currentActivity.finish();
                System.exit(0);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * LoginDialog.current keeps a second login dialog from opening over one that is already
     * showing.
     */
    public void showLoginDialog() {
        Dialog dialog = LoginDialog.current;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LoginDialog loginDialog = new LoginDialog(currentActivity);
        loginDialog.show();
    }

    /**
     * Posts at most one message until messagePending is cleared, which happens only when message
     * 289 is handled. For example, after postMessage(289), a later postMessage(257) is dropped
     * until 289 has been processed.
     */
    public void postMessage(int msg) {
        if (messagePending) {
            return;
        }
        messagePending = true;
        handler.sendEmptyMessage(msg);
    }

    public void onDestroy(Activity activity) {
        MenuManager.getInstance().hideMenu();
        MenuManager.getInstance().clearMenu();
        ViewHelper.release();
        OverlayHelper.clear();
        ReportTimer.stop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are passed to the Tencent SDK together with
        // QqLogin.listener; any other result is ignored here.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqLogin.listener);
        }
    }

    /**
     * Stores the activity and callback used by every later call in this class. Permissions are
     * requested first, and the rest of setup continues in initAfterPermissions once they are
     * granted. Orientation comes from screen size: landscape only when width is greater than
     * height, so a square screen counts as portrait.
     */
    public void login(final Activity activity, final BaseCallBack callback) {
        currentActivity = activity;
        this.callback = callback;
        permissionRequested = true;
        PermissionManager.getInstance().requestPermissions(this.currentActivity, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                SystemUtil.setSharedBoolean("isPermissions", true);
                initAfterPermissions();
            }
        });
        AppConfig.sessionReady = false;
        if (ScreenUtil.getWidth(activity) > ScreenUtil.getHeight(activity)) {
            AppConfig.landscape = true;
        } else {
            AppConfig.landscape = false;
        }
        ViewHelper.prepare();
    }

    /**
     * Runs its work only when the granted flag is stored and a login request is outstanding.
     * permissionRequested is cleared before the work, so a second grant callback returns early.
     */
    private void initAfterPermissions() {
        try {
            if (SystemUtil.getSharedBoolean("isPermissions", false)) {
                if (!permissionRequested) {
                    return;
                }
                permissionRequested = false;
                // The extra device setup is skipped when the TTAPPID meta-data value is "1".
                if (!AppConfig.ttAppId.equals("1")) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, "android.permission.READ_PHONE_STATE")) {
                        JLibrary.InitEntry(appContext);
                        new PermissionTip(appContext);
                    }
                }
                ResUtil.loadCache(appContext);
                AppConfig.permissionsReady = true;
                // The external-storage file is read only when no user with both an id and a token
                // is present.
                if (!isLoggedIn()) {
                    restoreFromFile();
                }
                DialogLoader.preload(currentActivity);

                StatisticsUtil.init(currentActivity.getApplication());
                UpdateDialog.init(appContext);

                StatisticsUtil.register(currentActivity.getApplication());
                StatisticsUtil.onEnter(currentActivity);
                ReportTimer.start();
            }
        } catch (Exception e) {
            Logger.log("initAfterPermissions", e.toString());
        }
    }

    /**
     * Message 256 carries the text to the handler, which makes the Toast on the handler's thread.
     * The handler drops empty text, so sendEmptyToast shows nothing.
     */
    public void showToast(String message) {
        Message msg = new Message();
        msg.what = 256;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void sendEmptyToast() {
        showToast("");
    }

    /**
     * Does nothing until login has stored an activity.
     */
    public void showNotice() {
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNoticeDialog(currentActivity);
            }
        });
    }

    private void showNoticeDialog(Activity activity) {
        NoticeDialog noticeDialog = new NoticeDialog(activity, true);
        noticeDialog.show();
    }

    /**
     * Statistics are told about the pause only after permissions were granted, using the same
     * shared flag as onResume.
     */
    public void onPause(Activity activity) {
        AppConfig.foreground = false;
        if (SystemUtil.getSharedBoolean("isPermissions", false)) {
            StatisticsUtil.onPause(activity);
        }
        MenuManager.getInstance().hideMenu();
        Logger.log("==MainonDestroy", "onPause");
        paused = true;
    }

    public BaseCallBack getCallback() {
        return callback;
    }

    /**
     * While a login's permission request is still outstanding, permissions are asked for again on
     * each resume. That grant callback also reports the resume to statistics.
     */
    public void onResume(final Activity activity) {
        if (permissionRequested) {
            PermissionManager.getInstance().requestPermissions(activity, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    SystemUtil.setSharedBoolean("isPermissions", true);
                    initAfterPermissions();
                    StatisticsUtil.onResume(activity);
                }
            });
        }
        if (SystemUtil.getSharedBoolean("isPermissions", false)) {
            StatisticsUtil.onResume(activity);
        }
        MenuManager.getInstance().resumeMenu();
        AppConfig.foreground = true;
        AppConfig.resumeCount = 0;
        Logger.log("==MainonDestroy", "onResume");
        paused = false;
        HttpUtil.cancelRequests();
    }

    public void initHandler() {
        // Dispatches by message code. 256 shows a toast, 257 shows the login dialog, and 264 is
        // ignored. 261, 262, 263, 265 and 272 open the online-limit dialog, and 288 reports order
        // statistics. 289 releases postMessage and forces a logout through the delegate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int messageId = msg.what;
                if (messageId == 256) {
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        // Cancelling the earlier toast leaves only the newest message on screen.
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(appContext.getApplicationContext(), message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else if (messageId == 257) {
                    showLoginDialog();
                } else if (messageId == 264) {
                    // 264 不做处理
                } else if (messageId == 262 ||
                        messageId == 261 ||
                        messageId == 263 ||
                        messageId == 265 ||
                        messageId == 272) {
                    showOnlineDialog(messageId);
                } else if (messageId == 288) {
                    Order order = (Order) msg.obj;
                    if (order != null) {
                        // Order creation is reported only when DateUtil.isValid allows it; the
                        // order result is reported for every non-null order.
                        if (DateUtil.isValid()) {
                            StatisticsUtil.reportOrderCreated(appContext, order);
                        }
                        StatisticsUtil.reportOrderResult(appContext, order);
                    }
                }
                else if (messageId == 289) {
                    messagePending = false;
                    SdkDelegate.getInstance().onForceLogout();
                }
            }
        };
    }

    /**
     * When an update dialog may be shown, it takes the place of the login dialog; otherwise the
     * login dialog opens directly.
     */
    public void checkUpdate() {
        if (UpdateDialog.enabled && UpdateDialog.canShow(currentActivity)) {
            new UpdateDialog(currentActivity, 0, 0, new DialogLoader.DialogCallback() {
                @Override
                public void onResult(String message) {

                }
            });
        } else {
            showLoginDialog();
        }
    }


    /**
     * Tick counter for startWelcomeCheck. It is reset at each start and incremented on the timer
     * thread.
     */
    int verifyCount = 0;

    /**
     * Polls once a second, starting at once. It stops when welcomeReady is true or when
     * verifyCount reaches 11. For example, if ticks 1 to 10 fail, tick 11 at about ten seconds
     * calls showWelcome anyway.
     */
    public void startWelcomeCheck() {
        verifyCount = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                verifyCount++;
                if (AppConfig.welcomeReady || verifyCount > 10) {
                    timer.cancel();
                    showWelcome();
                }
            }
        }, 0, 1000);
    }

    /**
     * Without notice text, the session is marked ready at once. With notice text, welcome type "2"
     * and AppConfig.initialized set, the welcome activity opens and initialized is cleared, so a
     * later call takes the online-check path. Every other case starts the online check.
     */
    public void showWelcome() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isEmpty(AppConfig.noticeText)) {
                    AppConfig.sessionReady = true;
                } else {
                    if (AppConfig.initialized && AppConfig.welcomeType.equals("2")
                            && !StringUtil.isEmpty(StringUtil.toText(AppConfig.noticeText))) {
                        AppConfig.initialized = false;
                        Intent intent = new Intent(currentActivity, ZzWelcomeActivity.class);
                        currentActivity.startActivity(intent);
                        return;
                    }
                }
                startOnlineCheck();
            }
        });
    }

    /**
     * Tick counter for startOnlineCheck, with the same reset and timer-thread use as verifyCount.
     */
    int checkCount = 0;

    /**
     * Polls on sessionReady the same way startWelcomeCheck polls on welcomeReady, so
     * onSessionTimeout runs after at most about ten seconds.
     */
    public void startOnlineCheck() {
        checkCount = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkCount++;
                if (AppConfig.sessionReady || checkCount > 10) {
                    timer.cancel();
                    onSessionTimeout();
                }
            }
        }, 0, 1000);
    }

    public void loginFailedEmpty() {
        onLoginFailed("");
    }

    /**
     * Called from the timer thread, so both the menu and the auto-login are posted to the UI
     * thread.
     */
    private void onSessionTimeout() {
        ResUtil.setCallback(callback);
        showMenu();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                autoLogin(currentActivity, callback);
            }
        });
    }

    /**
     * Example: with a valid cached user, the dialog shows AppConfig.currentUser's login name, so
     * that user must be set. If the user confirms within 3 seconds, the timer is cancelled and
     * checkUpdate runs. Otherwise the timer dismisses the dialog and opens the loading dialog;
     * cancel does nothing here.
     */
    private void autoLogin(final Activity activity, final BaseCallBack callback) {
        // 有缓存账号时显示自动登录框，3 秒内未取消则显示加载框
        if (ResUtil.hasUser() && ResUtil.isCacheValid() && ResUtil.hasPermissions()) {
            final AutoLoginDialog dialog = new AutoLoginDialog(activity);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dialog.dismiss();
                    showLoadingDialog(activity, callback);
                }
            }, 3000);
            dialog.setListener(new DialogListener() {
                @Override
                public void onConfirm(String message) {
                    timer.cancel();
                    checkUpdate();
                }

                @Override
                public void onCancel(String message) {
                }
            });
            dialog.setLoginName(AppConfig.currentUser.getLoginName());
            dialog.show();
        } else {
            checkUpdate();
        }
    }

    private void showLoadingDialog(final Activity activity, BaseCallBack callback) {
        DialogLoader.show(activity, true, callback);
    }

    private void showPayDialog(Activity activity, Order order, BaseCallBack callback) {
        PayDialog payDialog = new PayDialog(order, callback);
        payDialog.show(activity.getFragmentManager(), "");
    }

    /**
     * Returns early when a valid cached user exists or external storage is not mounted. The file
     * is read in 512-char chunks, Base64-decoded and stored under the shared key "object", the
     * same key onLoginSuccess writes. A missing file throws, and the exception is only printed.
     */
    public void restoreFromFile() {
        try {
            if (ResUtil.hasUser() && ResUtil.isCacheValid()) {
                return;
            }
            String status = Environment.getExternalStorageState();
            if (!status.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File file = new File(externalStorageDirectory, "2217.txt");
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            int length = 0;
            char[] buffer = new char[512];
            StringBuffer sb = new StringBuffer();
            try {
                while ((length = br.read(buffer, 0, 512)) >= 0) {
                    sb.append(new String(buffer, 0, length));
                }
            } finally {
                br.close();
            }
            String data = sb.toString();
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            String object = new String(bytes);
            SystemUtil.setSharedString("object", object);
            ResUtil.isCacheValid();
            ResUtil.cacheToken(AppConfig.currentUser.getToken());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs an activity from login; the menu is shown on that activity's UI thread.
     */
    public void showMenu() {
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MenuManager.getInstance().showMenu(currentActivity);
            }
        });

    }

    public void hideMenu() {
        MenuManager.getInstance().hideMenu();
    }

    /**
     * Reports code 4 with an empty message, shows the menu again and closes any login dialog that
     * is still open.
     */
    public void onCancelLogin() {
        AppConfig.loginPending = false;
        callback.failed(4, "");
        showMenu();
        if (LoginDialog.current != null) {
            LoginDialog.current.dismiss();
        }
    }

    /**
     * Goes through the handler with code 257, so the login dialog is created on the handler's
     * looper thread rather than on the caller's thread.
     */
    public void requestShowLogin() {
        handler.sendEmptyMessage(257);
    }

    // 实名状态（"1" 已实名），登录时取自用户信息
    public String authState = "0";

    // QQ 授权结果：登录（loginType 1）或绑定（loginType 2）
    public LoginUiListener loginListener = new LoginUiListener() {
        @Override
        protected void onJsonResult(JSONObject jsonObject) {
            QqLogin.onAuthorized(currentActivity, jsonObject);
        }
    };

    // 登录成功（账号、QQ、token）：保存用户，未绑手机时先提示绑定，否则通知游戏
    public void onLoginSuccess(String result) {
        // JSON that cannot be parsed is treated as an empty-message failure, which reports code 2
        // and reopens the login dialog.
        final JSONObject userInfo;
        try {
            userInfo = new JSONObject(result);
        } catch (JSONException e) {
            loginFailedEmpty();
            return;
        }
        AppConfig.currentUser = JsonParser.parse(userInfo.toString(), User.class);
        AppConfig.setUserId(AppConfig.currentUser.getUserId());
        // authState becomes "1" only when is_realname_auth is true; a missing key reads as false.
        authState = userInfo.optBoolean("is_realname_auth") ? "1" : "0";
        // The raw JSON is cached under the shared key "object", which restoreFromFile also fills.
        SystemUtil.setSharedString("object", userInfo.toString());
        ResUtil.cacheToken(AppConfig.currentUser.getToken());
        if (StringUtil.isEmpty(AppConfig.currentUser.getLoginPhone())) {
            new BindPhoneDialog(currentActivity, callback, userInfo).show();
        } else {
            ResUtil.completeBind(callback, userInfo);
        }
    }

    // 退出登录（token 过期、被挤下线、切换账号）：关掉打开的用户中心，通知游戏，重新显示登录框
    public void logout() {
        Fragment centre = currentActivity.getFragmentManager().findFragmentByTag("zz_user_centre");
        // Only a DialogFragment tagged zz_user_centre is dismissed. dismissAllowingStateLoss also
        // works after the activity has saved its state.
        if (centre instanceof DialogFragment) {
            ((DialogFragment) centre).dismissAllowingStateLoss();
        }
        // Clears the in-memory user and the cached copies, so isLoggedIn and getUser report no
        // user after this.
        AppConfig.currentUser = null;
        AppConfig.userId = "";
        AppConfig.cookie = "";
        SystemUtil.setSharedString("object", "");
        ResUtil.cacheToken("");
        SetUpInfo.setInstance(null);
        hideMenu();
        if (callback != null) {
            // Code 7 with an empty message. It is sent only if a login has set a callback.
            callback.success(7, "");
        }
        requestShowLogin();
    }

    // 切换账号：退出登录，显示登录框
    public void switchAccount() {
        logout();
    }
}
