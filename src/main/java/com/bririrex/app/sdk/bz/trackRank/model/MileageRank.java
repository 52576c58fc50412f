/*
 * Mileage rank: adds a long to the common rank parcel layout through readValue and writeValue.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;

/**
 * 里程排名，mileage单位米
 */
public class MileageRank extends TrackRank {
    /**
     * This field has no initializer because the super constructor fills it through readValue
     * before this class's initializers would run; an initializer would overwrite the value just
     * read.
     */
    public long mileage;

    public MileageRank() {
    }

    protected MileageRank(Parcel in) {
        super(in);
    }

    @Override
    protected void readValue(Parcel in) {
        mileage = in.readLong();
    }

    @Override
    protected void writeValue(Parcel dest) {
        dest.writeLong(mileage);
    }

    public static final Creator<MileageRank> CREATOR = new Creator<MileageRank>() {
        @Override
        public MileageRank createFromParcel(Parcel in) {
            return new MileageRank(in);
        }

        @Override
        public MileageRank[] newArray(int size) {
            return new MileageRank[size];
        }
    };
}
