/*
 * Process-wide singleton that keeps the user's own likes, collections and votes as in-memory
 * collections mirrored into VParams strings, and gives access to local track and speed-measurement
 * storage. readStoryCache loads the three collections from VParams; the toggle and save methods
 * change memory under the instance lock and then rewrite the whole stored string. Tracks come from
 * LocTrackDao, which TraceMgr shares with TrackPointDao. Speed-measurement records go through a
 * ContentResolver, with the whole object stored as JSON next to bssid, log name and start time
 * columns.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.gpsmgr.db.MeasureSpeedLocalDao;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.StoryVoteRecord;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地故事数据：行车轨迹、测速记录、本人的点赞/收藏/投票记录
 */
public class LocalStoryService extends AbsService {
    private static final String KEY_LIKES = "story_likes_tagstring";
    private static final String KEY_COLLECTS = "story_collects_tagstring";
    private static final String KEY_VOTES = "story_votes_tagstring";
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * service.
     */
    private static volatile LocalStoryService instance;

    public LocTrackDao trackDao;
    public TrackPointDao pointDao;
    public TraceMgr traceMgr;
    private LocResFragDao storyDao;
    /**
     * Story ids the user liked, filled by readStoryCache and flipped by handleLike; empty until
     * one of them runs.
     */
    private final Set<Long> likes = new HashSet<>();
    private final Set<Long> collects = new HashSet<>();
    /**
     * Story id to chosen option id, so each story holds at most one vote.
     */
    private final Map<Long, Long> votes = new HashMap<>();

    private LocalStoryService(Context context) {
        super(context);
        trackDao = new LocTrackDao(context);
        pointDao = new TrackPointDao(context);
        traceMgr = new TraceMgr(trackDao, pointDao);
        storyDao = new LocResFragDao(context);
    }

