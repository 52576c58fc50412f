package com.bririrex.app.sdk.bz.ddsport.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.framework.AbsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the drive (motion track) a video was recorded in.
 */
public class SportsTrackService extends AbsService {
    private volatile List<MotionTrack> tracks = new ArrayList<>();

    public SportsTrackService(Context context) {
        super(context);
    }

    @Override
    public void initData() {
        updateMotionTrack();
    }

    /** Reads the drives again (after tracks or videos changed). */
    public void updateMotionTrack() {
        tracks = new ArrayList<>(LocalStoryService.instance().trackDao.queryAll());
    }

    /** The drive during which file was recorded, or null. */
    public MotionTrack findMotionTrackByTime(VBaseFile file) {
        for (MotionTrack t : tracks) {
            if (file.createTime >= t.createTime && file.createTime <= t.createTime + t.totalTime * 1000) {
                return t;
            }
        }
        return null;
    }

    /** The watermark skins come with the pi store wares; the drives are read for them again. */
    public void queryWatermark() {
        updateMotionTrack();
    }
}
