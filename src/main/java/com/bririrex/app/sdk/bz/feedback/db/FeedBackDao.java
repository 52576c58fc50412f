/*
 * Keeps the feedback topics the user submitted in a local table, reached through the content
 * resolver. values maps a Feedback to columns, insert and update write rows, and the private query
 * turns rows back into objects, newest date first. A topic is found by feedback_id, not by _id.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.Date;
import java.util.List;

/**
 * 已提交的反馈主题
 */
public class FeedBackDao extends DbDao<Feedback> {
    public static final String PATH = "feedback";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE feedback (_id INTEGER PRIMARY KEY AUTOINCREMENT,feedback_id BIGINT,des TEXT,date BIGINT)";

    public FeedBackDao(Context ctx) {
        super(ctx);
    }

    /**
     * feedbackDate must not be null; it is stored as epoch milliseconds.
     */
    private ContentValues values(Feedback f) {
        ContentValues v = new ContentValues();
        v.put("feedback_id", f.feedbackId);
        v.put("des", f.feedbackDes);
        v.put("date", f.feedbackDate.getTime());
        return v;
    }

    @Override
    public void insert(Feedback f) {
        mContext.getContentResolver().insert(CONTENT_URI, values(f));
    }

    @Override
    public int update(Feedback f) {
        // Rewrites every row with this feedback_id and returns how many changed. A result of 0
        // means none exists; no row is inserted then.
        return mContext.getContentResolver().update(CONTENT_URI, values(f), "feedback_id=?", new String[]{String.valueOf(f.feedbackId)});
    }

    private List<Feedback> query(String selection, String[] args) {
        // Sorting by date descending makes queryAll return the newest topic first.
        return query(CONTENT_URI, selection, args, "date DESC", c -> {
            Feedback f = new Feedback();
            f.feedbackId = c.getLong(c.getColumnIndex("feedback_id"));
            f.feedbackDes = c.getString(c.getColumnIndex("des"));
            f.feedbackDate = new Date(c.getLong(c.getColumnIndex("date")));
            return f;
        });
    }

    @Override
    public List<Feedback> queryAll() {
        return query(null, null);
    }

    public Feedback queryFeedbackById(long feedbackId) {
        List<Feedback> list = query("feedback_id=?", new String[]{String.valueOf(feedbackId)});
        // Returns the first matching row, or null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }
}
