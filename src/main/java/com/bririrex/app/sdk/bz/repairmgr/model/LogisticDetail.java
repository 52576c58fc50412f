/*
 * Shipping record read from JSON, holding the carrier company, tracking code and a status string;
 * extra fields are ignored.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 物流详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogisticDetail {
    public String company;
    public String code;
    public String status;
}
