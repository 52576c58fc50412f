/*
 * Score rank: adds an int score to the common rank parcel layout through readValue and writeValue.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

import android.os.Parcel;

/**
 * 驾驶评分排名
 */
public class ScoreRank extends TrackRank {
    /**
     * Left without an initializer because the superclass constructor sets it through readValue
     * first, and an initializer would reset it afterwards.
     */
    public int score;

    public ScoreRank() {
    }

    protected ScoreRank(Parcel in) {
        super(in);
    }

    @Override
    protected void readValue(Parcel in) {
        score = in.readInt();
    }

    @Override
    protected void writeValue(Parcel dest) {
        dest.writeInt(score);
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
