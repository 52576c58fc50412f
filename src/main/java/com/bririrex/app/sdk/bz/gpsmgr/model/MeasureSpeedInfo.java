/*
 * Holds one speed test and computes it in build from the valid points of a recorded track. The
 * test type comes from the record name. Walking the points accumulates distance, peak speed, peak
 * acceleration and elevation, and adds a node each time the speed or distance passes the next
 * step. The test counts as finished once the last node up to the target is reached.
 * buildUnDoneInfo makes an unfinished entry holding only the type, times and camera.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.constant.MeasureSpeedType;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result of a speed test: one node per 20 km/h (speed tests) or per 25 m (distance tests, the
 * node's value being the speed reached there), durations in s, distances in m, speeds in km/h,
 * accelerations in G. finishType: 0 done, -1 not finished.
 */
public class MeasureSpeedInfo implements Serializable {
    private static final double G = 9.80665;
    public static boolean debug;
    /**
     * Stays -1 until setDbId gives the stored row id.
     */
    private int dbId = -1;
    private int measureType;
    /**
     * Stays -1 unless build reaches the target.
     */
    private int finishType = -1;
    private long measureStartTime;
    private long measureEndTime;
    private String devBSSID;
    private String remoteSlogName;
    private String gpsFilePath;
    private String baseFilePath;
    private String carType;
    private double distance;
    private double maxSpeed;
    private double maxAcceleration;
    private double maxElevation;
    /** Pitch of the camera during the test, in degrees. */
    private double slope;
    private WeatherInfo weatherInfo;
    private VLocationInfo locationInfo;
    private Extra extra;
    private final List<MeasureDataBean> dataBeans = new ArrayList<>();

    public static class MeasureDataBean implements Serializable {
        public double sectionValue;
        public double acceleration;
        public double distance;
        public double duration;

        public MeasureDataBean(double sectionValue, double acceleration, double distance, double duration) {
            this.sectionValue = sectionValue;
            this.acceleration = acceleration;
            this.distance = distance;
            this.duration = duration;
        }
    }

    /** Seconds between the start of the record and the start of the test. */
    public static class Extra implements Serializable {
        private final double startOffset;

        public Extra(double startOffset) {
            this.startOffset = startOffset;
        }

        public double getStartOffset() {
            return startOffset;
        }
    }

    /** A test the user stopped before its end. */
    public static MeasureSpeedInfo buildUnDoneInfo(int type, long startTime, long endTime, Device device) {
        MeasureSpeedInfo info = new MeasureSpeedInfo();
        info.measureType = type;
        info.measureStartTime = startTime;
        info.measureEndTime = endTime;
        // device must not be null; finishType stays -1.
        info.devBSSID = device.bssid;
        return info;
    }

