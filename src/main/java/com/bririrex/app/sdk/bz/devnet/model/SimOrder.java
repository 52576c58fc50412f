package com.bririrex.app.sdk.bz.devnet.model;

/**
 * An order of a data plan: to be paid with orderId, totalFee in yuan.
 */
public class SimOrder {
    public String orderId;
    public String tradeId;
    public double totalFee;
}
