/*
 * Builds one live sample from a pushed message and always passes it to
 * TrackService.onRealTrackData as a sensor sample, a GPS fix and a track event, any of which may
 * be null.
 */
package com.bririrex.app.sdk.bz.gpsmgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live track data the camera pushes: {"sportdata":"$SENSOR,..."|"$GSENSOR,..."|"$GPSEVT,...",
 * "gpsarr":["$GPRMC,...","$GPGGA,..."]}.
 */
public class TrackMsgHandlerHelper {

    public void mailSportPointData(Device dev, JSONObject json) {
        GpsRmcInfo gps = null;
        JSONArray arr = json.optJSONArray("gpsarr");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String line = arr.optString(i);
                // Each $GPRMC starts a new fix, so the last one in the array wins. A $GPGGA adds
                // elevation to the latest fix before it and is ignored when no fix came first.
                if (line.startsWith("$GPRMC")) {
                    gps = new GpsRmcInfo(line);
                } else if (line.startsWith("$GPGGA") && gps != null) {
                    gps.setGpgga(line);
                }
            }
        }
        SensorDatas sensor = null;
        TrackPointData point = null;
        // optString gives "" when "sportdata" is absent, which yields neither a sensor sample nor
        // an event.
        String sport = json.optString("sportdata");
        if (sport.startsWith("$GSENSOR")) {
            sensor = new SensorDatas(sport);
        } else if (!sport.isEmpty()) {
            point = new TrackPointData();
            point.originalFlag = sport;
            point.devBssid = dev == null ? null : dev.bssid;
            if (gps != null) {
                point.time = gps.time;
                point.latitude = gps.getLatitude();
                point.longitude = gps.getLongitude();
                point.speed = gps.getSpeed();
                point.elevation = gps.elevation;
            }
        }
        // The sensor sample is attached to the fix, and a fix without one gets null.
        if (gps != null) {
            gps.sensorDatas = sensor;
        }
        AppLib.getInstance().trackMgr.onRealTrackData(sensor, gps, point);
    }
}
