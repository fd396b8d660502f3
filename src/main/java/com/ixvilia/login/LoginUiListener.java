/*
 * Receives login results as an IUiListener. A non-empty JSONObject response is passed to
 * onJsonResult, which is empty and protected here. An empty response goes to
 * SdkManager.loginFailedEmpty. Cancel and error are forwarded to SdkManager only when
 * ResUtil.loginType is 1.
 */
package com.ixvilia.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import com.ixvilia.SdkManager;

import org.json.JSONObject;

public class LoginUiListener implements IUiListener {

    protected void onJsonResult(JSONObject jsonObject) {

    }

    @Override
    public void onCancel() {
        if (ResUtil.loginType == 1) {
            SdkManager.getInstance().onCancelLogin();
        }

    }

    @Override
    public void onComplete(Object response) {
        // A non-empty JSONObject goes to onJsonResult. A null response or an empty object is a
        // failed login.
        if (response != null) {
            JSONObject result = (JSONObject) response;
            if (result == null || result.length() != 0) {
                onJsonResult(result);
                return;
            }
        }
        SdkManager.getInstance().loginFailedEmpty();

    }

    @Override
    public void onError(UiError e) {

        if (ResUtil.loginType == 1) {
            // Example: a UiError with errorCode -6 reports failed(2, "登录失败-6").
            SdkManager.getInstance().getCallback().failed(2, "登录失败" + e.errorCode);
        }

    }

}
