// Part of the platform server stand-in (stubs/, not the real server): the session endpoints.
package com.ixvilia.stub.routes;

import com.google.gson.JsonObject;
import com.ixvilia.stub.PlatformServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static com.ixvilia.stub.PlatformServer.fail;
import static com.ixvilia.stub.PlatformServer.ok;

// Session area of the platform stand-in: role info, the notice, online-time reports with the play-time
// limits of seed/session.json, and the SDK's statistics events (kept in `events`).
public class SessionRoutes {
    public static final List<JsonObject> events = new ArrayList<>();

    public static void register(final PlatformServer s) {
        final JsonObject seed = PlatformServer.seed("session");
        final JsonObject limits = seed.getAsJsonObject("limits");
        events.clear();
        s.route("POST", "/api/role", req -> {
            JsonObject a = req.user();
            if (a == null) return fail(401, "登录已过期，请重新登录");
            a.add("role", req.json());
            return ok(new JsonObject());
        });
        s.route("GET", "/api/notice", req -> ok(seed.getAsJsonObject("notice")));
        s.route("POST", "/api/stats", req -> {
            synchronized (events) {
                events.add(req.json());
            }
            return ok(new JsonObject());
        });
        s.route("POST", "/api/online", req -> {
            JsonObject a = req.user();
            if (a == null) return fail(401, "登录已过期，请重新登录");
            LocalDateTime now = LocalDateTime.now();
            long today = now.toLocalDate().toEpochDay();
            int seconds = Integer.parseInt(req.param("seconds"));
            if (!a.has("first_online")) a.addProperty("first_online", today);
            if (!a.has("online_day") || a.get("online_day").getAsLong() != today) {
                a.addProperty("online_day", today);
                a.addProperty("online_today", 0);
            }
            a.addProperty("online_today", a.get("online_today").getAsInt() + seconds);
            a.addProperty("online_seconds", (a.has("online_seconds") ? a.get("online_seconds").getAsInt() : 0) + seconds);
            int code = 0;
            if (!a.has("is_realname_auth") || !a.get("is_realname_auth").getAsBoolean()) {
                if (today - a.get("first_online").getAsLong() >= limits.get("guest_days").getAsInt()) {
                    code = 272;
                } else if (a.get("online_seconds").getAsInt() >= limits.get("guest_seconds").getAsInt()) {
                    code = 261;
                }
            } else if (isMinor(a, now.toLocalDate())) {
                boolean holiday = now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY;
                int played = a.get("online_today").getAsInt();
                if (now.getHour() >= 22 || now.getHour() < 8) {
                    code = 265;
                } else if (holiday && played >= limits.get("minor_holiday_seconds").getAsInt()) {
                    code = 263;
                } else if (!holiday && played >= limits.get("minor_day_seconds").getAsInt()) {
                    code = 262;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            return ok(answer);
        });
    }

    // Age from the birth date in the ID number of the real-name record (digits 7-14, yyyyMMdd)
    private static boolean isMinor(JsonObject a, LocalDate today) {
        if (!a.has("id_card") || a.get("id_card").getAsString().length() < 14) return false;
        String id = a.get("id_card").getAsString();
        LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)),
                Integer.parseInt(id.substring(12, 14)));
        return birth.plusYears(18).isAfter(today);
    }
}
