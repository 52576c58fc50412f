/*
 * One violation type a city accepts for reports, with its description and its reward value and
 * count.
 */
package com.bririrex.app.sdk.bz.report.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 城市的违章举报类型及奖励
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrafficRule {
    public int type;
    public String wzDes;
    public int rewardValue;
    public int rewardNum;
}
