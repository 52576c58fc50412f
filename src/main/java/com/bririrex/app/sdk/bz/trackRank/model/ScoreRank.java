package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 驾驶评分排名
 */
public class ScoreRank implements Parcelable {
    public int rank;
    public int score;
    public User user;

    public ScoreRank() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeInt(score);
        dest.writeParcelable(user, flags);
    }

    protected ScoreRank(Parcel in) {
        rank = in.readInt();
        score = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<ScoreRank> CREATOR = new Creator<ScoreRank>() {
        @Override
        public ScoreRank createFromParcel(Parcel in) {
            return new ScoreRank(in);
        }

        @Override
        public ScoreRank[] newArray(int size) {
            return new ScoreRank[size];
        }
    };
}
