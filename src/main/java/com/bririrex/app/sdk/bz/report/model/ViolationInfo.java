/*
 * Traffic violation record with time, place, behavior, points, an amount and handling status. It
 * is Parcelable so it can be passed between Android components.
 */
package com.bririrex.app.sdk.bz.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 违章记录；handleStatus 1 已处理
 */
public class ViolationInfo implements Parcelable {
    public String violationTime;
    public String violationLocation;
    public String violationBehavior;
    public int violationPoints;
    public double jkze;
    public int handleStatus;

    public boolean isHandled() {
        return handleStatus == 1;
    }

    public ViolationInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes defines the Parcel layout. The Parcel constructor must read the
     * same six values in the same order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(violationTime);
        dest.writeString(violationLocation);
        dest.writeString(violationBehavior);
        dest.writeInt(violationPoints);
        dest.writeDouble(jkze);
        dest.writeInt(handleStatus);
    }

    /**
     * Mirrors writeToParcel: three strings, then an int, a double and an int.
     */
    protected ViolationInfo(Parcel in) {
        violationTime = in.readString();
        violationLocation = in.readString();
        violationBehavior = in.readString();
        violationPoints = in.readInt();
        jkze = in.readDouble();
        handleStatus = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ViolationInfo> CREATOR = new Creator<ViolationInfo>() {
        @Override
        public ViolationInfo createFromParcel(Parcel in) {
            return new ViolationInfo(in);
        }

        @Override
        public ViolationInfo[] newArray(int size) {
            return new ViolationInfo[size];
        }
    };
}
