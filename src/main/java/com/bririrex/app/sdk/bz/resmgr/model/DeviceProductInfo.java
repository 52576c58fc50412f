/*
 * One series of on-sale products. Info holds each product's name, icon, link, series and weight,
 * and the same type is used for discontinued items in DeviceProduct.
 */
package com.bririrex.app.sdk.bz.resmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 一个系列的在售产品
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceProductInfo {
    public String series;
    public List<Info> products;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Info {
        public String name;
        public String icon;
        public String link;
        public String series;
        public int weight;
    }
}
