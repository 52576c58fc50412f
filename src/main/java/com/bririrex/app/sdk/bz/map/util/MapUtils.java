/*
 * Static helpers for map screens. Track files are read line by line: each $GPRMC/$GNRMC line
 * starts a fix, later GGA, GSENSOR and other "$" event lines attach to the latest fix, and the
 * fixes become VLatLng lists for either map library. The distance and jump checks filter fixes.
 * Camera time texts are converted both ways, EXIF GPS tags are read from and written to JPEG
 * files, and views are drawn into bitmaps for markers and snapshots.
 */
package com.bririrex.app.sdk.bz.map.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.view.View;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.VTrackInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Track files (NMEA lines: $GPRMC, $GPGGA, $GSENSOR and event lines), distances, camera time
 * texts, picture GPS tags and view snapshots.
 */
public class MapUtils {
    private static final String TAG = "MapUtils";
    /**
     * Equatorial radius in metres of the WGS84 ellipsoid, used here as a sphere radius; one degree
     * of arc is about 111,319 m.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    // ---------------------------------------------------------------- time

    /** "yyyyMMddHHmmss" of the camera to ms; isLocal reads it in the phone's time zone, else UTC. */
    public static long parseCameraTimeStr(String text, boolean isLocal) {
        try {
            // A null or unparsable text throws inside parse and yields 0 rather than an error.
            return format(isLocal).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatCameraTimeStr(long time, boolean isLocal) {
        return format(isLocal).format(new Date(time));
    }

    private static SimpleDateFormat format(boolean isLocal) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        if (!isLocal) {
            // Without this the formatter uses the phone's default time zone, which is the isLocal
            // case.
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return f;
    }

    // ---------------------------------------------------------------- distances

    /** Metres between two fixes. */
    public static double getDistance(GpsRmcInfo a, GpsRmcInfo b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        // Haversine formula on a sphere; h is the squared half-chord between the two points.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The min(1, ...) keeps asin in its domain when rounding pushes the root just above 1 for
        // nearly opposite points.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static boolean isPointValid(GpsRmcInfo last, GpsRmcInfo cur) {
        return isPointValid(last, cur, 0);
    }

    /** A valid fix that is no jump (under 300 km/h from the last) and at least minDistance m away. */
    public static boolean isPointValid(GpsRmcInfo last, GpsRmcInfo cur, int minDistance) {
        if (cur == null || !cur.isValid) {
            return false;
        }
        if (last == null) {
            return true;
        }
        double distance = getDistance(last, cur);
        double seconds = Math.abs(cur.time - last.time) / 1000.0;
        // 300 km/h is about 83.3 m/s: 1000 m in 10 s is 100 m/s and is rejected. Equal timestamps
        // skip the speed test, so only minDistance decides.
        return (seconds == 0 || distance / seconds < 300 / 3.6) && distance >= minDistance;
    }

    // ---------------------------------------------------------------- track files

    public static List<GpsRmcInfo> getRoutesByFlie(Device device, File file) {
        return getRoutesByFlie(device, file, null, false);
    }

    public static List<GpsRmcInfo> getRoutesByFlie(Device device, File file, List events) {
        return getRoutesByFlie(device, file, events, false);
    }

    /**
     * The fixes of a track file; event lines go to events when given. keepInvalid keeps fixes
     * without position too.
     */
    @SuppressWarnings("unchecked")
    public static List<GpsRmcInfo> getRoutesByFlie(Device device, File file, List events, boolean keepInvalid) {
        List<GpsRmcInfo> list = new ArrayList<>();
        // A null or missing file gives an empty list, not null.
        if (file == null || !file.exists()) {
            return list;
        }
        // Holds the latest RMC fix even when it is invalid and not kept, so lines that follow an
        // invalid fix attach to that dropped object.
        GpsRmcInfo last = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Both the GPS-only (GP) and multi-constellation (GN) talker prefixes are
                // accepted.
                if (line.startsWith("$GPRMC") || line.startsWith("$GNRMC")) {
                    last = new GpsRmcInfo(line);
                    if (last.isValid || keepInvalid) {
                        list.add(last);
                    }
                } else if (line.startsWith("$GPGGA") || line.startsWith("$GNGGA")) {
                    if (last != null) {
                        last.setGpgga(line);
                    }
                } else if (line.startsWith("$GSENSOR")) {
                    if (last != null) {
                        last.sensorDatas = new SensorDatas(line);
                    }
                } else if (line.startsWith("$") && events != null) {
                    TrackPointData event = new TrackPointData();
                    event.originalFlag = line;
                    event.devBssid = device == null ? null : device.bssid;
                    // An event before the first fix keeps default time and position but is still
                    // added to events.
                    if (last != null) {
                        event.time = last.time;
                        event.latitude = last.getLatitude();
                        event.longitude = last.getLongitude();
                        event.speed = last.getSpeed();
                        event.elevation = last.elevation;
                        if (last.eventDatas == null) {
                            last.eventDatas = new ArrayList<>();
                        }
                        last.eventDatas.add(event);
                    }
                    events.add(event);
                }
            }
        } catch (Exception e) {
            // A read failure keeps the fixes parsed so far; try-with-resources has already closed
            // the reader.
            VLog.e(TAG, "read track " + file, e);
        }
        return list;
    }

