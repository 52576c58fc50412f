/*
 * Violation report attached to a shared clip, with type, area, status, commit time, coordinates,
 * address and the reported vehicle. It is Serializable and read from JSON with unknown fields
 * ignored.
 */
package com.bririrex.app.sdk.bz.report.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 分享片段附带的违章举报信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrafficEvent implements Serializable {
    public int type;
    public int areaCode;
    public int status;
    public String wzdes;
    public long commitDate;
    public double latitude;
    public double longitude;
    public int gpsType;
    public String address;
    /**
     * Starts as an empty CarInfo, so callers get a non-null object when the JSON omits carInfo.
     */
    public CarInfo carInfo = new CarInfo();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CarInfo implements Serializable {
        public int type;        //0 小车，其余大车
        public String plate;
    }

    @JsonIgnore
    public String getShowAdress() {
        return address == null ? "" : address;
    }
}
