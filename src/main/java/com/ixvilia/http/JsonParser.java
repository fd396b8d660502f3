/*
 * Wraps one shared Gson instance for reading server JSON into classes and writing objects back to
 * JSON.
 */
package com.ixvilia.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

// 服务器 JSON 与数据类之间的转换（Gson）
public class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        // Gson returns null for empty input, so callers get an empty list instead.
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
