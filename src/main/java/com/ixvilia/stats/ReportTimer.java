/*
 * Sends an online report of 60 seconds once a minute from a runnable that reschedules itself on
 * the main looper. start replaces any pending run and stop cancels it. send skips the request
 * while logged out or paused, but the runnable still reschedules, so the clock keeps ticking.
 */
package com.ixvilia.stats;

import android.os.Handler;
import android.os.Looper;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.widget.AppConfig;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Reports the online time to the server every minute while the game runs and a user is logged in.
 * A play-time limit in the answer (261..272, see SdkManager.showOnlineDialog) or an expired token
 * (289, forced logout) goes to SdkManager.postMessage.
 */
public class ReportTimer {
    static final int INTERVAL_SECONDS = 60;
    private static Handler handler;
    private static final Runnable report = new Runnable() {
        @Override
        public void run() {
            send();
            // Rescheduled after every run, even a skipped one, until stop removes it.
            handler.postDelayed(this, INTERVAL_SECONDS * 1000L);
        }
    };

    public static void start() {
        // Clears any pending run first, so calling start twice does not double the reports.
        stop();
        handler = new Handler(Looper.getMainLooper());
        // The first report comes after one interval, not at once.
        handler.postDelayed(report, INTERVAL_SECONDS * 1000L);
    }

    public static void stop() {
        if (handler != null) {
            handler.removeCallbacks(report);
        }
    }

    private static void send() {
        final SdkManager sdk = SdkManager.getInstance();
        if (!sdk.isLoggedIn() || sdk.paused) {
            return;
        }
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/online");
        // Every report claims the full interval, whatever time actually passed.
        params.setBodyContent("{\"seconds\":" + INTERVAL_SECONDS + "}");
        HttpUtil.request(HttpMethod.POST, sdk.currentActivity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    int code = new JSONObject(result).optInt("code");
                    if (code >= 261 && code <= 272) {
                        sdk.postMessage(code);
                    }
                } catch (Exception e) {
                    // 无法解析的回答不处理
                }
            }

            @Override
            public void onFailure(String message, int code) {
                // Only 401 is acted on; other failures are dropped, and the next tick sends again.
                if (code == 401) {
                    sdk.postMessage(289);
                }
            }
        });
    }
}
