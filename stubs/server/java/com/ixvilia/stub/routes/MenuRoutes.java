/*
 * Server stand-in (not the platform's real server): the user centre's data. Set-up info is the signed-in account
 * from the core's user store; the menu is the seed's web entries (relative urls get this server's address) followed
 * by the four fixed pages of the asked orientation; tips and the gift list come from seed/menu.json.
 */
package com.ixvilia.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvilia.stub.PlatformServer;

public class MenuRoutes {
    public static void register(final PlatformServer s) {
        final JsonObject seed = PlatformServer.seed("menu");
        s.route("GET", "/api/user/setup", req -> {
            JsonObject user = req.user();
            return user == null ? PlatformServer.fail(401, "token 已过期，请重新登录！") : PlatformServer.ok(PlatformServer.profile(user));
        });
        s.route("GET", "/api/menu", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("menu")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("url", s.url() + item.get("url").getAsString());
                list.add(item);
            }
            list.addAll(seed.getAsJsonObject("fixed").getAsJsonArray("1".equals(req.param("landscape")) ? "landscape" : "portrait"));
            JsonObject menu = new JsonObject();
            menu.addProperty("is_use_left", true);
            menu.add("tips", seed.get("tips"));
            menu.add("list", list);
            return PlatformServer.ok(menu);
        });
        s.route("GET", "/api/gifts", req -> PlatformServer.ok(seed.get("gifts")));
    }
}
