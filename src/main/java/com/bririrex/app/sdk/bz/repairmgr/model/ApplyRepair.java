/*
 * Jackson-bound repair request holding the device serial number, model, fault description, contact
 * phone and address; unknown JSON fields are skipped.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 维修申请
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplyRepair {
    public String sn;
    public String model;
    public String faultDes;
    public String phoneNo;
    public String address;
}
