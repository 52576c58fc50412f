/*
 * Lets models cross a Parcel as one JSON string. write() serializes the object, createFromParcel
 * parses the string back into cls, and each subclass supplies empty() as the fallback.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 以json形式在Parcel中传递的对象：写入json字符串，读出时解析失败返回empty()
 */
abstract class JsonParcelCreator<T> implements Parcelable.Creator<T> {
    private final Class<T> cls;
    private final String tag;

    JsonParcelCreator(Class<T> cls, String tag) {
        this.cls = cls;
        this.tag = tag;
    }

    static void write(Parcel dest, Object obj, String tag) {
        try {
            dest.writeString(JsonUtils.getObjectMapper().writeValueAsString(obj));
        } catch (Exception e) {
            VLog.e(tag, e);
            // Writing "{}" still puts a string in the parcel, so the reader stays in step and
            // parses it into a default object.
            dest.writeString("{}");
        }
    }

    protected abstract T empty();

    @Override
    public T createFromParcel(Parcel in) {
        try {
            return JsonUtils.getObjectMapper().readValue(in.readString(), cls);
        } catch (Exception e) {
            VLog.e(tag, e);
            // Any read or parse failure is logged under tag and returns a fresh default object
            // instead of null.
            return empty();
        }
    }
}