    public static List<VLatLng> getLatlngs(List<GpsRmcInfo> infos) {
        List<VLatLng> list = new ArrayList<>();
        for (GpsRmcInfo info : infos) {
            // Invalid fixes are skipped here even when they came from a keepInvalid read.
            if (info.isValid) {
                list.add(info.getLatLng());
            }
        }
        return list;
    }

    public static List<VLatLng> getLatlngs(File file) {
        return getLatlngs(getRoutesByFlie(null, file));
    }

    /** The points of a track file; info gets the time of its first and last point. */
    public static List<VLatLng> getLatlngs(File file, VTrackInfo info) {
        List<GpsRmcInfo> infos = getRoutesByFlie(null, file);
        // Since this read drops invalid fixes, validStart and validEnd are the first and last
        // valid ones; an empty track leaves info unchanged.
        if (info != null && !infos.isEmpty()) {
            info.validStart = infos.get(0);
            info.validEnd = infos.get(infos.size() - 1);
        }
        return getLatlngs(infos);
    }

    public static List<com.google.android.gms.maps.model.LatLng> getGGLatlng(List<VLatLng> list) {
        List<com.google.android.gms.maps.model.LatLng> result = new ArrayList<>();
        for (VLatLng p : list) {
            result.add(p.getGoogle());
        }
        return result;
    }

    public static List<com.baidu.mapapi.model.LatLng> getBDLatlng(List<VLatLng> list) {
        List<com.baidu.mapapi.model.LatLng> result = new ArrayList<>();
        for (VLatLng p : list) {
            result.add(p.getBaidu());
        }
        return result;
    }

    // ---------------------------------------------------------------- pictures

    public static JpegGpsInfo readGpsByJpegFile(String path) {
        JpegGpsInfo info = new JpegGpsInfo();
        try {
            ExifInterface exif = new ExifInterface(path);
            float[] latLng = new float[2];
            // getLatLong returns false when the tags are absent, leaving latitude and longitude at
            // the JpegGpsInfo defaults.
            if (exif.getLatLong(latLng)) {
                info.latitude = latLng[0];
                info.longitude = latLng[1];
            }
            info.altitude = exif.getAltitude(0);
            // ExifInterface gives -1 when the GPS date and time tags are missing.
            info.time = exif.getGpsDateTime();
        } catch (Exception e) {
            VLog.e(TAG, "read exif " + path, e);
        }
        return info;
    }

    public static VLatLng getMapGpsByJpegFile(File file) {
        JpegGpsInfo info = readGpsByJpegFile(file.getAbsolutePath());
        // EXIF GPS tags hold WGS84 positions, so the result is tagged that way without conversion.
        return new VLatLng(info.latitude, info.longitude, VLatLng.GPS_WGS84);
    }

    /**
     * EXIF rational degrees/minutes/seconds with seconds in 1/10000; the sign is dropped because
     * the REF tags carry it. Example: 113.2544 gives d=113, m=15.264, mi=15, s=158400, so
     * "113/1,15/1,158400/10000".
     */
    private static String dms(double value) {
        value = Math.abs(value);
        int d = (int) value;
        double m = (value - d) * 60;
        int mi = (int) m;
        int s = (int) Math.round((m - mi) * 60 * 10000);
        return d + "/1," + mi + "/1," + s + "/10000";
    }

    public static void writeGpsInfoToJpeg(Context context, String path, JpegGpsInfo info) {
        if (info == null) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(info.latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, info.latitude >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(info.longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, info.longitude >= 0 ? "E" : "W");
            // Altitude in hundredths of a metre: -12.345 gives round(1234.5)=1235, so "1235/100",
            // with ref "1" meaning below sea level.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(info.altitude) * 100) + "/100");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, info.altitude >= 0 ? "0" : "1");
            // Nothing is written to the file until saveAttributes; an exception is only logged.
            exif.saveAttributes();
        } catch (Exception e) {
            VLog.e(TAG, "write exif " + path, e);
        }
    }

    // ---------------------------------------------------------------- views

    public static Bitmap makeBitmapFromView(View view) {
        // A view never laid out has zero size; measuring UNSPECIFIED lets it take its own content
        // size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap throws on a zero width or height, hence the lower bound of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view drawn at width x height (for a video overlay); the listener hears a failure. */
    public static Bitmap makeBitmapFromView(View view, int width, int height, VideoOperateListener listener) {
        try {
            // EXACTLY forces the requested size regardless of the view's layout parameters.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Throwable e) {
            VLog.e(TAG, "makeBitmapFromView", e);
            if (listener != null) {
                listener.onError(e.toString());
            }
            return null;
        }
    }
}
