package com.bririrex.app.sdk.bz.gpsmgr.service;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines up a track with a video: the points inside the video's time, one per sample period.
 */
public class GprmcUtils {

    /** The points from createTime (ms) for duration (ms). */
    public static List<GpsRmcInfo> checkoutGpsInfoByTime(List<GpsRmcInfo> infos, long createTime, long duration) {
        List<GpsRmcInfo> list = new ArrayList<>();
        if (infos == null) {
            return list;
        }
        for (GpsRmcInfo info : infos) {
            if (info.time >= createTime && info.time <= createTime + duration) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * refreshCount samples per second over the video; a second without a point repeats the
     * previous one. Null when no point falls inside the video.
     */
    public static List<GpsRmcInfo> checkoutGpsInfo(List<GpsRmcInfo> infos, long createTime, long duration, int refreshCount) {
        List<GpsRmcInfo> inside = checkoutGpsInfoByTime(infos, createTime, duration);
        if (inside.isEmpty()) {
            return null;
        }
        int perSecond = Math.max(1, refreshCount);
        long period = 1000L / perSecond;
        int count = (int) (duration / period);
        List<GpsRmcInfo> list = new ArrayList<>(count);
        int index = 0;
        GpsRmcInfo last = inside.get(0);
        for (int i = 0; i < count; i++) {
            long t = createTime + i * period;
            while (index < inside.size() && inside.get(index).time <= t) {
                last = inside.get(index++);
            }
            list.add(last);
        }
        return list;
    }

    public static List<GpsRmcInfo> checkoutGpsInfo(List<GpsRmcInfo> infos, VVideo video, int refreshCount) {
        return checkoutGpsInfo(infos, video.createTime, video.duration, refreshCount);
    }
}
