/*
 * Car brand read from JSON with its series list, sorted by initial letter through compareTo; the
 * logo is resolved to a file in the local brand cache directory.
 */
package com.bririrex.app.sdk.bz.report.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车品牌；preName为首字母，logo下载到本地品牌目录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarBrand implements Comparable<CarBrand> {
    public String name;
    public String preName;
    public String logoPath;
    public List<CarSeries> series = new ArrayList<>();

    /** 按首字母排序 */
    @Override
    public int compareTo(CarBrand o) {
        // String.valueOf turns a null preName into the text "null", so a brand without an initial
        // sorts as if it began with n instead of throwing.
        return String.valueOf(preName).compareToIgnoreCase(String.valueOf(o.preName));
    }

    @JsonIgnore
    public String getShowLogoPath() {
        return StorageMgr.CACHE_TEMP_CAR_BRAND + FileUtils.getFileName(logoPath);
    }
}
