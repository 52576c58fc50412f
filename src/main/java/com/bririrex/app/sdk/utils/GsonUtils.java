/*
 * Holds one shared Gson instance used by every helper; the Type overload serves generic targets
 * such as lists, which a Class cannot express.
 */
package com.bririrex.app.sdk.utils;

import com.amazonaws.com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
