/*
 * Time rank: adds a long time to the common rank parcel layout through readValue and writeValue.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;

/**
 * 驾驶时长排名，time单位秒
 */
public class TimeRank extends TrackRank {
    /**
     * Left without an initializer because the superclass constructor sets it through readValue
     * first, and an initializer would reset it afterwards.
     */
    public long time;

    public TimeRank() {
    }

    protected TimeRank(Parcel in) {
        super(in);
    }

    @Override
    protected void readValue(Parcel in) {
        time = in.readLong();
    }

    @Override
    protected void writeValue(Parcel dest) {
        dest.writeLong(time);
    }

    public static final Creator<TimeRank> CREATOR = new Creator<TimeRank>() {
        @Override
        public TimeRank createFromParcel(Parcel in) {
            return new TimeRank(in);
        }

        @Override
        public TimeRank[] newArray(int size) {
            return new TimeRank[size];
        }
    };
}
