/*
 * Holds one device's repair and warranty data as public fields that callers fill in directly, and
 * is Serializable so it can be passed or stored whole. getDecryptSn gives the serial number in
 * readable form, and getMatchDay derives a span from three of the time fields.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import android.text.TextUtils;

import com.bririrex.app.sdk.utils.AESCrypt;

import java.io.Serializable;

public class Repair implements Serializable {
    private static final long serialVersionUID        = -4685674240669839661L;
    public String uuid;
    public String name;
    public String model;
    public Quality quality;
    public int     checkStatus;
    public int     source;
    public String  sn;
    public long    warrantyTime;
    public boolean isBuyWarranty;
    public int     status;
    public int     warrantyStatus;
    public long    matchTime;
    public long    warrantyRemainTime;
    public boolean applyStatus;
    public int popReminderStatus;

    /**
     * Returns "" for a null or empty sn; a value of 20 characters or fewer is returned as it is,
     * and anything longer goes through AESCrypt.decrypt.
     */
    public String getDecryptSn() {
        if(TextUtils.isEmpty(sn)){
            return "";
        }
        // long values are stored encrypted
        if(sn.length()>20){
            return AESCrypt.decrypt(sn);
        }
        return sn;
    }

    /**
     * The result is warrantyTime minus warrantyRemainTime minus matchTime with no unit conversion,
     * so it is in whatever unit those fields use; for example 1000 - 300 - 200 gives 500.
     */
    public long getMatchDay() {
        return warrantyTime - warrantyRemainTime - matchTime;
    }

    public String getSn() {
        return sn;
    }

    @Override
    public String toString() {
        return "Repair{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", model='" + model + '\'' +
                ", quality=" + quality +
                ", checkStatus=" + checkStatus +
                ", source=" + source +
                ", sn='" + sn + '\'' +
                ", warrantyTime=" + warrantyTime +
                ", isBuyWarranty=" + isBuyWarranty +
                ", status=" + status +
                ", warrantyStatus=" + warrantyStatus +
                ", matchTime=" + matchTime +
                ", warrantyRemainTime=" + warrantyRemainTime +
                ", applyStatus=" + applyStatus +
                ", popReminderStatus=" + popReminderStatus +
                '}';
    }
}
