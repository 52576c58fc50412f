package com.bririrex.app.sdk.bz.devnet.model;

/**
 * The token that binds the account to the messaging service's notifications.
 */
public class WechatToken {
    public String token;
    public long expireTime;
}