    public static LocalStoryService getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalStoryService.class) {
                if (instance == null) {
                    // Prefers the application context so a passed-in Activity is not kept by the
                    // singleton; the first caller's context wins and later arguments are ignored.
                    instance = new LocalStoryService(context.getApplicationContext() == null ? context : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Gives null until getInstance has run once.
     */
    public static LocalStoryService instance() {
        return instance;
    }

    /** 读取本地保存的点赞、收藏与投票记录 */
    public synchronized void readStoryCache() {
        // Clearing first makes each call a full reload from VParams rather than a merge.
        likes.clear();
        collects.clear();
        votes.clear();
        // The stored form is comma-terminated, e.g. "12,34,"; split drops the trailing empty
        // piece, and the isEmpty check skips the single empty piece an empty stored value yields.
        // A non-numeric piece throws NumberFormatException.
        for (String id : ((String) VParams.getParam(KEY_LIKES, "")).split(",")) {
            if (!id.isEmpty()) {
                likes.add(Long.valueOf(id));
            }
        }
        for (String id : ((String) VParams.getParam(KEY_COLLECTS, "")).split(",")) {
            if (!id.isEmpty()) {
                collects.add(Long.valueOf(id));
            }
        }
        // Votes are stored as storyId:voteId pairs, e.g. "5:2,9:7," gives {5=2, 9=7}; any piece
        // without exactly one colon, including the empty one, is skipped.
        for (String pair : ((String) VParams.getParam(KEY_VOTES, "")).split(",")) {
            String[] kv = pair.split(":");
            if (kv.length == 2) {
                votes.put(Long.valueOf(kv[0]), Long.valueOf(kv[1]));
            }
        }
    }

    /**
     * Writes each id followed by a comma in the set's iteration order, e.g. {3, 8} as "3,8,"; an
     * empty set gives an empty string, which readStoryCache reads back as no ids.
     */
    private static String join(Set<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            sb.append(id).append(',');
        }
        return sb.toString();
    }

    public synchronized boolean isLikeByMe(Resfrag frag) {
        return likes.contains(frag.id);
    }

    public synchronized boolean isCollectByMe(Resfrag frag) {
        // A story counts as collected if the local set has it or the server flagged it
        // enshrineByMe, as queryEnshireFragByUser in StorageService does for every story it
        // returns.
        return collects.contains(frag.id) || frag.enshrineByMe;
    }

    /** 切换点赞状态 */
    public synchronized void handleLike(long fragId) {
        // remove gives false when the id was absent, so one call flips the state either way.
        if (!likes.remove(fragId)) {
            likes.add(fragId);
        }
        // The full set is rewritten on every toggle, keeping VParams in step with memory.
        VParams.putParam(KEY_LIKES, join(likes));
    }

    /** 切换收藏状态 */
    public synchronized void handleCollect(long fragId) {
        if (!collects.remove(fragId)) {
            collects.add(fragId);
        }
        VParams.putParam(KEY_COLLECTS, join(collects));
    }

    /** 本人在该故事投票所选的选项，没有时为-1 */
    public synchronized long getStoryVoteRecordId(long storyId) {
        Long voteId = votes.get(storyId);
        return voteId == null ? -1 : voteId;
    }

    public synchronized void saveStoryVoteFromCache(StoryVoteRecord record) {
        // Replaces any earlier vote for the same story, then serializes the whole map in the
        // storyId:voteId, form that readStoryCache parses.
        votes.put(record.stroyId, record.voteId);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, Long> e : votes.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append(',');
        }
        VParams.putParam(KEY_VOTES, sb.toString());
    }

    public int queryUndeleteCount() {
        return storyDao.queryUndeleteCount();
    }

    /** 最近一段轨迹，包装为轨迹类故事；没有时返回null */
    public Resfrag getLastResFrags() {
        // Takes the first element of queryAll as the latest track, so the result depends on that
        // method's ordering.
        List<MotionTrack> tracks = trackDao.queryAll();
        if (tracks.isEmpty()) {
            return null;
        }
        // Builds an unsaved Resfrag with contentType 2, the track attached and commitDate copied
        // from the track's createTime.
        Resfrag frag = new Resfrag();
        frag.contentType = 2;
        frag.track = tracks.get(0);
        frag.commitDate = frag.track.createTime;
        return frag;
    }

    /**
     * Row content for the measurement provider: three key columns used by the lookups, plus the
     * whole object as JSON in COLUMN_DATA, which queryMeasure parses back.
     */
    private ContentValues values(MeasureSpeedInfo info) {
        ContentValues v = new ContentValues();
        v.put(MeasureSpeedLocalDao.COLUMN_BSSID, info.getDevBSSID());
        v.put(MeasureSpeedLocalDao.COLUMN_SLOG_NAME, info.getRemoteSlogName());
        v.put(MeasureSpeedLocalDao.COLUMN_START_TIME, info.getMeasureStartTime());
        v.put(MeasureSpeedLocalDao.COLUMN_DATA, GsonUtils.toJson(info));
        return v;
    }

    /**
     * Queries newest-first by start time and turns each row's JSON back into an object; rows for
     * which fromJson gives null are skipped, and a null cursor gives an empty list.
     */
    private List<MeasureSpeedInfo> queryMeasure(String selection, String[] args) {
        List<MeasureSpeedInfo> list = new ArrayList<>();
        Cursor c = mContext.getContentResolver().query(MeasureSpeedLocalDao.CONTENT_URI, null, selection, args,
                MeasureSpeedLocalDao.COLUMN_START_TIME + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                MeasureSpeedInfo info = GsonUtils.fromJson(c.getString(c.getColumnIndex(MeasureSpeedLocalDao.COLUMN_DATA)), MeasureSpeedInfo.class);
                if (info != null) {
                    // dbId comes from the _ID column, and update and delete use it as their key.
                    info.setDbId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
                    list.add(info);
                }
            }
            c.close();
        }
        return list;
    }

    public void insertMeasureSpeedInfo(MeasureSpeedInfo info) {
        // Inserts the row; the lookup below then fills dbId so later update and delete can target
        // this row.
        mContext.getContentResolver().insert(MeasureSpeedLocalDao.CONTENT_URI, values(info));
        // the provider's answer names the row by an _id the values don't give: the new row is the last one
        Cursor c = mContext.getContentResolver().query(MeasureSpeedLocalDao.CONTENT_URI, new String[]{BaseColumns._ID}, null, null,
                BaseColumns._ID + " DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                info.setDbId(c.getInt(0));
            }
            c.close();
        }
    }

    public void updateMeasureSpeedInfo(MeasureSpeedInfo info) {
        // Matches by dbId, so info must come from an insert or query that set it; all four columns
        // are rewritten from the current object.
        mContext.getContentResolver().update(MeasureSpeedLocalDao.CONTENT_URI, values(info), BaseColumns._ID + "=?",
                new String[]{String.valueOf(info.getDbId())});
    }

    public void deleteInfo(MeasureSpeedInfo info) {
        mContext.getContentResolver().delete(MeasureSpeedLocalDao.CONTENT_URI, BaseColumns._ID + "=?", new String[]{String.valueOf(info.getDbId())});
    }

    public MeasureSpeedInfo queryByIdMeasureSpeedInfo(long dbId) {
        // The single match by primary key, or null.
        List<MeasureSpeedInfo> list = queryMeasure(BaseColumns._ID + "=?", new String[]{String.valueOf(dbId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public MeasureSpeedInfo queryBySlogNameMeasureSpeedInfo(String bssid, String slogName) {
        // String.valueOf turns a null bssid or slogName into the text "null", so a null argument
        // only matches rows holding that text; if several rows match, the one with the latest
        // start time is returned.
        List<MeasureSpeedInfo> list = queryMeasure(MeasureSpeedLocalDao.COLUMN_BSSID + "=? and " + MeasureSpeedLocalDao.COLUMN_SLOG_NAME + "=?",
                new String[]{String.valueOf(bssid), String.valueOf(slogName)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** 该设备的测速记录；desc为true时新的在前 */
    public List<MeasureSpeedInfo> queryByDevBssidMeasureSpeedInfo(String bssid, boolean desc) {
        // The query already gives newest-first; desc false reverses it to oldest-first.
        List<MeasureSpeedInfo> list = queryMeasure(MeasureSpeedLocalDao.COLUMN_BSSID + "=?", new String[]{String.valueOf(bssid)});
        if (!desc) {
            Collections.reverse(list);
        }
        return list;
    }

    public MeasureSpeedInfo queryLastMeasureSpeedInfo() {
        // No filter, so the newest record across all devices, or null when the table is empty.
        List<MeasureSpeedInfo> list = queryMeasure(null, null);
        return list.isEmpty() ? null : list.get(0);
    }
}
