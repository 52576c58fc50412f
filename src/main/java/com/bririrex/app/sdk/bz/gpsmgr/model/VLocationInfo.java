/*
 * Holds one located place as coordinates plus address parts. Each part defaults to an empty
 * string, so the display builders can concatenate parts and test isEmpty without null checks. The
 * BDLocation constructor stores the coordinates as BD09 and fills country, province, city and
 * address, leaving district, street and poiname empty. toJSONObject writes every field except
 * poiname.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.baidu.location.BDLocation;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A located place: coordinates (gpsType as in VLatLng) and its address.
 */
public class VLocationInfo implements java.io.Serializable {
    public double latitude;
    public double longitude;
    public int gpsType;
    public String country = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String street = "";
    public String address = "";
    public List<String> poiname = new ArrayList<>();

    public VLocationInfo() {
    }

    public VLocationInfo(BDLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        gpsType = VLatLng.GPS_BD09;
        // nonNull keeps the no-null rule, since the isEmpty calls below would throw on a null
        // part.
        country = nonNull(location.getCountry());
        province = nonNull(location.getProvince());
        city = nonNull(location.getCity());
        address = nonNull(location.getAddrStr());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public VLatLng getLatLng() {
        return new VLatLng(latitude, longitude, gpsType);
    }

    public boolean isAddressValid() {
        return !city.isEmpty() || !address.isEmpty();
    }

    public String getAddress() {
        // When address is empty the parts are joined with no separator, e.g. province "A", city
        // "B" and empty district and street give "AB".
        return address.isEmpty() ? province + city + district + street : address;
    }

    /** The first count parts of "province city district", joined by split. */
    public String getShortAdress(int count, String split) {
        StringBuilder sb = new StringBuilder();
        String last = "";
        for (String part : new String[]{province, city, district}) {
            // A part equal to the last one taken is skipped, so a city named like its province
            // appears once; with count 2, split "·" and parts A, A, C the result is "A·C".
            if (count > 0 && !part.isEmpty() && !part.equals(last)) {
                // The separator goes only between parts, never before the first.
                sb.append(sb.length() == 0 ? "" : split).append(part);
                last = part;
                count--;
            }
        }
        return sb.toString();
    }

    public String getShortPosition() {
        // The first POI name is preferred over district and street.
        if (!poiname.isEmpty()) {
            return city + poiname.get(0);
        }
        return city + district + street;
    }

    public String toLocation() {
        return getShortAdress(2, "·");
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            obj.put("gpsType", gpsType);
            obj.put("country", country);
            obj.put("province", province);
            obj.put("city", city);
            obj.put("district", district);
            obj.put("street", street);
            obj.put("address", address);
        } catch (Exception ignored) {
        }
        return obj;
    }
}
