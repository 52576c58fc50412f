/*
 * Parcelable wrapper around one optional duration.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动扩展参数：折扣有效时长(毫秒)，未配置时为null
 */
public class WareExtendParameter implements Parcelable {
    private Long duration;

    public Long getDuration() {
        return duration;
    }

    public WareExtendParameter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null duration survives the round trip and
        // readValue gives null back rather than zero.
        dest.writeValue(duration);
    }

    protected WareExtendParameter(Parcel in) {
        // The cast matches the Long written above, and a null read stays null.
        duration = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<WareExtendParameter> CREATOR = new Creator<WareExtendParameter>() {
        @Override
        public WareExtendParameter createFromParcel(Parcel in) {
            return new WareExtendParameter(in);
        }

        @Override
        public WareExtendParameter[] newArray(int size) {
            return new WareExtendParameter[size];
        }
    };
}
