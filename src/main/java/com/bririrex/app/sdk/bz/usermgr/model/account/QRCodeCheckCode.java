/*
 * Carries a QR code check result that arrives as JSON through Jackson's accessors and can be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * form a pair: they write and read the same six fields in the same order, with the two booleans
 * encoded as the ints 1 and 0. Any field that is added or reordered must change both together.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 挪车二维码校验结果；errorCode -1 请求失败，-2 二维码无效
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QRCodeCheckCode implements Parcelable {
    private long id;
    private String secret;
    private String key;
    private boolean isBinded;
    private boolean isBindMe;
    private int errorCode;

    /** The scan hands it to the bind screen as a parcelable extra (extra_qrcode_check_code). */
    public static final Creator<QRCodeCheckCode> CREATOR = new Creator<QRCodeCheckCode>() {
        @Override
        public QRCodeCheckCode createFromParcel(Parcel in) {
            // Built with the no-argument constructor and filled by direct field access, bypassing
            // the setters. The reads must follow writeToParcel's order: long, string, string, int,
            // int, int.
            QRCodeCheckCode c = new QRCodeCheckCode();
            c.id = in.readLong();
            c.secret = in.readString();
            c.key = in.readString();
            // Any non-zero int restores true, matching the 1 written for true.
            c.isBinded = in.readInt() != 0;
            c.isBindMe = in.readInt() != 0;
            c.errorCode = in.readInt();
            return c;
        }

        @Override
        public QRCodeCheckCode[] newArray(int size) {
            return new QRCodeCheckCode[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(secret);
        dest.writeString(key);
        dest.writeInt(isBinded ? 1 : 0);
        dest.writeInt(isBindMe ? 1 : 0);
        dest.writeInt(errorCode);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Jackson derives the property names isBinded and isBindMe from these is-prefixed accessor
     * pairs.
     */
    public boolean isIsBinded() {
        return isBinded;
    }

    public void setIsBinded(boolean isBinded) {
        this.isBinded = isBinded;
    }

    public boolean isIsBindMe() {
        return isBindMe;
    }

    public void setIsBindMe(boolean isBindMe) {
        this.isBindMe = isBindMe;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
