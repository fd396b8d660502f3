package com.ixvilia.login;

import android.app.Activity;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.DialogLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * QQ sign-in through the QQ SDK. type 1 logs in with the QQ account, type 2 binds it to the user
 * who is logged in (ResUtil.loginType keeps the type for the listener).
 */
public class QqLogin {
    public static String appId = "";
    // The listener of the running authorization; SdkManager.onActivityResult hands QQ's result to it
    public static IUiListener listener;

    public static void authorize(Activity activity, int type, IUiListener listener) {
        ResUtil.loginType = type;
        QqLogin.listener = listener;
        Tencent.createInstance(appId, activity.getApplicationContext()).login(activity, "all", listener);
    }

    // QQ answered with openid and access_token: log in with them, or bind them
    public static void onAuthorized(final Activity activity, JSONObject answer) {
        final boolean bind = ResUtil.loginType == 2;
        RequestParams params = new RequestParams(AppConfig.baseUrl + (bind ? "/api/login/qq/bind" : "/api/login/qq"));
        Map<String, String> body = new HashMap<>();
        body.put("openid", answer.optString("openid"));
        body.put("access_token", answer.optString("access_token"));
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (bind) {
                    SdkManager.getInstance().showToast("绑定成功");
                    DialogLoader.refreshUserInfo(activity, null);
                    return;
                }
                if (LoginDialog.current != null) {
                    LoginDialog.current.dismiss();
                }
                SdkManager.getInstance().onLoginSuccess(result);
            }

            @Override
            public void onFailure(String message, int code) {
                if (!bind) {
                    SdkManager.getInstance().onLoginFailed(message);
                }
            }
        });
    }
}
