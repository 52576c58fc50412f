/*
 * Models that fill themselves from a JSONObject and render themselves as JSON text.
 */
package com.bririrex.app.sdk.utils;

import org.json.JSONObject;

/**
 * 可与JSON互转的数据
 */
public abstract class JsonAble {
    public abstract void parseJson(JSONObject object);

    public abstract String toJson();
}
