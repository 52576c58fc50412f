package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;

import java.util.ArrayList;
import java.util.List;

/**
 * The points and events the camera pushed during the current drive, with its statistics
 * (km/h, m).
 */
public class GpsLiveCacheTrack {
    private final List<GpsRmcInfo> cache = new ArrayList<>();
    private final List<TrackPointData> events = new ArrayList<>();
    public float peakSpeed;
    public float avgSpeed;
    public double totalMileage;

    public synchronized void init() {
        clearAll();
    }

    public synchronized void add(GpsRmcInfo info) {
        cache.add(info);
    }

    public synchronized void add(TrackPointData event) {
        events.add(event);
    }

    public synchronized int size() {
        return cache.size();
    }

    public synchronized GpsRmcInfo getLast() {
        return cache.isEmpty() ? null : cache.get(cache.size() - 1);
    }

    public synchronized List<GpsRmcInfo> getCache() {
        return new ArrayList<>(cache);
    }

    public synchronized List<TrackPointData> getEventDatas() {
        return new ArrayList<>(events);
    }

    /** Replaces the cache with points read from the camera's track file. */
    public synchronized void updateCache(List<GpsRmcInfo> infos, List<TrackPointData> eventDatas) {
        cache.clear();
        cache.addAll(infos);
        events.clear();
        if (eventDatas != null) {
            events.addAll(eventDatas);
        }
    }

    /** Drops what is already in the saved track: points up to time (ms). */
    public synchronized void clearByTime(GpsRmcInfo last, long time) {
        while (!cache.isEmpty() && cache.get(0).time <= time) {
            cache.remove(0);
        }
        while (!events.isEmpty() && events.get(0).time <= time) {
            events.remove(0);
        }
    }

    public synchronized void clearAll() {
        cache.clear();
        events.clear();
        peakSpeed = avgSpeed = 0;
        totalMileage = 0;
    }

    /** Recomputes peak and average speed and distance of the cached points. */
    public synchronized void reStati() {
        peakSpeed = 0;
        totalMileage = 0;
        float sum = 0;
        GpsRmcInfo prev = null;
        for (GpsRmcInfo info : cache) {
            peakSpeed = Math.max(peakSpeed, info.floorSpeed);
            sum += info.floorSpeed;
            if (prev != null) {
                totalMileage += MapUtils.getDistance(prev, info);
            }
            prev = info;
        }
        avgSpeed = cache.isEmpty() ? 0 : sum / cache.size();
    }
}
