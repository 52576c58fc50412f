package com.bririrex.app.sdk.bz.devnet.model;

/**
 * A bought data plan (amount in MB, date in ms).
 */
public class TrafficPurchaseOrder implements Comparable<TrafficPurchaseOrder> {
    public String packageName;
    public double packageAmount;
    public long ratePlanDate;

    public String getPackageName() {
        return packageName;
    }

    public double getPackageAmount() {
        return packageAmount;
    }

    public long getRatePlanDate() {
        return ratePlanDate;
    }

    /** Newest first. */
    @Override
    public int compareTo(TrafficPurchaseOrder other) {
        return Long.compare(other.ratePlanDate, ratePlanDate);
    }
}
