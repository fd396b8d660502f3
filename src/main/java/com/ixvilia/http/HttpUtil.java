/*
 * Sends platform requests through xUtils, adding the stored token header and a JSON content type,
 * and turns the library's callbacks into HttpCallback's success and failure. Each running request
 * is kept in pending with the activity that started it until onFinished removes it, so
 * cancelRequests can cancel those whose activity has finished or been destroyed. An optional
 * progress dialog is shared by all requests through the single loadingDialog field.
 */
package com.ixvilia.http;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ixvilia.SdkManager;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.StringUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.BaseParams;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 平台接口请求：请求头带 token，2xx 的内容交给 onSuccess；其他状态提示服务器的 message 并回调 onFailure
public class HttpUtil {
    /**
     * Maps each running request to its activity; access is synchronized on the map because
     * onFinished and cancelRequests both change it.
     */
    private static final Map<Callback.Cancelable, Activity> pending = new HashMap<>();
    private static ProgressDialog loadingDialog;

    public interface HttpCallback {
        void onSuccess(String result);

        void onFailure(String message, int code);
    }

    public static void request(HttpMethod method, Activity activity, RequestParams params, HttpCallback callback) {
        // The short form never shows the loading dialog.
        request(method, activity, params, false, callback);
    }

    public static void request(HttpMethod method, final Activity activity, RequestParams params,
                               final boolean loading, final HttpCallback callback) {
        // A token header set by the caller wins; the stored one is added only when none is present
        // and the stored token is non-empty.
        boolean hasToken = false;
        for (BaseParams.Header header : params.getHeaders()) {
            hasToken |= "token".equals(header.key);
        }
        String token = ResUtil.getToken();
        if (!hasToken && !StringUtil.isEmpty(token)) {
            params.setHeader("token", token);
        }
        // Only requests with a body get the JSON content type; GET requests keep the library's
        // default.
        if (params.getBodyContent() != null) {
            params.setBodyContentType("application/json;charset=utf-8");
        }
        if (loading) {
            showLoading(false, activity);
        }
        // A one-element array lets the callback reach the Cancelable, which is only known after
        // request returns.
        final Callback.Cancelable[] self = new Callback.Cancelable[1];
        self[0] = x.http().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An exception thrown inside our own onSuccess arrives here with isOnCallback
                // true; it is only printed and onFailure is not called for it.
                if (isOnCallback) {
                    ex.printStackTrace();
                    return;
                }
                // Failures that are not HTTP status errors, such as no connection, report code 0
                // and the generic message.
                int code = 0;
                String message = "网络连接失败，请稍后重试";
                if (ex instanceof HttpException) {
                    code = ((HttpException) ex).getCode();
                    message = messageOf(((HttpException) ex).getResult(), message);
                }
                SdkManager.getInstance().showToast(message);
                callback.onFailure(message, code);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                synchronized (pending) {
                    pending.remove(self[0]);
                }
                if (loading) {
                    // With several loading requests running, the first to finish closes the shared
                    // dialog.
                    dismissLoading();
                }
            }
        });
        synchronized (pending) {
            // Registered after request returns; onFinished removes the same key.
            pending.put(self[0], activity);
        }
    }

    private static String messageOf(String body, String fallback) {
        try {
            // Falls back when the body is not JSON, has no message field, or its message is empty.
            String message = new JSONObject(body).optString("message");
            return StringUtil.isEmpty(message) ? fallback : message;
        } catch (Exception e) {
            return fallback;
        }
    }

    // 取消页面已关闭的请求；刚由当前页面发出的请求保留
    public static void cancelRequests() {
        synchronized (pending) {
            Iterator<Map.Entry<Callback.Cancelable, Activity>> it = pending.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Callback.Cancelable, Activity> entry = it.next();
                Activity activity = entry.getValue();
                // Entries with no activity are kept, as are those whose activity is still alive.
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                    entry.getKey().cancel();
                    it.remove();
                }
            }
        }
    }

    public static void showLoading(boolean cancelable, Activity activity) {
        // At most one loading dialog shows at a time; while it is showing, further calls return
        // without creating another.
        if (activity == null || activity.isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                // 所在页面已关闭
            }
            // Cleared even when dismiss fails, so the next showLoading builds a new dialog.
            loadingDialog = null;
        }
    }
}
