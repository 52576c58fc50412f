/*
 * Parses a comma-split $GPRMC sentence in the constructor into position, UTC time, speed and
 * course. Elevation is read later from a $GPGGA sentence given through setGpgga. The validity
 * flags tell which parts were read; a fix counts as valid only with status "A" and more than nine
 * fields.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One GPS fix from an NMEA "$GPRMC" sentence, with its "$GPGGA" (elevation) and g-sensor sample.
 * Speeds in km/h, time in ms (UTC).
 */
public class GpsRmcInfo {
    private static final float KNOT_KMH = 1.852f;
    private final String rmc;
    private String gpgga;
    private double latitude;
    private double longitude;
    public long time;
    public boolean isValid;
    public boolean isValidSpeed;
    public boolean isValidDirec;
    public float floorSpeed;
    public float floorDirec;
    /** Metres; 10000 when the fix has no elevation. */
    public double elevation = 10000;
    public SensorDatas sensorDatas;
    public ArrayList<TrackPointData> eventDatas;

    public GpsRmcInfo(String rmc) {
        this.rmc = rmc;
        if (rmc == null) {
            return;
        }
        String[] f = rmc.split(",");
        try {
            // Fields: 1 time, 2 status, 3 and 4 latitude, 5 and 6 longitude, 7 speed in knots, 8
            // course, 9 date. f[9] must exist, hence more than nine fields.
            isValid = f.length > 9 && "A".equals(f[2]);
            if (!isValid) {
                return;
            }
            latitude = nmeaToDegree(f[3], f[4]);
            longitude = nmeaToDegree(f[5], f[6]);
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Fractional seconds are cut so that date and time together form "ddMMyyHHmmss"; for
            // example, "123519.00" becomes "123519", which is appended to the date field.
            String hms = f[1].length() >= 6 ? f[1].substring(0, 6) : f[1];
            time = format.parse(f[9] + hms).getTime();
            if (!f[7].isEmpty()) {
                // Converts knots to km/h: 10 knots gives 18.52.
                floorSpeed = Float.parseFloat(f[7]) * KNOT_KMH;
                isValidSpeed = true;
            }
            if (!f[8].isEmpty()) {
                floorDirec = Float.parseFloat(f[8]);
                isValidDirec = true;
            }
        } catch (Exception e) {
            // Any parse error marks the whole fix invalid; values read before the error stay set.
            isValid = false;
        }
    }

    /** "ddmm.mmmm" with its hemisphere, to degrees. */
    static double nmeaToDegree(String value, String hemisphere) {
        // For example, "4807.038" with "N" gives deg 48 and minutes 7.038, so 48 + 7.038/60 =
        // 48.1173. "S" or "W" makes the result negative.
        double v = Double.parseDouble(value);
        int deg = (int) (v / 100);
        double d = deg + (v - deg * 100) / 60.0;
        return "S".equals(hemisphere) || "W".equals(hemisphere) ? -d : d;
    }

    public String getRmc() {
        return rmc;
    }

    public String getGpgga() {
        return gpgga;
    }

    /** Keeps the "$GPGGA" sentence of this fix and reads its elevation (m). */
    public void setGpgga(String gpgga) {
        this.gpgga = gpgga;
        try {
            // Field 9 of $GPGGA is the altitude. A null sentence, a short one or a non-number
            // falls back to 10000.
            elevation = Double.parseDouble(gpgga.split(",")[9]);
        } catch (Exception e) {
            elevation = 10000;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public VLatLng getLatLng() {
        return new VLatLng(latitude, longitude, VLatLng.GPS_WGS84);
    }

    /** Speed in whole km/h. */
    public int getSpeed() {
        // Rounds, so 59.6 gives 60, while speed() truncates the same value to 59.
        return Math.round(floorSpeed);
    }

    public int speed() {
        return (int) floorSpeed;
    }

    /** "lat,lng" of a valid fix, else def. */
    public String getLocaticonFlag(String def) {
        return isValid ? String.format(Locale.US, "%.6f,%.6f", latitude, longitude) : def;
    }

    @Override
    public String toString() {
        return "GpsRmcInfo [" + rmc + "]";
    }
}
