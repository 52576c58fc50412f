/*
 * Reverse-geocodes a coordinate with the platform Geocoder into a VLocationInfo, filling country,
 * admin area, locality, sub-locality, street, first address line and feature name from the first
 * result. Both public entry points share geocode and then tag the result with a coordinate type:
 * transLocation copies it from the input, and transLocationByBaidu sets BD09. The coordinates are
 * passed to the Geocoder unchanged, and any failure or empty result yields null.
 */
package com.bririrex.app.sdk.utils;

import android.location.Address;
import android.location.Geocoder;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * 坐标 -> 地址 (系统地理编码, 在后台线程调用)
 */
public class GpsUtils {

    public static VLocationInfo transLocation(VLatLng latLng) {
        if (latLng == null) {
            return null;
        }
        // The configured app locale wins; the device default is used when none is set.
        VLocationInfo info = geocode(GlobalConfig.curLocale != null ? GlobalConfig.curLocale : Locale.getDefault(),
                latLng.latitude, latLng.longitude);
        if (info != null) {
            info.gpsType = latLng.gpsType;
        }
        return info;
    }

    public static VLocationInfo transLocationByBaidu(Locale locale, LatLng latLng) {
        VLocationInfo info = latLng == null ? null : geocode(locale, latLng.latitude, latLng.longitude);
        if (info != null) {
            info.gpsType = VLatLng.GPS_BD09;
        }
        return info;
    }

    private static VLocationInfo geocode(Locale locale, double lat, double lng) {
        try {
            // Only the single best match is requested.
            List<Address> list = new Geocoder(VApplication.getApplication(), locale).getFromLocation(lat, lng, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            VLocationInfo info = new VLocationInfo();
            info.latitude = lat;
            info.longitude = lng;
            info.country = StringUtils.removeNull(a.getCountryName());
            info.province = StringUtils.removeNull(a.getAdminArea());
            info.city = StringUtils.removeNull(a.getLocality());
            info.district = StringUtils.removeNull(a.getSubLocality());
            info.street = StringUtils.removeNull(a.getThoroughfare());
            info.address = StringUtils.removeNull(a.getAddressLine(0));
            // The feature name is added only when non-empty, so poiname may stay empty.
            if (!StringUtils.isEmpty(a.getFeatureName())) {
                info.poiname.add(a.getFeatureName());
            }
            return info;
        } catch (Exception e) {
            VLog.e("GpsUtils", "geocode", e);
            return null;
        }
    }
}
