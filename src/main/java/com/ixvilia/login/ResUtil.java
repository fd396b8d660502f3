/*
 * Finds resources by name at runtime and keeps login state in shared preferences through
 * SystemUtil, which init must point at the application context first. The cached user under
 * "object" becomes AppConfig.currentUser through isCacheValid, and completeBind writes it after a
 * login. The saved accounts list, the current account pair, the per-user bound phone and the
 * auto-login switch each sit under their own keys. openWeb shows a page inside the user centre,
 * and openWebGame hands a URL to an outside app.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.User;
import com.ixvilia.http.JsonParser;
import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;
import com.se7en.utils.SystemUtil;

import org.json.JSONObject;

import java.util.Iterator;

// 按名称查找资源，并保存登录相关的本地数据（用户、token、账号、绑定手机、自动登录）
public class ResUtil {
    /**
     * Set by QqLogin.authorize; 2 means the QQ result binds the account instead of logging in.
     */
    public static int loginType;

    public static void init(Context context) {
        SystemUtil.setContext(context.getApplicationContext());
    }

    public static int getResId(String name, String type, Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void setCallback(BaseCallBack callBack) {
        SdkManager.getInstance().callback = callBack;
    }

    // 缓存的用户对象（JSON），且设置中开着自动登录
    public static boolean hasUser() {
        // Auto-login defaults to true, so a fresh install with a cached user counts as having one.
        return isAutoLogin() && !StringUtil.isEmpty(SystemUtil.getSharedString("object", ""));
    }

    // 读出缓存的用户作为当前用户；有 token 时有效
    public static boolean isCacheValid() {
        User user = null;
        try {
            // Empty or unreadable JSON either leaves user null or throws and is caught, and both
            // end as invalid.
            user = JsonParser.parse(SystemUtil.getSharedString("object", ""), User.class);
        } catch (Exception e) {
            // 缓存损坏视为无效
        }
        // Validity is judged by the token inside the cached user object, not by the separate
        // "token" preference.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            return false;
        }
        AppConfig.currentUser = user;
        AppConfig.setUserId(user.getUserId());
        return true;
    }

    public static void loadCache(Context context) {
        if (hasUser()) {
            // The result is not used; a valid cache only sets the current user.
            isCacheValid();
        }
    }

    public static boolean hasPermissions() {
        return SystemUtil.getSharedBoolean("isPermissions", false);
    }

    public static void cacheToken(String token) {
        SystemUtil.setSharedString("token", StringUtil.toText(token));
    }

    public static String getToken() {
        return SystemUtil.getSharedString("token", "");
    }

    // 登录完成：保存用户，把结果交给游戏（成功码 1，见 BaseCallBack）
    public static void completeBind(BaseCallBack callBack, JSONObject userInfo) {
        SystemUtil.setSharedString("object", userInfo.toString());
        // Loads the object just written into AppConfig.currentUser and userId before the menu is
        // shown and the game is told.
        isCacheValid();
        SdkManager.getInstance().showMenu();
        if (callBack != null) {
            callBack.success(1, userInfo.toString());
        }
    }

    // 账号列表（登录框下拉）："accounts" 中的 {账号: 密码}，最近登录的在前
    public static void saveAccount(String account, String password) {
        // The new object is built with the given account first, which keeps the newest login at
        // the front. Example: stored {a: 1, b: 2}, then saveAccount("b", "3") gives {b: 3, a: 1}.
        JSONObject accounts = new JSONObject();
        try {
            accounts.put(account, password);
            JSONObject old = new JSONObject(SystemUtil.getSharedString("accounts", "{}"));
            for (Iterator<String> it = old.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals(account)) {
                    accounts.put(key, old.getString(key));
                }
            }
        } catch (Exception e) {
            // 损坏的列表从头开始
        }
        SystemUtil.setSharedString("accounts", accounts.toString());
    }

    public static void saveAccountInfo(String info) {
        SystemUtil.setSharedString("account_info", info);
    }

    // 当前用户的 "账号#密码"；不是用账号密码登录的（QQ、token）只有账号
    public static String getAccountInfo() {
        String info = SystemUtil.getSharedString("account_info", "");
        String name = AppConfig.currentUser == null ? "" : StringUtil.toText(AppConfig.currentUser.getLoginName());
        // Returns the pair only when it belongs to the current user. With user "u", a stored "u"
        // plus separator plus "p" is returned whole, while a pair for "v" gives just "u".
        return info.startsWith(name + AppConfig.accountSeparator) ? info : name;
    }

    // 当前账号绑定的手机（唯一存储处，按用户保存）
    public static String getBindPhone() {
        // Keyed by AppConfig.userId, so each account has its own bound phone; an empty stored
        // value falls back to the user's login phone.
        String phone = SystemUtil.getSharedString("bind_phone_" + AppConfig.userId, "");
        if (StringUtil.isEmpty(phone) && AppConfig.currentUser != null) {
            phone = StringUtil.toText(AppConfig.currentUser.getLoginPhone());
        }
        return phone;
    }

    public static void saveBindPhone(String phone) {
        SystemUtil.setSharedString("bind_phone_" + AppConfig.userId, StringUtil.toText(phone));
        if (AppConfig.currentUser != null) {
            AppConfig.currentUser.setLoginPhone(phone);
        }
    }

    public static boolean isAutoLogin() {
        return SystemUtil.getSharedBoolean("auto_login", true);
    }

    public static void setAutoLogin(boolean autoLogin) {
        SystemUtil.setSharedBoolean("auto_login", autoLogin);
    }

    // 在打开的用户中心里显示网页
    public static void openWeb(Fragment parent, String url, String title, String tag) {
        if (parent == null) {
            return;
        }
        WebViewFragment web = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        web.setArguments(args);
        // The page replaces whatever is in the container and is pushed on the back stack under
        // tag, so Back returns to the previous page.
        parent.getChildFragmentManager().beginTransaction()
                .replace(getResId("zz_fragment_container", "id", parent.getActivity()), web, tag)
                .addToBackStack(tag)
                .commit();
    }

    // 网页游戏在浏览器中打开
    public static void openWebGame(Activity activity, String url, String title, String tag, String screenType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the URL in a new task; if no app can handle it, the exception is caught and a
            // toast is shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            SdkManager.getInstance().showToast("无法打开游戏");
        }
    }
}
