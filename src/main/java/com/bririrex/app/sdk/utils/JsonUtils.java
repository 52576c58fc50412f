/*
 * Converts between Java objects and JSON text through one shared Jackson mapper, and builds and
 * flattens the general parameter format with org.json. Jackson failures are logged and returned as
 * null, while org.json put failures are ignored. The turn* helpers map a field to a value through
 * parallel arrays of names and values.
 */
package com.bririrex.app.sdk.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;

/**
 * JSON工具. 设备通用参数的格式: {"int_params":[{"key":k,"value":v}],"string_params":[...]},
 * 查询时发 {"keys":[...]}
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static ObjectMapper mapper;

    /**
     * Synchronized lazy creation means two first callers cannot build two mappers. Unknown fields
     * are skipped, so replies with extra keys still parse.
     */
    public static synchronized ObjectMapper getObjectMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mapper;
    }

    /** 对象 -> JSON文本, 失败时为null */
    public static String toString(Object obj) {
        try {
            return getObjectMapper().writeValueAsString(obj);
        } catch (Exception e) {
            VLog.e(TAG, "toString", e);
            return null;
        }
    }

    /**
     * Any exception while parsing is logged and gives null, so callers must check the result.
     */
    public static <T> T toObject(Class<T> clazz, String json) {
        try {
            return getObjectMapper().readValue(json, clazz);
        } catch (Exception e) {
            VLog.e(TAG, "toObject " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Uses the mapper passed in, not the shared one. The result is cast to List, so a non-List
     * collClass such as HashSet fails the cast and null is returned.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T> toObjectList(ObjectMapper om, String json, Class<? extends Collection> collClass, Class<T> elemClass) {
        try {
            CollectionType type = om.getTypeFactory().constructCollectionType((Class<? extends Collection>) collClass, elemClass);
            return (List<T>) om.readValue(json, type);
        } catch (Exception e) {
            VLog.e(TAG, "toObjectList " + elemClass.getSimpleName(), e);
            return null;
        }
    }

    /**
     * A null value makes org.json drop "value", so the entry then holds only "key".
     */
    private static JSONObject generalObj(String key, Object value) {
        JSONObject o = new JSONObject();
        try {
            o.put("key", key);
            o.put("value", value);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static JSONObject createIntGeneralObj(String key, Integer value) {
        return generalObj(key, value);
    }

    public static JSONObject createStringGeneralObj(String key, String value) {
        return generalObj(key, value);
    }

    /**
     * e.g. {"a","b"} gives {"keys":["a","b"]}. keys must be non-null, because Arrays.asList runs
     * before any JSONException handling.
     */
    public static String packGeneralKey(String[] keys) {
        JSONObject o = new JSONObject();
        try {
            o.put("keys", new JSONArray(java.util.Arrays.asList(keys)));
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    /** 通用参数回复 -> {key: value} */
    public static JSONObject unpackGeneralRes2Comm(JSONObject res) {
        // The int list is read before the string list, so a key found in both ends with its string
        // value. For example, int a=1 and string b="x" give {"a":1,"b":"x"}. Items that are not
        // objects are skipped, and a null res gives an empty object.
        JSONObject out = new JSONObject();
        if (res == null) {
            return out;
        }
        for (String name : new String[]{"int_params", "string_params"}) {
            JSONArray arr = res.optJSONArray(name);
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    try {
                        out.put(item.optString("key"), item.opt("value"));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return out;
    }

    /**
     * optString compares the field's text form, so a numeric 1 matches trueValue "1". A missing
     * key gives false.
     */
    public static boolean turn2Boolean(JSONObject json, String key, String trueValue) {
        return json != null && trueValue.equalsIgnoreCase(json.optString(key));
    }

    /** 找不到时返回-1 */
    public static int turnString2Int(JSONObject json, String key, String[] names, int[] values) {
        // The first name matching the field text, ignoring case, picks the value at the same
        // index. E.g. names {"off","on"}, values {0,1} and a field of "ON" give 1.
        String v = json == null ? null : json.optString(key, null);
        for (int i = 0; v != null && i < names.length; i++) {
            if (names[i].equalsIgnoreCase(v)) {
                return values[i];
            }
        }
        return -1;
    }

    /**
     * A missing key or no match also gives false, which cannot be told apart from a matched false.
     */
    public static boolean turnString2Boolean(JSONObject json, String key, String[] names, boolean[] values) {
        String v = json == null ? null : json.optString(key, null);
        for (int i = 0; v != null && i < names.length; i++) {
            if (names[i].equalsIgnoreCase(v)) {
                return values[i];
            }
        }
        return false;
    }

    /** 找不到时返回null */
    public static String turnInt2String(int value, int[] from, String[] to) {
        for (int i = 0; i < from.length; i++) {
            if (from[i] == value) {
                return to[i];
            }
        }
        return null;
    }
}
