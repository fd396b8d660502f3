/*
 * Holds the server calls for paying. createOrder posts a JSON body to /api/pay/order, and
 * checkOrder asks /api/pay/order/state by order_id. Both answers pass through one shared callback,
 * which turns each success or failure into one OrderListener call. payPage wraps the returned pay
 * URL in a web page fragment.
 */
package com.ixvilia.pay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.widget.AppConfig;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.util.Locale;
import java.util.Map;

// 下单、查单与支付页：PayDialog 和 CoinRechargeFragment 共用
public class PayHelper {
    /**
     * Sent as pay_type in the order body.
     */
    public static final int PAY_WECHAT = 4;
    public static final int PAY_ALIPAY = 5;

    public interface OrderListener {
        // created: orderId + payUrl; state: orderId + paid; failure: orderId null, msg
        void onResult(String orderId, String payUrl, boolean paid, String msg);
    }

    public static void init(PayLimitChecker checker) {
        AppConfig.payLimitChecker = checker;
    }

    /**
     * Locale.US keeps a dot as the decimal mark on any device: 12 gives "12.00" and 6.5 gives
     * "6.50".
     */
    public static String formatMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    public static void createOrder(Activity activity, Map<String, Object> body, final OrderListener listener) {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/pay/order");
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, activity, params, callback(listener));
    }

    public static void checkOrder(Activity activity, String orderId, final OrderListener listener) {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/pay/order/state");
        params.addQueryStringParameter("order_id", orderId);
        HttpUtil.request(HttpMethod.GET, activity, params, callback(listener));
    }

    private static HttpUtil.HttpCallback callback(final OrderListener listener) {
        return new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // order_id is required: when it is missing, getString throws and the result
                    // becomes the data-error text with a null id. pay_url and status may be
                    // absent.
                    JSONObject json = new JSONObject(result);
                    // paid is true only when status is exactly "paid"; msg is empty on success.
                    listener.onResult(json.getString("order_id"), json.optString("pay_url"),
                            "paid".equals(json.optString("status")), "");
                } catch (Exception e) {
                    listener.onResult(null, null, false, "订单数据错误");
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // Network or server failure gives a null id and the failure message, which callers
                // show or pass on.
                listener.onResult(null, null, false, msg);
            }
        };
    }

    // 服务器返回的支付页在 SDK 的网页中打开
    public static Fragment payPage(String url) {
        // A new fragment on each call, so every order gets its own page.
        WebViewFragment page = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", "支付");
        page.setArguments(bundle);
        return page;
    }
}
