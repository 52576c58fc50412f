/*
 * Stores latitude and longitude with a gpsType tag and converts them on demand into the system a
 * map library needs. toGcj brings any point to GCJ02. It undoes the Baidu shift for BD09 points,
 * applies the offset polynomials to WGS84 points inside a rough China box, and leaves WGS84 points
 * outside that box unchanged. getGoogle returns that GCJ02 result, and getBaidu applies the Baidu
 * shift on top of it unless the point is already BD09. toJson and the JSONObject constructor use
 * the same three keys.
 */
package com.bririrex.app.sdk.bz.map.modle;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A coordinate in one of three systems: GPS (WGS84), Baidu (BD09) or the Chinese map system
 * (GCJ02) Google uses inside China. getBaidu/getGoogle convert for the map in use.
 */
public class VLatLng implements Serializable {
    public static final int GPS_WGS84 = 0;
    public static final int GPS_BD09 = 1;
    public static final int GPS_GCJ02 = 2;
    /**
     * Constants of the WGS84 to GCJ02 offset in toGcj; X_PI is used by both directions of the BD09
     * shift.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public double latitude;
    public double longitude;
    /**
     * One of the three constants above; toGcj and getBaidu treat any other value as WGS84.
     */
    public int gpsType;

    public VLatLng() {
    }

    /** From toJson(). */
    public VLatLng(JSONObject json) {
        // optDouble gives NaN for a missing key, which then fails isValid, and a missing gpsType
        // reads as 0, WGS84.
        this(json.optDouble("latitude"), json.optDouble("longitude"), json.optInt("gpsType"));
    }

    public VLatLng(double latitude, double longitude, int gpsType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.gpsType = gpsType;
    }

    /** From NMEA "ddmm.mmmm" / "dddmm.mmmm" texts (northern and eastern hemisphere). */
    public VLatLng(String nmeaLat, String nmeaLng, int gpsType) {
        // No hemisphere is applied; a text that does not parse throws NumberFormatException.
        this(nmea(nmeaLat), nmea(nmeaLng), gpsType);
    }

    public VLatLng(com.google.android.gms.maps.model.LatLng latLng) {
        this(latLng.latitude, latLng.longitude, GPS_GCJ02);
    }

    public VLatLng(com.baidu.mapapi.model.LatLng latLng) {
        this(latLng.latitude, latLng.longitude, GPS_BD09);
    }

    private static double nmea(String value) {
        double v = Double.parseDouble(value);
        int deg = (int) (v / 100);
        // The part above the hundreds is degrees and the rest is minutes: 3955.02 gives 39 + 55.02
        // / 60 ≈ 39.917.
        return deg + (v - deg * 100) / 60.0;
    }

    public boolean isValid() {
        // Bounds are inclusive, exactly (0, 0) is rejected, and NaN fails both comparisons.
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && !(latitude == 0 && longitude == 0);
    }

    public boolean outOfChina() {
        // A rectangle, not a border; it only decides whether WGS84 points are shifted in toGcj.
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }

    private double[] toGcj() {
        if (gpsType == GPS_GCJ02) {
            return new double[]{latitude, longitude};
        }
        if (gpsType == GPS_BD09) {
            // Inverse of the shift in getBaidu: remove the fixed offset, then correct radius and
            // angle in the other direction.
            double x = longitude - 0.0065, y = latitude - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
            // Returned as {latitude, longitude}, the order both callers read.
            return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
        }
        if (outOfChina()) {
            return new double[]{latitude, longitude};
        }
        // The offset polynomials take positions relative to longitude 105, latitude 35.
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLng = transformLng(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Scales both offsets into degrees by the ellipsoid's radii at radLat, the longitude one
        // also by cos(radLat).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{latitude + dLat, longitude + dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    public com.google.android.gms.maps.model.LatLng getGoogle() {
        // Always GCJ02; for a WGS84 point outside the China box this is the input unchanged.
        double[] gcj = toGcj();
        return new com.google.android.gms.maps.model.LatLng(gcj[0], gcj[1]);
    }

    public com.baidu.mapapi.model.LatLng getBaidu() {
        // BD09 points are returned unchanged; every other type goes through GCJ02 first.
        if (gpsType == GPS_BD09) {
            return new com.baidu.mapapi.model.LatLng(latitude, longitude);
        }
        double[] gcj = toGcj();
        double x = gcj[1], y = gcj[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // x is longitude and y is latitude, so the fixed offsets add 0.006 to latitude and 0.0065
        // to longitude.
        return new com.baidu.mapapi.model.LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // org.json rejects NaN and infinite doubles; the exception is swallowed, so the keys from
        // the failing one on are missing.
        try {
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            obj.put("gpsType", gpsType);
        } catch (Exception ignored) {
        }
        return obj;
    }

    @Override
    public String toString() {
        return "VLatLng [" + latitude + "," + longitude + "," + gpsType + "]";
    }
}
