/*
 * Holds a user's private identity details (real name, ID card number and plate number) for one-tap
 * reports, with two completeness checks and Parcel support so the object can travel between
 * Android components. Unknown JSON fields are ignored when it is read from server data.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bririrex.app.sdk.utils.StringUtils;

/**
 * 用户隐私资料(一键举报用)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecrecyInfo implements Parcelable {
    public String realName;
    public String idCardNo;
    public String plateNumber;

    public SecrecyInfo() {
    }

    /** 填了姓名或证件号 */
    @JsonIgnore
    public boolean isValid() {
        // Loose check: one of name or ID number is enough; the plate number plays no part here.
        return !StringUtils.isEmpty(realName) || !StringUtils.isEmpty(idCardNo);
    }

    /** 姓名、证件号、车牌都已填写 */
    @JsonIgnore
    public boolean isStrictValid() {
        // Strict check: every one of the three fields must be non-empty, so a record can pass
        // isValid yet fail this.
        return !StringUtils.isEmpty(realName) && !StringUtils.isEmpty(idCardNo) && !StringUtils.isEmpty(plateNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, field for
        // field.
        dest.writeString(realName);
        dest.writeString(idCardNo);
        dest.writeString(plateNumber);
    }

    protected SecrecyInfo(Parcel in) {
        realName = in.readString();
        idCardNo = in.readString();
        plateNumber = in.readString();
    }

    public static final Creator<SecrecyInfo> CREATOR = new Creator<SecrecyInfo>() {
        @Override
        public SecrecyInfo createFromParcel(Parcel in) {
            return new SecrecyInfo(in);
        }

        @Override
        public SecrecyInfo[] newArray(int size) {
            return new SecrecyInfo[size];
        }
    };
}
