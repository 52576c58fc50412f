/*
 * Describes one media resource of a story, with local and remote paths, timing and position. It
 * crosses Parcels as JSON through JsonParcelCreator, so @JsonIgnore fields such as latlng are
 * dropped, and getLatLng rebuilds the point from latitude, longitude and gpsType. clone is
 * shallow: the copy shares every reference field with the original.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;

/**
 * 故事中的一个资源：type 1 图片，2 视频，4 轨迹，17 维修图片，18 测速数据。以json形式在Parcel中传递
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResObj implements Cloneable, Parcelable {
    public long id;
    public int type;
    public String name;
    public String des;
    public String localPath;
    public String path;
    public String remotePath;
    public String remotePathH265;
    public String thumbPath;
    public String resourcePath;         //运动数据远程地址
    public String resourcePathLocal;
    public String averageColor;
    public String extend;
    public String location;
    public long createTime;
    public long occurrenceTime;
    public long duration;
    public int quality;
    public boolean isCompressed;
    public boolean isH265Video;
    public int srInfo = -200;
    public int srType;
    public int templateType;
    public int gpsType;
    /**
     * Both start at 999, outside the valid coordinate range, until formatLocation or JSON sets
     * them.
     */
    public double latitude = 999;
    public double longitude = 999;
    @JsonIgnore
    public VLatLng latlng;
    private String model;

    /** 用定位信息(为空时用默认坐标)填写资源的位置 */
    public static void formatLocation(ResObj obj, VLocationInfo locationInfo, VLatLng dftLatLng) {
        // Falls back to dftLatLng when there is no location info or the info has no point.
        // dftLatLng must then be non-null, since its fields are read directly.
        VLatLng latLng = locationInfo != null && locationInfo.getLatLng() != null ? locationInfo.getLatLng() : dftLatLng;
        obj.latlng = latLng;
        obj.latitude = latLng.latitude;
        obj.longitude = latLng.longitude;
        obj.gpsType = latLng.gpsType;
        // The address comes only from locationInfo, so using the fallback point leaves location as
        // an empty string.
        obj.location = locationInfo == null ? "" : locationInfo.getShortAdress(2, "·");
    }

    @JsonIgnore
    public VLatLng getLatLng() {
        // The cached latlng is preferred. After a JSON or parcel round trip it is null, and a new
        // point is built on every call.
        return latlng != null ? latlng : new VLatLng(latitude, longitude, gpsType);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /** 本地文件存在 */
    public boolean exists() {
        // False for a null or empty path; otherwise the file system is checked on each call.
        return !StringUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcelCreator.write(dest, this, "ResObj");
    }

    public static final Creator<ResObj> CREATOR = new JsonParcelCreator<ResObj>(ResObj.class, "ResObj") {
        @Override
        protected ResObj empty() {
            return new ResObj();
        }

        @Override
        public ResObj[] newArray(int size) {
            return new ResObj[size];
        }
    };

    @Override
    public ResObj clone() {
        try {
            // Field-by-field copy: strings are immutable, but latlng is shared with the original.
            return (ResObj) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
