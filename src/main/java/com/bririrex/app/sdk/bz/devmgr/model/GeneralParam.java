/*
 * Collects setting values by key in two maps, one for integers and one for strings, filled through
 * Builder.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Camera settings to save, sent as "int_params" and "string_params".
 */
public class GeneralParam {
    public final Map<String, Integer> intParam = new HashMap<>();
    public final Map<String, String> strParam = new HashMap<>();

    public static class Builder {
        private final GeneralParam param = new GeneralParam();

        public Builder param(String key, int value) {
            param.intParam.put(key, value);
            return this;
        }

        public Builder param(String key, String value) {
            param.strParam.put(key, value);
            return this;
        }

        /** keys[i] takes values[i] */
        public Builder params(String[] keys, Integer[] values) {
            // A repeated key keeps the later value. A values array shorter than keys throws
            // ArrayIndexOutOfBoundsException, extra values are ignored, and a null Integer is
            // stored as null.
            for (int i = 0; i < keys.length; i++) {
                param.intParam.put(keys[i], values[i]);
            }
            return this;
        }

        /**
         * Returns the builder's own instance, so later calls on the same Builder still change it.
         */
        public GeneralParam build() {
            return param;
        }
    }
}
