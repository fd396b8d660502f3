package com.ixvilia.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import com.ixvilia.SdkManager;

import org.json.JSONObject;

/**
 * Tencent login callback. Subclasses override onJsonResult to handle a non-empty response.
 */
public class LoginUiListener implements IUiListener {

    protected void onJsonResult(JSONObject jsonObject) {

    }

    @Override
    public void onCancel() {
        // Cancel and error are reported only when loginType is 1.
        if (ResUtil.loginType == 1) {
            SdkManager.getInstance().onLoginCancel();
        }

    }

    @Override
    public void onComplete(Object response) {
        // A non-empty JSONObject goes to onJsonResult instead of onLoginSuccess. A null response
        // or an empty object counts as plain success.
        if (response != null) {
            JSONObject result = (JSONObject) response;
            if (result == null || result.length() != 0) {
                onJsonResult(result);
                return;
            }
        }
        SdkManager.getInstance().onLoginSuccess();

    }

    @Override
    public void onError(UiError e) {

        if (ResUtil.loginType == 1) {
            SdkManager.getInstance().getLoginCallback().failed(2, "登录失败" + e.errorCode);
        }

    }

}
