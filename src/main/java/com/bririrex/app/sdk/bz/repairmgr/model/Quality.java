/*
 * Snapshot of a device's warranty or repair-order state, read from JSON with unknown fields
 * ignored. It implements Serializable so the whole object can be passed as a serialized value.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 设备当前的质保/维修单状态
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Quality implements Serializable {
    public String code;             //维修单号
    public int status;
    public String des;
    public String question;
    public String reason;
    public long time;
    public long processRemainTime;  //自动关闭剩余时间(毫秒)
    public String logisticsCompany;
    public String logisticsCode;
}
