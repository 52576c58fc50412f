// Stand-in for the Baidu location SDK (host not rebuilt): reports the fix set in a system property.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reports the fix given in the system property "baidu.location" as
 * "latitude,longitude[,direction[,country,province,city,address]]" (in the option's coordinate
 * type): once per start, or every scan span while started. Without a parseable property it
 * reports TypeServerError after the option's time-out, as it does until the privacy agreement
 * is set. Devices-only mode reports it as a GPS fix,
 * the other modes as a network fix.
 */
public class LocationClient {
    public static final String PROPERTY = "baidu.location";
    private static boolean agreePrivacy;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastKnownLocation;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            if (location.getLocType() != BDLocation.TypeServerError) {
                lastKnownLocation = location;
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(report, System.getProperty(PROPERTY) == null ? option.timeOut : 0);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public BDLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.setCoorType(option.coorType);
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        String[] fields = agreePrivacy ? System.getProperty(PROPERTY, "").split(",") : new String[0];
        try {
            location.setLatitude(Double.parseDouble(fields[0].trim()));
            location.setLongitude(Double.parseDouble(fields[1].trim()));
        } catch (RuntimeException e) {
            location.setLatitude(Double.MIN_VALUE);
            location.setLongitude(Double.MIN_VALUE);
            location.setLocType(BDLocation.TypeServerError);
            return location;
        }
        location.setLocType(option.locationMode == LocationClientOption.LocationMode.Device_Sensors
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        location.setRadius(10f);
        if (option.needDeviceDirect && fields.length > 2) {
            location.setDirection(Float.parseFloat(fields[2].trim()));
        }
        if (option.isNeedAddress && fields.length > 6) {
            location.setAddress(fields[3].trim(), fields[4].trim(), fields[5].trim(), fields[6].trim());
        }
        return location;
    }
}
