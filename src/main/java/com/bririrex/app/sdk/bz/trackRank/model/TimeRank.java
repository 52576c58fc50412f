package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 驾驶时长排名，time单位秒
 */
public class TimeRank implements Parcelable {
    public int rank;
    public long time;
    public User user;

    public TimeRank() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeLong(time);
        dest.writeParcelable(user, flags);
    }

    protected TimeRank(Parcel in) {
        rank = in.readInt();
        time = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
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
