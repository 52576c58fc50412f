/*
 * Car series holding only a name, made Parcelable so series can be passed through Android Parcels;
 * the Parcel constructor must read fields in the same order writeToParcel writes them.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车系
 */
public class CarSeries implements Parcelable {
    public String name;

    public CarSeries() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    /**
     * Reads name back from the Parcel, so it must stay in step with writeToParcel.
     */
    protected CarSeries(Parcel in) {
        name = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<CarSeries> CREATOR = new Creator<CarSeries>() {
        @Override
        public CarSeries createFromParcel(Parcel in) {
            return new CarSeries(in);
        }

        @Override
        public CarSeries[] newArray(int size) {
            return new CarSeries[size];
        }
    };
}
