/*
 * Server description of a downloadable resource package. Its uploadTime is compared with the last
 * stored download time to decide whether to fetch the package again.
 */
package com.bririrex.app.sdk.bz.resmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 服务器下发的资源包：resourceType 1 主题图标，3 产品资料；resourceStatus 1 有效
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceModel {
    public int errorCode;
    public int resourceType;
    public int resourceStatus;
    public String url;
    public long startTime;
    public long endTime;
    public long uploadTime;
}
