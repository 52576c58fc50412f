/*
 * Parcelable holder for a ware configuration file path and its WareOSType type. The parcel
 * constructor, readFromParcel and writeToParcel all use the same order, file then type, and must
 * keep matching or the fields would swap on the other side.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ware.constant.WareOSType;
import com.bririrex.app.sdk.utils.VLog;

public class WareConfigFileBean implements Parcelable {

    private String file;

    @WareOSType
    private int type;

    public WareConfigFileBean() {
    }


    /**
     * Passes the stored path through cloudMgr.replaceDataCdnPath and logs the result on each call;
     * the raw field, not this rewritten value, is what gets parcelled.
     */
    public String getFile() {
        String cdnFile = AppLib.getInstance().cloudMgr.replaceDataCdnPath(file);
        VLog.v("WareConfigFileBean", "cdn file:" + cdnFile);
        return cdnFile;
    }

    @WareOSType
    public int getType() {
        return type;
    }


    /**
     * Rebuilds instances through the protected parcel constructor, which reads in the order
     * writeToParcel writes.
     */
    public static final Creator<WareConfigFileBean> CREATOR = new Creator<WareConfigFileBean>() {
        @Override
        public WareConfigFileBean createFromParcel(Parcel source) {
            return new WareConfigFileBean(source);
        }

        @Override
        public WareConfigFileBean[] newArray(int size) {
            return new WareConfigFileBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites both fields of an existing instance, in the same order as the parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.file = source.readString();
        this.type = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.file);
        dest.writeInt(this.type);
    }

    protected WareConfigFileBean(Parcel in) {
        this.file = in.readString();
        this.type = in.readInt();
    }
}
