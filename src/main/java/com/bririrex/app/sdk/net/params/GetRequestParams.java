/*
 * Ordered map of query parameters. setParams stores values through String.valueOf, stores null as
 * an empty string, replaces an existing key in place and returns this for chaining.
 */
package com.bririrex.app.sdk.net.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET请求的查询参数(按加入顺序)
 */
public class GetRequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequestParams setParams(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public String getParamsOrDefault(String key, String dft) {
        String v = params.get(key);
        return v == null ? dft : v;
    }

    public Map<String, String> getParams() {
        // Returns the live map, so changes made through it change these parameters.
        return params;
    }
}
