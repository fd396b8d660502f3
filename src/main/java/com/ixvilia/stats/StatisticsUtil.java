/*
 * Posts SDK statistics events to /api/stats, each with event, value, app id, channel and user id.
 * resumeTime links onResume and onPause: onPause reports the seconds since the last onResume, or
 * since init if no onResume has come. Answers are ignored, so a report that fails is lost.
 */
package com.ixvilia.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.Order;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.widget.AppConfig;
import com.se7en.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * The SDK's own reports to the platform: first start, game entry, play sessions, page events,
 * payments and orders. Each is one event posted to the server.
 */
public class StatisticsUtil {
    private static long resumeTime;

    public static void init(Application application) {
        resumeTime = System.currentTimeMillis();
    }

    // 首次启动（激活）只报一次
    public static void register(Application application) {
        // The flag is stored before the report is sent, so a first report that fails is never sent
        // again.
        if (!SystemUtil.getSharedBoolean("zz_registered", false)) {
            SystemUtil.setSharedBoolean("zz_registered", true);
            report("__register__", null);
        }
    }

    public static void onEnter(Activity activity) {
        report("__enter__", null);
    }

    public static void onResume(Activity activity) {
        resumeTime = System.currentTimeMillis();
    }

    // 一段游戏时长（秒），从 onResume 算起
    public static void onPause(Activity activity) {
        // Whole seconds, e.g. 95,400 ms since onResume gives "95".
        report("__session__", String.valueOf((System.currentTimeMillis() - resumeTime) / 1000));
    }

    public static void recordEvent(Activity activity, String eventId) {
        report(eventId, null);
    }

    public static void reportPayment(Context context, Order order) {
        // The order goes as its JSON text in value, as in the two order reports below.
        report("__payment__", JsonParser.toJson(order));
    }

    public static void reportOrderCreated(Context context, Order order) {
        report("__order_created__", JsonParser.toJson(order));
    }

    public static void reportOrderResult(Context context, Order order) {
        report("__order_result__", JsonParser.toJson(order));
    }

    private static void report(String event, String value) {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/stats");
        Map<String, String> body = new HashMap<>();
        body.put("event", event);
        // Null for plain events such as first start, game entry and custom events.
        body.put("value", value);
        body.put("app_id", String.valueOf(AppConfig.appId));
        body.put("channel", SdkManager.getInstance().getChannelId());
        body.put("user_id", AppConfig.userId);
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, SdkManager.getInstance().currentActivity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }
}
