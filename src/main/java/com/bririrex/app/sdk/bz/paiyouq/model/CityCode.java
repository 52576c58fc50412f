/*
 * Truncates a six-digit area code to city or province level by zeroing its trailing digits.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

/**
 * 城市编码：服务器的地区码为6位行政区划码，withCity为true时取到市级(后两位置0)
 */
public class CityCode {
    public static long getCityCodeFromSeverData(int areaCode, boolean withCity) {
        // Integer division drops the digits: 440305 gives 440300 with withCity, and 440000
        // without.
        return withCity ? areaCode / 100 * 100L : areaCode / 10000 * 10000L;
    }
}
