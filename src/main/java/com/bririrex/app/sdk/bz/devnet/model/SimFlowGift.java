package com.bririrex.app.sdk.bz.devnet.model;

/**
 * The free plan that comes with a SIM card.
 */
public class SimFlowGift {
    public static final int RATE_PLAN_TYPE_MONTHS = 1;
    public int freeRatePlan;
    public int freeMonths;
    public int freeDays;
    public int ratePlanType;
}
