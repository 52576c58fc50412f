/*
 * Base class of the rank types. It writes the rank, then the subclass's own value, then the user.
 * The Parcel constructor reads in the same order and calls the abstract readValue from inside the
 * constructor, so subclasses must not initialize the field that readValue sets.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 排名公共部分：名次、用户，子类读写各自的排名值
 */
public abstract class TrackRank implements Parcelable {
    public int rank;
    public User user;

    public TrackRank() {
    }

    protected TrackRank(Parcel in) {
        rank = in.readInt();
        readValue(in);
        user = in.readParcelable(User.class.getClassLoader());
    }

    protected abstract void readValue(Parcel in);

    protected abstract void writeValue(Parcel dest);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        writeValue(dest);
        dest.writeParcelable(user, flags);
    }
}
