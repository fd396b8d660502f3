// Part of the platform server stand-in (stubs/, not the real server): the pay endpoints.
package com.ixvilia.stub.routes;

import com.google.gson.JsonObject;
import com.ixvilia.stub.PlatformServer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Billing stand-in: orders are kept and stay unpaid; only a test's own call to markPaid pays one.
 * POST /api/pay/order (game order, or coin recharge with payment 3) -> {order_id, pay_url, status};
 * GET /api/pay/order/state?order_id= -> {order_id, status}; GET /api/pay/cashier -> the pay page.
 */
public class PayRoutes {
    public static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private static PlatformServer server;

    public static void register(final PlatformServer s) {
        server = s;
        orders.clear();
        s.route("POST", "/api/pay/order", req -> {
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            double money = req.param("money") == null ? 0 : Double.parseDouble(req.param("money"));
            if (money <= 0) return PlatformServer.fail(400, "订单金额错误");
            JsonObject order = req.json().deepCopy();
            String id = "P" + s.nextId();
            order.addProperty("order_id", id);
            order.addProperty("user_id", user.get("user_id").getAsString());
            order.addProperty("status", "unpaid");
            order.addProperty("pay_url", s.url() + "/api/pay/cashier?order_id=" + id);
            synchronized (orders) {
                orders.put(id, order);
            }
            return PlatformServer.ok(order);
        });
        s.route("GET", "/api/pay/order/state", req -> {
            JsonObject order = order(req.param("order_id"));
            JsonObject user = req.user();
            if (order == null || user == null || !order.get("user_id").equals(user.get("user_id"))) {
                return PlatformServer.fail(404, "订单不存在");
            }
            JsonObject state = new JsonObject();
            state.add("order_id", order.get("order_id"));
            state.add("status", order.get("status"));
            return PlatformServer.ok(state);
        });
        s.route("GET", "/api/pay/cashier", req -> {
            JsonObject order = order(req.param("order_id"));
            if (order == null) return PlatformServer.fail(404, "订单不存在");
            String name = order.has("product_name") ? order.get("product_name").getAsString() : "";
            return PlatformServer.ok("<html><body><p>" + name + " ¥" + order.get("money").getAsString()
                    + "</p><p>" + order.get("status").getAsString() + "</p></body></html>");
        });
    }

    private static JsonObject order(String id) {
        synchronized (orders) {
            return id == null ? null : orders.get(id);
        }
    }

    /** Test hook: pay the order; the payer's total paid grows by its sum. */
    public static void markPaid(String orderId) {
        synchronized (server) {
            pay(order(orderId));
        }
    }

    private static void pay(JsonObject order) {
        order.addProperty("status", "paid");
        for (JsonObject a : server.accounts) {
            if (a.get("user_id").equals(order.get("user_id"))) {
                double total = a.has("total_pay_money") ? a.get("total_pay_money").getAsDouble() : 0;
                a.addProperty("total_pay_money", total + order.get("money").getAsDouble());
            }
        }
    }
}
