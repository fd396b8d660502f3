/*
 * Server stand-in (not the platform's real server): the user-centre pages' endpoints. Server-opening table (days
 * relative to today), gift groups, SVIP packets and contact, game lists, player groups, notices paged by
 * (page, per_page, game_id), the web login cookie for a token, and the plain web pages that menu entries and
 * notices open. Data: seed/pages.json; relative urls in it get this server's address.
 */
package com.ixvilia.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvilia.stub.PlatformServer;

import java.net.URI;
import java.time.LocalDate;

public class PagesRoutes {
    public static void register(final PlatformServer s) {
        final JsonObject seed = PlatformServer.seed("pages");
        s.route("GET", "/api/servers/", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("servers")) {
                JsonObject o = e.getAsJsonObject(), item = new JsonObject();
                item.addProperty("open_time", LocalDate.now().plusDays(o.get("day").getAsInt()) + " " + o.get("time").getAsString());
                item.add("serial_num", o.get("serial_num"));
                list.add(item);
            }
            return PlatformServer.ok(list);
        });
        s.route("GET", "/api/gift/group/", req -> {
            JsonElement group = seed.getAsJsonObject("gift_groups").get(req.rest);
            return group == null ? PlatformServer.fail(404, "礼包不存在") : PlatformServer.ok(group.getAsString());
        });
        s.route("GET", "/api/v1/svip", req -> PlatformServer.ok(seed.get("svip")));
        s.route("GET", "/api/v1/contact", req -> PlatformServer.ok(seed.get("contact")));
        s.route("GET", "/api/v1/groups", req -> PlatformServer.ok(seed.get("groups")));
        s.route("GET", "/api/games", req -> {
            JsonObject games = seed.getAsJsonObject("games").deepCopy();
            for (String key : games.keySet()) {
                for (JsonElement e : games.getAsJsonArray(key)) {
                    JsonObject game = e.getAsJsonObject();
                    String url = game.get("game_enter_game_url").getAsString();
                    if (url.startsWith("/")) game.addProperty("game_enter_game_url", s.url() + url);
                }
            }
            return PlatformServer.ok(games);
        });
        s.route("GET", "/api/notices", req -> {
            int page = Integer.parseInt(param(req, "page", "1")), perPage = Integer.parseInt(param(req, "per_page", "20"));
            JsonArray all = seed.getAsJsonArray("notices"), list = new JsonArray();
            int skip = (page - 1) * perPage;
            for (int i = 0; i < all.size() && list.size() < perPage; i++) {
                JsonObject notice = all.get(i).getAsJsonObject();
                if (!notice.get("game_id").getAsString().equals(req.param("game_id")) || skip-- > 0) continue;
                notice = notice.deepCopy();
                notice.addProperty("mobile_sdk_enter_url", s.url() + "/api/page/notice?id=" + i);
                list.add(notice);
            }
            return PlatformServer.ok(list);
        });
        s.route("GET", "/api/cookie", req -> {
            String token = req.param("token");
            if (s.userByToken(token) == null) return PlatformServer.fail(401, "token 已过期，请重新登录！");
            return PlatformServer.ok("ok").header("Set-Cookie", "zz_token=" + token + "; Path=/; Domain=" + URI.create(s.url()).getHost());
        });
        s.route("GET", "/api/page/", req -> {
            JsonElement title = seed.getAsJsonObject("pages").get(req.rest);
            String text = title == null ? req.rest : title.getAsString();
            if (req.rest.equals("notice")) {
                JsonObject notice = seed.getAsJsonArray("notices").get(Integer.parseInt(req.param("id"))).getAsJsonObject();
                text = notice.get("title").getAsString() + "<p>" + notice.get("create_date").getAsString();
            }
            String style = req.rest.startsWith("dark") ? " style=\"background:#060606;color:#eee\"" : "";
            return PlatformServer.ok("<html><body" + style + "><h3>" + text + "</h3><a href=\"javascript:web.back()\">返回</a></body></html>")
                    .header("Content-Type", "text/html; charset=utf-8");
        });
    }

    private static String param(PlatformServer.Request req, String name, String fallback) {
        String value = req.param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }
}
