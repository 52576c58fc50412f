package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 里程排名，mileage单位米
 */
public class MileageRank implements Parcelable {
    public int rank;
    public long mileage;
    public User user;

    public MileageRank() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeLong(mileage);
        dest.writeParcelable(user, flags);
    }

    protected MileageRank(Parcel in) {
        rank = in.readInt();
        mileage = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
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
