// Part of the platform server stand-in (stubs/, not the real server): the login endpoints.
package com.ixvilia.stub.routes;

import com.google.gson.JsonObject;
import com.ixvilia.stub.PlatformServer;

import java.util.UUID;

import static com.ixvilia.stub.PlatformServer.fail;
import static com.ixvilia.stub.PlatformServer.ok;

// Login area of the platform stand-in: account/token/QQ login, SMS codes (phone binding is AccountRoutes'),
// start-up settings (welcome notice) and the game's current version (seed/login.json).
public class LoginRoutes {
    public static JsonObject settings, version;

    public static void register(final PlatformServer s) {
        JsonObject seed = PlatformServer.seed("login");
        settings = seed.getAsJsonObject("settings");
        version = seed.getAsJsonObject("version");
        s.route("POST", "/api/login", req -> {
            String name = req.param("login_name"), password = req.param("password");
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                return fail(400, "请输入账号和密码");
            }
            JsonObject a = s.login(name, password);
            return a == null ? fail(400, "账号或密码错误") : ok(PlatformServer.profile(a));
        });
        s.route("POST", "/api/login/token", req -> {
            JsonObject a = req.user();
            return a == null ? fail(401, "登录已过期，请重新登录") : ok(PlatformServer.profile(a));
        });
        s.route("POST", "/api/login/qq", req -> {
            String openid = req.param("openid");
            if (openid == null || openid.isEmpty()) return fail(400, "QQ授权失败");
            JsonObject a = byQq(s, openid);
            if (a == null) {
                a = s.register("qq_" + openid, null);
                a.addProperty("qq", openid);
                a.addProperty("login_phone", "");
            }
            a.addProperty("token", UUID.randomUUID().toString());
            return ok(PlatformServer.profile(a));
        });
        s.route("POST", "/api/login/qq/bind", req -> {
            JsonObject a = req.user();
            if (a == null) return fail(401, "登录已过期，请重新登录");
            String openid = req.param("openid");
            JsonObject other = byQq(s, openid);
            if (other != null && other != a) return fail(409, "该QQ已绑定其他账号");
            a.addProperty("qq", openid);
            return ok(PlatformServer.profile(a));
        });
        s.route("POST", "/api/sms/send", req -> {
            String phone = req.param("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(400, "手机号格式不正确");
            s.sendSms(phone, Integer.parseInt(req.param("type")));
            return ok(new JsonObject());
        });
        s.route("GET", "/api/settings", req -> ok(settings));
        s.route("GET", "/api/version", req -> {
            JsonObject v = version.deepCopy();
            v.addProperty("url", s.url() + "/download/game.apk");
            return ok(v);
        });
    }

    private static JsonObject byQq(PlatformServer s, String openid) {
        if (openid == null || openid.isEmpty()) return null;
        synchronized (s) {
            for (JsonObject a : s.accounts) {
                if (a.has("qq") && a.get("qq").getAsString().equals(openid)) return a;
            }
        }
        return null;
    }
}
