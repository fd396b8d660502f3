package com.ixvilia.login;

import android.app.Activity;

import com.ixvilia.SdkManager;
import com.tencent.tauth.IUiListener;

/**
 * WeChat authorization. appId/appSecret come from the settings (the rows stay hidden when unset).
 * This build has no WeChat SDK, so an authorization cannot run and ends as cancelled.
 */
public class WechatLogin {
    public static String appId = "";
    public static String appSecret = "";

    public static void authorize(Activity activity, int type, IUiListener listener) {
        ResUtil.loginType = type;
        SdkManager.getInstance().showToast("暂不支持微信授权");
        listener.onCancel();
    }
}
