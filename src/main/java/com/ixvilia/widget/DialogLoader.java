/*
 * Runs the SDK's server requests through HttpUtil and stores their results in shared singletons
 * (SetUpInfo, Tips, LeftDialogInfo, GiftInfo) or in AppConfig fields. Callers are then signalled
 * through OnLoadListener or DialogCallback. init empties those singletons for a new session and
 * the load methods refill them. refreshUserInfo chains loadSetUpInfo with refreshing whichever
 * setup, user center or menu screens are open. Most failure callbacks do nothing, so a listener
 * usually hears only of success.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.Context;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.account.SetupFragment;
import com.ixvilia.account.UserInfoFragment;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.ConfirmDialog;
import com.ixvilia.home.HomeFragment;
import com.ixvilia.home.LeftMenuDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.se7en.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.io.File;

// SDK 的加载器：启动设置、设置信息、左侧菜单、礼包、自动登录、角色信息、头像上传
public class DialogLoader {
    /**
     * A single-string callback: uploadImage passes the raw response, showAccountDialog an empty
     * string, and ImageLoader a size or null.
     */
    public interface DialogCallback {
        void onResult(String result);
    }

    // 新的会话：加载器读到的数据都清空，等登录后重新加载
    public static void init(Context context) {
        SetUpInfo.setInstance(null);
        Tips.setInstance(null);
        LeftDialogInfo.getInstance().clear();
        GiftInfo.getInstance().clear();
    }

    public static void cacheValue(String key, String value) {
        SystemUtil.setSharedString(key, value);
    }

    // 启动设置：欢迎公告的文字与类型
    public static void preload(Activity activity) {
        // Cleared first so anything waiting on welcomeReady holds off until this request ends.
        AppConfig.welcomeReady = false;
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/settings");
        params.addQueryStringParameter("app_id", String.valueOf(AppConfig.appId));
        params.addQueryStringParameter("game_id", AppConfig.gameId);
        HttpUtil.request(HttpMethod.GET, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject settings = new JSONObject(result);
                    // optString gives an empty string for a missing key, so an absent notice_text
                    // replaces any earlier text. On a JSON error both fields keep their old
                    // values.
                    AppConfig.noticeText = settings.optString("notice_text");
                    AppConfig.welcomeType = settings.optString("welcome_type");
                } catch (JSONException e) {
                    Logger.log("preload", e.toString());
                }
                // Set after the try block, so even unparsable JSON ends the wait; welcomeReady
                // marks that the request ended, not that it worked.
                AppConfig.welcomeReady = true;
            }

            @Override
            public void onFailure(String message, int code) {
                AppConfig.welcomeReady = true;
            }
        });
    }

    // 自动登录：用保存的 token 登录，失败（token 过期）时显示登录框
    public static void show(final Activity activity, final boolean loading, BaseCallBack callback) {
        // Starts the request from the UI thread, so callers on any thread can use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/login/token");
                HttpUtil.request(HttpMethod.POST, activity, params, loading, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A valid saved token hands the raw response to SdkManager as a login;
                        // every onFailure, whatever its code, opens the login dialog instead.
                        SdkManager.getInstance().onLoginSuccess(result);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        SdkManager.getInstance().showLoginDialog();
                    }
                });
            }
        });
    }

    // 角色信息交给服务器
    public static void updateUser(GUserinfo userinfo) {
        // Fire-and-forget: both callbacks are empty and the activity is SdkManager's current one,
        // so the caller never learns the outcome.
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/role");
        params.setBodyContent(JsonParser.toJson(userinfo));
        HttpUtil.request(HttpMethod.POST, SdkManager.getInstance().currentActivity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    // 重新读取设置信息，再刷新设置页和打开着的用户中心头部
    public static void refreshUserInfo(Activity activity, final OnLoadListener listener) {
        loadSetUpInfo(activity, new OnLoadListener() {
            @Override
            public void onLoaded() {
                // Each screen is refreshed only if its static instance is set, so closed screens
                // are skipped. Orientation picks the menu dialog in landscape and the home page in
                // portrait.
                if (SetupFragment.instance != null) {
                    SetupFragment.instance.refreshUserInfo();
                }
                UserInfoFragment.refreshBindStatus();
                String face = SetUpInfo.getInstance().getFace();
                if (AppConfig.landscape && LeftMenuDialog.instance != null) {
                    LeftMenuDialog.instance.updateUserInfo(face);
                } else if (!AppConfig.landscape && HomeFragment.instance != null) {
                    HomeFragment.instance.showUserInfo(face);
                }
                // Unlike the other loaders, the listener may be null here, and it runs after the
                // screens are updated.
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    // 修改后的账号与密码：关闭时回调
    public static void showAccountDialog(Activity activity, String title, String message, final DialogCallback callback) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("账号：" + title);
        dialog.setMessage("密码：" + message + "\n请牢记您的账号和密码");
        dialog.setButton("确定", new ConfirmDialog.ButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                callback.onResult("");
            }
        });
        // Not cancelable, so only the button closes the dialog and calls the callback, which must
        // not be null.
        dialog.setCancelable(false);
        dialog.show();
    }

    // 上传图片（multipart），回调图片地址
    public static void uploadImage(Activity activity, String path, final DialogCallback callback) {
        // An empty path, or one that is not a regular file, stops here with a toast and no
        // callback.
        if (StringUtil.isEmpty(path) || !new File(path).isFile()) {
            SdkManager.getInstance().showToast("无法读取图片");
            return;
        }
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/user/upload");
        params.setMultipart(true);
        params.addBodyParameter("file", new File(path), "image/*");
        // On failure the callback is never called, so callers can't count on hearing back.
        HttpUtil.request(HttpMethod.POST, activity, params, true, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    // 设置信息：头像、昵称、V币、VIP 等（当前用户）
    public static void loadSetUpInfo(Activity activity, final OnLoadListener listener) {
        RequestParams params = new RequestParams(AppConfig.apiBaseUrl + "/user/setup");
        HttpUtil.request(HttpMethod.GET, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Replaces the shared SetUpInfo before calling the listener, which must not be
                // null. On failure SetUpInfo keeps its old value, which is null right after init.
                SetUpInfo.setInstance(JsonParser.parse(result, SetUpInfo.class));
                listener.onLoaded();
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    // 用户中心菜单（网页入口在前，四个固定页面在后）与红点提示
    public static void loadLeftMenu(Activity activity, final OnLoadListener listener) {
        RequestParams params = new RequestParams(AppConfig.apiBaseUrl + "/menu");
        params.addQueryStringParameter("landscape", AppConfig.landscape ? "1" : "0");
        HttpUtil.request(HttpMethod.GET, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject menu = new JSONObject(result);
                    // The list is cleared before getString reads list, so a response without that
                    // key leaves the menu empty and the listener uncalled.
                    LeftDialogInfo.getInstance().clear();
                    LeftDialogInfo.getInstance().addAll(JsonParser.parseList(menu.getString("list"), LeftDialogInfo.class));
                    LeftDialogInfo.setUseLeft(menu.optBoolean("is_use_left"));
                    // A missing tips object parses as {} instead of keeping the old Tips, and a
                    // missing is_use_left reads as false.
                    Tips.setInstance(JsonParser.parse(menu.optString("tips", "{}"), Tips.class));
                    listener.onLoaded();
                } catch (JSONException e) {
                    Logger.log("loadLeftMenu", e.toString());
                }
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    // 本游戏的礼包列表
    public static void loadGifts(Activity activity, final OnLoadListener listener) {
        RequestParams params = new RequestParams(AppConfig.apiBaseUrl + "/gifts");
        HttpUtil.request(HttpMethod.GET, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The gift response is the array itself, unlike the menu; old gifts are dropped
                // before the new ones are added.
                GiftInfo.getInstance().clear();
                GiftInfo.getInstance().addAll(JsonParser.parseList(result, GiftInfo.class));
                listener.onLoaded();
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }
}
