/*
 * Maps parsed JSON to the regions that support traffic reports: each entry pairs a plate prefix
 * with its list of cities.
 */
package com.bririrex.app.sdk.bz.usermgr.model.traffic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持交通举报的地区：车牌前缀与对应城市
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrafficSupportArea {
    /**
     * Starts empty so the getter returns a list even when the JSON has no commonCar; a setter
     * given null replaces it with null.
     */
    private List<CommonCarBean> commonCar = new ArrayList<>();

    public List<CommonCarBean> getCommonCar() {
        return commonCar;
    }

    public void setCommonCar(List<CommonCarBean> commonCar) {
        this.commonCar = commonCar;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommonCarBean {
        private String prefix;
        /**
         * Also starts empty for entries that come without citys.
         */
        private List<String> citys = new ArrayList<>();

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public List<String> getCitys() {
            return citys;
        }

        public void setCitys(List<String> citys) {
            this.citys = citys;
        }
    }
}
