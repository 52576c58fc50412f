package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 挪车二维码校验结果；errorCode -1 请求失败，-2 二维码无效
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QRCodeCheckCode implements Serializable {
    private long id;
    private String secret;
    private String key;
    private boolean isBinded;
    private boolean isBindMe;
    private int errorCode;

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
