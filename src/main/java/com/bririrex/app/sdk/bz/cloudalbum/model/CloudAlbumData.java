/*
 * Model for one cloud album record, filled from a server JSON object by parseJson. The record's
 * content field is itself a JSON string. parseJson parses that string for coordinates, the full
 * url and resType, then marks the record as video or image and builds the matching thumbnail URL
 * from the full url. alarmType is not parsed and is set by the caller.
 */
package com.bririrex.app.sdk.bz.cloudalbum.model;

import android.text.TextUtils;

import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.JsonAble;

import org.json.JSONObject;

/**
 * 云相册的相册model
 */

public class CloudAlbumData extends JsonAble {
    public static final int FRONT_IMG = 1;
    public static final int FRONT_VIDEO = 2;
    public static final int REAR_IMG = 3;
    public static final int REAR_VIDEO = 4;

    public long commitDate;
    public long reportTime;
    public long id;
    public long eventTime;
    public int alarmType;
    public String thumUrl;
    public String hdurl;
    public String videoUrl;
    public String url;
    public String localUrl;

    public int totalPage;

    public String location;

    public double latitude;
    public double longitude;
    public boolean isVideo = false;
    public int DATA_TYPE;
    public boolean isDownload;
    public int resType;
    public boolean isSelect;

    @Override
    public void parseJson(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            commitDate = object.optLong("commitDate");
            reportTime = object.optLong("reportTime");
            id = object.optLong("id");
            // If content is missing or not JSON, this throws and the empty catch leaves every
            // later field at its default, so thumUrl stays null while commitDate, reportTime and
            // id are already set.
            JSONObject contentObject = new JSONObject(object.optString("content"));
            // Coordinates arrive scaled by 100, so 3112 becomes 31.12; a missing value gives NaN.
            latitude = contentObject.optDouble("latitude") / 100;
            longitude = contentObject.optDouble("longitude") / 100;
            hdurl = contentObject.optString("url");
            resType = contentObject.optInt("resType");
            // resType 2、4 为视频
            if(resType == 2 || resType == 4) {
                // An empty url gives a null thumbnail on either branch.
                thumUrl = getVideoThumPic(hdurl);
                isVideo = true;
            } else {
                thumUrl = getImageThumPic(hdurl);
                isVideo = false;
            }
        } catch (Exception e) { }
    }

    @Override
    public String toJson() {
        return null;
    }

    /**
     * 云相册获取视频缩略图。
     */
    private String getVideoThumPic(String hdurl) {
        if (TextUtils.isEmpty(hdurl)) {
            return null;
        }
        // %2f is an encoded slash; the query asks for a JPEG frame at offset 1 sized 84 by 84.
        return hdurl + "?vframe%2fjpg%2foffset%2f1%2fw%2f84%2fh%2f84";
    }

    /**
     * 云相册获取图片缩略图。
     */
    private String getImageThumPic(String hdurl) {
        if (TextUtils.isEmpty(hdurl)) {
            return null;
        }
        // Appends a fixed 108 by 72 image view query to the full url.
        return hdurl + "?imageView2/1/w/108/h/72";
    }

    private String getLocationInfo(VLatLng vLatLng) {
        VLocationInfo locationInfo = GpsUtils.transLocation(vLatLng);
        // Returns the district only when one is found and non-empty; otherwise returns null.
        if (locationInfo != null && locationInfo.district != null) {
            if (!TextUtils.isEmpty(locationInfo.district)) {
                return locationInfo.district;
            }
        }
        return null;
    }
}