    /**
     * Computes the test from the points of a record "yyyyMMddHHmmss_type.slog", placed at its first
     * point; null without points.
     */
    public static MeasureSpeedInfo build(Device device, MeasureSpeedTrack track) {
        List<GpsRmcInfo> points = new ArrayList<>();
        for (GpsRmcInfo p : track.gpsRmcInfos) {
            if (p.isValid) {
                points.add(p);
            }
        }
        // Fewer than two valid points give no result.
        if (points.size() < 2) {
            return null;
        }
        MeasureSpeedInfo info = new MeasureSpeedInfo();
        Matcher m = Pattern.compile("([0-9]{14})_([0-9]{1,8})\\.\\w+").matcher(track.getRemoteSlogName());
        // For example, a name ending "_2.slog" gives type 2. A name that does not match falls back
        // to the 0-100 km/h test.
        info.measureType = m.matches() ? Integer.parseInt(m.group(2)) : MeasureSpeedType.SPEED_0_100;
        info.devBSSID = device.bssid;
        info.remoteSlogName = track.getRemoteSlogName();
        info.gpsFilePath = track.getLocalTrackFilePathTemp();
        GpsRmcInfo first = points.get(0);
        info.measureStartTime = first.time;
        info.measureEndTime = points.get(points.size() - 1).time;
        info.locationInfo = new VLocationInfo();
        info.locationInfo.latitude = first.getLatitude();
        info.locationInfo.longitude = first.getLongitude();
        info.locationInfo.gpsType = VLatLng.GPS_WGS84;
        boolean isDistance = info.measureType == MeasureSpeedType.DISTANCE_100M
                || info.measureType == MeasureSpeedType.DISTANCE_200M;
        // Targets are 200 m, 60 km/h, or else 100 for both the 100 m and the 0-100 km/h test. With
        // steps of 25 m or 20 km/h, this gives 8, 3, 4 and 5 nodes.
        double target = info.measureType == MeasureSpeedType.DISTANCE_200M ? 200
                : info.measureType == MeasureSpeedType.SPEED_0_60 ? 60 : 100;
        double step = isDistance ? 25 : 20;
        int node = 1;
        GpsRmcInfo prev = first;
        for (GpsRmcInfo p : points) {
            // The first point is compared with itself and adds nothing.
            info.distance += prev == p ? 0 : MapUtils.getDistance(prev, p);
            info.maxSpeed = Math.max(info.maxSpeed, p.floorSpeed);
            // 10000 marks a missing elevation and is skipped.
            if (p.elevation != 10000) {
                info.maxElevation = Math.max(info.maxElevation, p.elevation);
            }
            double dt = (p.time - prev.time) / 1000.0;
            if (dt > 0) {
                // The speed change in km/h divided by 3.6 gives m/s, then by dt gives m/s², then
                // by G gives G. For example, 0 to 36 km/h in 1 s is 10 m/s², about 1.02 G. Points
                // with the same or an earlier time are skipped.
                info.maxAcceleration = Math.max(info.maxAcceleration, Math.abs(p.floorSpeed - prev.floorSpeed) / 3.6 / dt / G);
            }
            double value = isDistance ? info.distance : p.floorSpeed;
            // A loop, so one point that jumps past several steps adds a node for each step passed.
            while (node * step <= target && value >= node * step) {
                double seconds = (p.time - first.time) / 1000.0;
                // This is the average acceleration from the first point. For example, 62 km/h
                // after 4 s at the 60 node gives 62 / 3.6 / 4 / 9.80665, about 0.44 G.
                double acc = seconds > 0 ? (p.floorSpeed - first.floorSpeed) / 3.6 / seconds / G : 0;
                // For distance tests the node keeps the speed at that point; for speed tests it
                // keeps the step value. Distance and seconds are both counted from the first
                // point.
                info.dataBeans.add(new MeasureDataBean(isDistance ? p.floorSpeed : node * step, Math.abs(acc), info.distance, seconds));
                node++;
            }
            prev = p;
            // Stops at the point that reaches the target and ends the test there. Otherwise the
            // end stays at the last valid point.
            if (node * step > target) {
                info.finishType = 0;
                info.measureEndTime = p.time;
                break;
            }
        }
        return info;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getMeasureType() {
        return measureType;
    }

    public int getFinishType() {
        return finishType;
    }

    public long getMeasureStartTime() {
        return measureStartTime;
    }

    public long getMeasureEndTime() {
        return measureEndTime;
    }

    public long getMeasureDuration() {
        // In ms.
        return measureEndTime - measureStartTime;
    }

    public String getDevBSSID() {
        return devBSSID;
    }

    public String getRemoteSlogName() {
        return remoteSlogName;
    }

    public String getGpsFilePath() {
        return gpsFilePath;
    }

    public String getBaseFilePath() {
        return baseFilePath;
    }

    public void setBaseFilePath(String baseFilePath) {
        this.baseFilePath = baseFilePath;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public double getDistance() {
        return distance;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getMaxAcceleration() {
        return maxAcceleration;
    }

    public double getMaxElevation() {
        return maxElevation;
    }

    public double getSlope() {
        return slope;
    }

    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public void updateWeatherInfo(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    public VLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void updateLatLng(VLocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public List<MeasureDataBean> getDataBeans() {
        return dataBeans;
    }

    /**
     * Replaces the contents in place; getDataBeans returns this same list, not a copy.
     */
    public void updateDataBeans(List<MeasureDataBean> list) {
        dataBeans.clear();
        dataBeans.addAll(list);
    }
}
