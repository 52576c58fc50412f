/*
 * Holds one APN setting as public string fields that all start as empty strings, with id starting
 * at -1. Equality and hashing cover only the ten connection fields from apnCode to protocol.
 * Records that differ only in id, country code, brand or operator therefore count as the same
 * setting. getName picks a display label, and isValid gates use on apnCode alone; id and isValid
 * are excluded from Jackson serialization.
 */
package com.bririrex.app.sdk.bz.devnet.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.Serializable;

/**
 * apn网络参数配置内容
 */
public class ApnConfig implements Serializable {
    /**
     * The value -1 means no identifier has been set; because equals ignores id, a stored copy and
     * a fresh copy of the same setting still compare equal.
     */
    @JsonIgnore
    public int id=-1;
    public String countryCode="";//所属国家代码
    public String brand="";//品牌名字
    public String operators="";//所属运营商
    public String apnCode="";
    public String apnType="";
    public String userName="";
    public String password="";
    public String authType="";
    public String proxy="";
    public String port="";
    public String mcc="";
    public String mnc="";
    public String protocol="";//apn网络协议类型

    /**
     * Each field check is null-safe: two nulls match, but null against non-null does not. The
     * first mismatch returns false, and protocol, checked last, decides the result directly.
     * getClass is compared rather than instanceof, so a subclass instance never equals a plain
     * ApnConfig.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {

            ApnConfig apnConfig = (ApnConfig) o;

            if (apnCode != null ? !apnCode.equals(apnConfig.apnCode) : apnConfig.apnCode != null) {
                return false;
            }
            if (apnType != null ? !apnType.equals(apnConfig.apnType) : apnConfig.apnType != null) {
                return false;
            }
            if (userName != null ? !userName.equals(apnConfig.userName) : apnConfig.userName != null) {
                return false;
            }
            if (password != null ? !password.equals(apnConfig.password) : apnConfig.password != null) {
                return false;
            }
            if (authType != null ? !authType.equals(apnConfig.authType) : apnConfig.authType != null) {
                return false;
            }
            if (proxy != null ? !proxy.equals(apnConfig.proxy) : apnConfig.proxy != null) {
                return false;
            }
            if (port != null ? !port.equals(apnConfig.port) : apnConfig.port != null) {
                return false;
            }
            if (mcc != null ? !mcc.equals(apnConfig.mcc) : apnConfig.mcc != null) {
                return false;
            }
            if (mnc != null ? !mnc.equals(apnConfig.mnc) : apnConfig.mnc != null) {
                return false;
            }
            return protocol != null ? protocol.equals(apnConfig.protocol) : apnConfig.protocol == null;
        }
        return false;
    }

    /**
     * Combines the same ten fields in the same order as equals, using 31 as the multiplier and 0
     * for null, so equal objects hash alike. A field added to one of the two methods must be added
     * to the other.
     */
    @Override
    public int hashCode() {
        int result = apnCode != null ? apnCode.hashCode() : 0;
        result = 31 * result + (apnType != null ? apnType.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (authType != null ? authType.hashCode() : 0);
        result = 31 * result + (proxy != null ? proxy.hashCode() : 0);
        result = 31 * result + (port != null ? port.hashCode() : 0);
        result = 31 * result + (mcc != null ? mcc.hashCode() : 0);
        result = 31 * result + (mnc != null ? mnc.hashCode() : 0);
        result = 31 * result + (protocol != null ? protocol.hashCode() : 0);
        return result;
    }

    /**
     * Returns brand when it is set and apnCode otherwise; for example, an empty brand with apnCode
     * "abc" gives "abc".
     */
    public String getName(){
        if (StringUtils.isEmpty(brand)){
            return apnCode;
        }

        return brand;
    }

    @Override
    public String toString() {
        return "ApnConfig{" +
                "id=" + id +
                ", countryCode='" + countryCode + '\'' +
                ", brand='" + brand + '\'' +
                ", operators='" + operators + '\'' +
                ", apnCode='" + apnCode + '\'' +
                ", apnType='" + apnType + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", authType='" + authType + '\'' +
                ", proxy='" + proxy + '\'' +
                ", port='" + port + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", protocol='" + protocol + '\'' +
                '}';
    }

    /**
     * Only apnCode is checked, so a config with user, password and proxy filled in but no apnCode
     * is still invalid.
     */
    @JsonIgnore
    public boolean isValid(){
        return !StringUtils.isEmpty(apnCode);
    }

}
