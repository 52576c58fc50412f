/*
 * Parcelable bundle of the three rank lists (score, mileage, time) plus a flag. Each list is
 * written with writeTypedList and rebuilt with its element type's CREATOR.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 评分、里程、时长三类排名；isNoFriend为没有好友参与排名
 */
public class AllTrackRank implements Parcelable {
    public boolean isNoFriend;
    public List<ScoreRank> scoreRank;
    public List<MileageRank> mileageRank;
    public List<TimeRank> timeRank;

    public AllTrackRank() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(isNoFriend ? (byte) 1 : (byte) 0);
        dest.writeTypedList(scoreRank);
        dest.writeTypedList(mileageRank);
        dest.writeTypedList(timeRank);
    }

    /**
     * Reads the lists in the written order: score, mileage, time. Swapping two of them would hand
     * each list the wrong CREATOR.
     */
    protected AllTrackRank(Parcel in) {
        isNoFriend = in.readByte() != 0;
        scoreRank = in.createTypedArrayList(ScoreRank.CREATOR);
        mileageRank = in.createTypedArrayList(MileageRank.CREATOR);
        timeRank = in.createTypedArrayList(TimeRank.CREATOR);
    }

    public static final Creator<AllTrackRank> CREATOR = new Creator<AllTrackRank>() {
        @Override
        public AllTrackRank createFromParcel(Parcel in) {
            return new AllTrackRank(in);
        }

        @Override
        public AllTrackRank[] newArray(int size) {
            return new AllTrackRank[size];
        }
    };
}
