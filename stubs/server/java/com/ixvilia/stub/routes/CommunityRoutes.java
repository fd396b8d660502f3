// Part of the platform server stand-in (stubs/, not the real server): the community endpoints.
package com.ixvilia.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixvilia.stub.PlatformServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in's community (seed/community.json): feed by tab with paging, publish, like/unlike, comment, reply,
 * deletes of one's own comments and posts, and the seed posts' images. Paths under AppConfig.communityBaseUrl (= /api/community).
 */
public class CommunityRoutes {
    public static void register(final PlatformServer s) {
        JsonObject seed = PlatformServer.seed("community");
        final List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            posts.add(e.getAsJsonObject());
        }
        s.route("*", "/api/community", req -> {
            String[] p = req.rest.replaceFirst("^/", "").split("/");
            if (req.method.equals("GET") && req.rest.isEmpty()) {
                // game_id filters by game; type good; else all.
                String type = req.param("type"), gameId = req.param("game_id");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject post : posts) {
                    if ((gameId == null || gameId.equals(str(post, "game_id")))
                            && (!"good".equals(type) || post.get("good").getAsBoolean())) {
                        list.add(post);
                    }
                }
                int page = Integer.parseInt(req.param("page")), size = Integer.parseInt(req.param("per_page"));
                JsonArray out = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
                    out.add(absolute(s, list.get(i).deepCopy()));
                }
                return PlatformServer.ok(out);
            }
            if (req.method.equals("GET") && p.length == 2 && p[0].equals("img")) {
                // The seed posts' images: a plain grey picture of the size the name gives ("800x600.png").
                String[] wh = p[1].replace(".png", "").split("x");
                BufferedImage image = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return PlatformServer.bytes(out.toByteArray(), "image/png");
            }
            JsonObject user = req.user();
            if (user == null) return PlatformServer.fail(401, "请先登录");
            String uid = str(user, "user_id");
            if (req.method.equals("POST") && req.rest.isEmpty()) {
                JsonObject post = new JsonObject();
                post.addProperty("id", s.nextId());
                post.addProperty("game_id", req.param("game_id"));
                post.addProperty("good", false);
                post.addProperty("user_id", uid);
                post.addProperty("nick_name", str(user, "nick_name"));
                post.addProperty("user_face_url", str(user, "face"));
                post.addProperty("content", req.param("content"));
                post.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                int own = 1;
                for (JsonObject o : posts) own += uid.equals(str(o, "user_id")) ? 1 : 0;
                post.addProperty("dynamic_title", 1);
                post.addProperty("dynamic_contribute", Math.min(10, own));
                post.add("imgs", req.json().has("imgs") ? req.json().get("imgs") : new JsonArray());
                post.add("reply", new JsonArray());
                post.add("praise_user", new JsonArray());
                posts.add(0, post);
                return PlatformServer.ok(absolute(s, post.deepCopy()));
            }
            if (req.method.equals("DELETE") && p.length == 2 && p[0].equals("comments")) {
                for (JsonObject post : posts) {
                    JsonObject c = find(post.getAsJsonArray("reply"), "id", p[1]);
                    if (c != null) {
                        if (!uid.equals(str(c, "user_id"))) return PlatformServer.fail(403, "只能删除自己的评论");
                        post.getAsJsonArray("reply").remove(c);
                        return PlatformServer.ok("");
                    }
                }
                return PlatformServer.fail(404, "评论不存在");
            }
            JsonObject post = null;
            for (JsonObject o : posts) post = p[0].equals(str(o, "id")) ? o : post;
            if (post == null) return PlatformServer.fail(404, "动态不存在");
            JsonArray praise = post.getAsJsonArray("praise_user"), reply = post.getAsJsonArray("reply");
            if (req.method.equals("DELETE") && p.length == 1) {
                if (!uid.equals(str(post, "user_id"))) return PlatformServer.fail(403, "只能删除自己的动态");
                posts.remove(post);
                return PlatformServer.ok("");
            }
            if (req.method.equals("POST") && p.length == 2 && p[1].equals("like")) {
                JsonObject like = find(praise, "user_id", uid);
                if (like == null) {
                    like = new JsonObject();
                    like.addProperty("user_id", uid);
                    like.addProperty("user_face_url", str(user, "face"));
                    JsonArray list = new JsonArray();
                    list.add(like);
                    list.addAll(praise);
                    post.add("praise_user", list);
                }
                return PlatformServer.ok(like);
            }
            if (req.method.equals("POST") && p.length == 2 && p[1].equals("unlike")) {
                praise.remove(find(praise, "user_id", uid));
                return PlatformServer.ok("");
            }
            if (req.method.equals("POST") && (p.length == 2 || p.length == 4) && p[1].equals("comments")) {
                if (req.param("content") == null || req.param("content").isEmpty()) return PlatformServer.fail(400, "请输入内容");
                JsonObject to = p.length == 4 ? find(reply, "id", p[2]) : null;
                if (p.length == 4 && to == null) return PlatformServer.fail(404, "评论不存在");
                JsonObject c = new JsonObject();
                c.addProperty("id", s.nextId());
                c.addProperty("user_id", uid);
                c.addProperty("reply_user_nick_name", str(user, "nick_name"));
                c.addProperty("to_user_id", to == null ? "0" : str(to, "user_id"));
                c.addProperty("to_user_nick_name", to == null ? "" : str(to, "reply_user_nick_name"));
                c.addProperty("content", req.param("content"));
                reply.add(c);
                return PlatformServer.ok(c);
            }
            return PlatformServer.fail(404, "no such endpoint: " + req.path);
        });
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Seed images and faces are paths on this server ("/api/community/img/..."): the app gets full urls. */
    private static JsonObject absolute(PlatformServer s, JsonObject post) {
        JsonArray imgs = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("imgs")) imgs.add(e.getAsString().startsWith("/") ? s.url() + e.getAsString() : e.getAsString());
        post.add("imgs", imgs);
        for (JsonElement e : post.getAsJsonArray("praise_user")) fix(s, e.getAsJsonObject());
        fix(s, post);
        return post;
    }

    private static void fix(PlatformServer s, JsonObject o) {
        if (str(o, "user_face_url").startsWith("/")) o.add("user_face_url", new JsonPrimitive(s.url() + str(o, "user_face_url")));
    }
}
