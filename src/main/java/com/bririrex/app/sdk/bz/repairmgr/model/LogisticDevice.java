/*
 * Ties a device serial number to the carrier company and tracking code used when the device is
 * sent in for repair.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 寄修设备的物流信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogisticDevice {
    public String sn;
    public String company;
    public String code;
}
