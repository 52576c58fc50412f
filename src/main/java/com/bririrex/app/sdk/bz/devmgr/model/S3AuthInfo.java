package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * Cloud storage bucket account the camera uploads to.
 */
public class S3AuthInfo {
    public String bucket;
    public String accessKey;
    public String secretAccessKey;
    public String syncTime;
    public int syncTimeZone;
    public String syncTimeZoneId;
}
