// Part of the platform server stand-in (stubs/, not the real server): the account endpoints.
package com.ixvilia.stub.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvilia.stub.PlatformServer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Account pages: profile fields (PUT /api/user/info), avatar upload (multipart), real name, phone
 * verify/bind (SMS type 2), first password, password change (SMS type 4) and pay password.
 * Writes go to the shared account, so the set-up info read afterwards returns them.
 */
public class AccountRoutes {
    private static final String[] PROFILE_KEYS = {"nick_name", "gender", "face"};

    public static void register(final PlatformServer s) {
        s.route("PUT", "/api/user/info", req -> {
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            for (Map.Entry<String, JsonElement> e : req.json().entrySet()) {
                if (!Arrays.asList(PROFILE_KEYS).contains(e.getKey())) return PlatformServer.fail(400, "不能修改 " + e.getKey());
                user.add(e.getKey(), e.getValue());
            }
            return PlatformServer.ok(PlatformServer.profile(user));
        });
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        s.route("POST", "/api/user/upload", req -> {
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            String text = new String(req.raw, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n", text.indexOf("filename=\"")) + 4;
            if (!text.contains("filename=\"") || start < 4) return PlatformServer.fail(400, "没有图片");
            String name = "avatar_" + user.get("user_id").getAsString() + "_" + s.nextId() + ".png";
            files.put(name, Arrays.copyOfRange(req.raw, start, text.indexOf("\r\n--", start)));
            return PlatformServer.ok(s.url() + "/files/" + name);
        });
        s.route("GET", "/files/", req -> files.containsKey(req.rest)
                ? PlatformServer.bytes(files.get(req.rest), "image/png") : PlatformServer.fail(404, "没有文件"));
        s.route("POST", "/api/user/realname", req -> {
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            String name = req.param("real_name"), idCard = req.param("id_card");
            if (name == null || name.trim().isEmpty() || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                return PlatformServer.fail(400, "姓名或身份证号格式错误");
            }
            user.addProperty("real_name", name);
            user.addProperty("id_card", idCard);
            user.addProperty("is_realname_auth", true);
            return PlatformServer.ok(PlatformServer.profile(user));
        });
        s.route("POST", "/api/phone/verify", req -> {
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            String phone = req.param("phone");
            if (phone == null || !phone.equals(phone(user))) return PlatformServer.fail(400, "不是绑定的手机号");
            if (!s.checkSms(phone, 2, req.param("code"))) return PlatformServer.fail(400, "验证码错误");
            user.addProperty("phone_verified", true);
            return PlatformServer.ok("ok");
        });
        s.route("POST", "/api/phone/bind", req -> {
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            String phone = req.param("phone");
            if (!phone(user).isEmpty() && !user.has("phone_verified")) return PlatformServer.fail(403, "请先验证原手机号");
            if (!s.checkSms(phone, 2, req.param("code"))) return PlatformServer.fail(400, "验证码错误");
            for (JsonObject a : s.accounts) {
                if (a != user && phone.equals(phone(a))) return PlatformServer.fail(400, "该手机号已绑定其他账号");
            }
            user.addProperty("login_phone", phone);
            user.remove("phone_verified");
            return PlatformServer.ok(PlatformServer.profile(user));
        });
        s.route("POST", "/api/password/set", req -> {
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            String password = req.param("password");
            if (password == null || password.isEmpty()) return PlatformServer.fail(400, "密码不能为空");
            if (user.has("is_set_password") && user.get("is_set_password").getAsBoolean()) return PlatformServer.fail(400, "密码已设置");
            user.addProperty("password", password);
            user.addProperty("is_set_password", true);
            return PlatformServer.ok("ok");
        });
        s.route("POST", "/api/password/edit", req -> changePassword(s, req, "password", "is_set_password"));
        s.route("POST", "/api/password/pay", req -> changePassword(s, req, "pay_password", "is_set_pay_password"));
    }

    // the bound phone's SMS code (type 4), then the new password
    private static PlatformServer.Reply changePassword(PlatformServer s, PlatformServer.Request req, String key, String flag) {
        JsonObject user = req.user();
        if (user == null) return PlatformServer.fail(401, "请先登录");
        String phone = req.param("phone"), password = req.param("password");
        if (phone == null || phone.isEmpty() || !phone.equals(phone(user))) return PlatformServer.fail(400, "请先绑定手机号");
        if (!s.checkSms(phone, 4, req.param("code"))) return PlatformServer.fail(400, "验证码错误");
        if (password == null || password.isEmpty()) return PlatformServer.fail(400, "密码不能为空");
        if (key.equals("pay_password") && !password.matches("\\d{6}")) return PlatformServer.fail(400, "支付密码须为6位数字");
        user.addProperty(key, password);
        user.addProperty(flag, true);
        return PlatformServer.ok("ok");
    }

    private static String phone(JsonObject user) {
        return user.has("login_phone") && !user.get("login_phone").isJsonNull() ? user.get("login_phone").getAsString() : "";
    }
}
