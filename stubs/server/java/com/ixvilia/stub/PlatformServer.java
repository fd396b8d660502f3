/*
 * Stand-in for the game platform's server (a game's server with its sign-in and billing service), which is not
 * rebuilt here. It only lets the SDK run in tests and in the start: in memory, on 127.0.0.1, answers computed from
 * what it is sent and from the seed data in stubs/server/resources/seed/<area>.json. Each area registers its
 * endpoints in com.ixvilia.stub.routes.<Area>Routes. Protocol: 2xx = the payload, else {"message": "..."}.
 */
package com.ixvilia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvilia.stub.routes.AccountRoutes;
import com.ixvilia.stub.routes.CommunityRoutes;
import com.ixvilia.stub.routes.LoginRoutes;
import com.ixvilia.stub.routes.MenuRoutes;
import com.ixvilia.stub.routes.PagesRoutes;
import com.ixvilia.stub.routes.PayRoutes;
import com.ixvilia.stub.routes.SessionRoutes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PlatformServer {
    public static final Gson GSON = new Gson();

    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    public static final class Reply {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        /** Adds a response header (e.g. Set-Cookie, or a Content-Type other than JSON). */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request: path, query or JSON body, and the user the `token` header names. */
    public final class Request {
        public final String method, path, rest, body;
        public final byte[] raw;
        public final Map<String, String> query;
        private final String token;
        private JsonObject json;

        Request(HttpExchange ex, String prefix) throws Exception {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            rest = path.substring(prefix.length());
            query = parseQuery(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            body = new String(raw, StandardCharsets.UTF_8);
            token = ex.getRequestHeaders().getFirst("token");
        }

        public JsonObject json() {
            if (json == null) {
                JsonElement e = body.trim().startsWith("{") ? JsonParser.parseString(body) : null;
                json = e != null ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A value by name from the query, then the JSON body; null when absent. */
        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The account whose token the `token` header carries, or null. */
        public JsonObject user() {
            return userByToken(token);
        }
    }

    private static final class Route {
        final String method, prefix;
        final Handler handler;

        Route(String method, String prefix, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    public final List<JsonObject> accounts = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 20000;
    private HttpServer http;

    public PlatformServer() {
        for (JsonElement e : seed("core").getAsJsonArray("accounts")) {
            accounts.add(e.getAsJsonObject());
        }
        LoginRoutes.register(this);
        SessionRoutes.register(this);
        PayRoutes.register(this);
        MenuRoutes.register(this);
        AccountRoutes.register(this);
        PagesRoutes.register(this);
        CommunityRoutes.register(this);
    }

    public PlatformServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** method "*" matches any method; the longest matching path prefix wins, the latest of equal ones. */
    public void route(String method, String pathPrefix, Handler handler) {
        routes.add(new Route(method, pathPrefix, handler));
    }

    public static Reply ok(Object payload) {
        return new Reply(200, payload instanceof String ? (String) payload : GSON.toJson(payload));
    }

    /** A 200 reply with binary content, e.g. an image. */
    public static Reply bytes(byte[] data, String contentType) {
        return new Reply(200, data).header("Content-Type", contentType);
    }

    public static Reply fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Reply(status, o.toString());
    }

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Route best = null;
        for (Route r : routes) {
            if ((r.method.equals("*") || r.method.equalsIgnoreCase(ex.getRequestMethod())) && path.startsWith(r.prefix)
                    && (best == null || r.prefix.length() >= best.prefix.length())) {
                best = r;
            }
        }
        Reply reply;
        try {
            reply = best == null ? fail(404, "no such endpoint: " + path) : best.handler.handle(new Request(ex, best.prefix));
        } catch (Exception e) {
            reply = fail(500, String.valueOf(e));
        }
        byte[] bytes = reply.body;
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Loads seed/<area>.json from the class path. */
    public static JsonObject seed(String area) {
        try (InputStream in = PlatformServer.class.getResourceAsStream("/seed/" + area + ".json")) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed " + area, e);
        }
    }

    // ---- shared user store ----

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public synchronized JsonObject account(String loginName) {
        for (JsonObject a : accounts) {
            if (a.get("login_name").getAsString().equals(loginName)) return a;
        }
        return null;
    }

    public synchronized JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (JsonObject a : accounts) {
            if (a.has("token") && token.equals(a.get("token").getAsString())) return a;
        }
        return null;
    }

    /** The account with the password, signed in with a new token; null when the name or password is wrong. */
    public synchronized JsonObject login(String loginName, String password) {
        JsonObject a = account(loginName);
        if (a == null || !a.has("password") || !a.get("password").getAsString().equals(password)) return null;
        a.addProperty("token", UUID.randomUUID().toString());
        return a;
    }

    /** A new signed-in account; null when the name is taken. */
    public synchronized JsonObject register(String loginName, String password) {
        if (account(loginName) != null) return null;
        JsonObject a = new JsonObject();
        a.addProperty("user_id", nextId());
        a.addProperty("login_name", loginName);
        if (password != null) a.addProperty("password", password);
        a.addProperty("is_set_password", password != null);
        a.addProperty("coin", "0");
        accounts.add(a);
        a.addProperty("token", UUID.randomUUID().toString());
        return a;
    }

    /** What the app sees of an account (User and SetUpInfo fields): all but the passwords. */
    public static JsonObject profile(JsonObject account) {
        JsonObject o = account.deepCopy();
        o.remove("password");
        o.remove("pay_password");
        return o;
    }

    // ---- SMS codes per (phone, type); never sent to the app ----

    public synchronized void sendSms(String phone, int type) {
        smsCodes.put(phone + "#" + type, String.valueOf(100000 + random.nextInt(900000)));
    }

    /** True when the code is the one sent for (phone, type); a matching code is used up. */
    public synchronized boolean checkSms(String phone, int type, String code) {
        boolean match = code != null && code.equals(smsCodes.get(phone + "#" + type));
        if (match) smsCodes.remove(phone + "#" + type);
        return match;
    }

    /** Test hook: the code last sent to (phone, type). */
    public synchronized String smsCode(String phone, int type) {
        return smsCodes.get(phone + "#" + type);
    }
}
