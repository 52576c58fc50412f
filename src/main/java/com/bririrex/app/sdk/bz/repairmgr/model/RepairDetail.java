/*
 * Repair order detail read from JSON, with status, apply time, fault text and images, rejection
 * reason and return shipping data.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 维修单详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RepairDetail {
    public String code;
    public int status;
    public long applyTime;
    public String faultDes;
    /**
     * Jackson reads this as a list of Img objects; it stays null when the JSON has no faultImg,
     * because the field has no initial value.
     */
    public List<Img> faultImg;
    public String reason;           //拒绝原因
    public String logisticsCompany;
    public String logisticsCode;
}
