// Stand-in for the QQ Open SDK (com.tencent.tauth), a sign-in service that cannot be had here.
// No QQ app or QQ server is reached: a login reports cancel, unless a test's own call to answer()
// gave the next login its answer (a JSONObject with openid/access_token, or a UiError).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    private static Object nextAnswer;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    // Test hook: the answer the next login gives
    public static void answer(Object answer) {
        nextAnswer = answer;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Object answer = nextAnswer;
        nextAnswer = null;
        if (answer instanceof JSONObject) {
            listener.onComplete(answer);
        } else if (answer instanceof UiError) {
            listener.onError((UiError) answer);
        } else {
            listener.onCancel();
        }
        return 0;
    }

    // Result of the QQ activity: cancelled unless the data carries the answer as "key_response"
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4));
        }
        return true;
    }
}
