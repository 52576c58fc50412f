/*
 * JSON object used as a POST or PUT body, with a chaining setParams that ignores put failures.
 */
package com.bririrex.app.sdk.net.params;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * POST/PUT的JSON正文
 */
public class PostRequestParams extends JSONObject {

    public PostRequestParams setParams(String key, Object value) {
        try {
            // In org.json, putting a null value removes the key instead of storing it.
            put(key, value);
        } catch (JSONException ignored) {
            // 仅在 key 为 null 或数值为 NaN 时
        }
        return this;
    }

    /** 复制other的全部键值 */
    public void copy(PostRequestParams other) {
        if (other == null) {
            return;
        }
        Iterator<String> keys = other.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // Keys already present here are overwritten by the values from other.
            setParams(k, other.opt(k));
        }
    }
}
