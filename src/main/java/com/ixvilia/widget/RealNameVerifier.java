/*
 * Validates a real name and an 18-character ID number on the device, then posts both as a JSON
 * body to the realname endpoint through HttpUtil. Only after the server reports success are the
 * trimmed name and the ID saved to shared storage, SdkManager's authState set to "1", and the
 * caller's callback run. Bad input shows a toast and returns without sending any request.
 */
package com.ixvilia.widget;

import android.app.Activity;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.se7en.utils.SystemUtil;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

// 实名认证：检查姓名与 18 位身份证号，提交服务器；成功后保存并置 SdkManager.authState
public class RealNameVerifier {

    public interface VerifyCallback {
        void onSuccess();
    }

    public static void verify(Activity activity, final String name, final String idCard, final VerifyCallback callback) {
        if (StringUtil.isEmpty(name.trim())) {
            SdkManager.getInstance().showToast("请输入真实姓名");
            return;
        }
        // Seventeen digits, then a digit, X or x. "11010519491231002X" passes, while the
        // 17-character "11010519491231002" is refused here and never reaches the server.
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            SdkManager.getInstance().showToast("请输入正确的18位身份证号");
            return;
        }
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/user/realname");
        Map<String, String> body = new HashMap<>();
        body.put("real_name", name.trim());
        body.put("id_card", idCard);
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, activity, params, true, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                SystemUtil.setSharedString(AppConfig.realNameKey, name.trim());
                SystemUtil.setSharedString(AppConfig.idCardKey, idCard);
                SdkManager.getInstance().authState = "1";
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }
}
