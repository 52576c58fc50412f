package com.bririrex.app.sdk.bz.devnet.model;

/**
 * Where a new SIM card is sent: type 1 for a card to send, 0 for a plan only.
 */
public class SimOrderAddrInfo {
    public int type;
    public String realName;
    public String phoneNo;
    public String addr;
    public String ratePlanCode;
}
