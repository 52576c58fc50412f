package com.bririrex.app.sdk.bz.devnet.model;

import com.bririrex.app.sdk.bz.shopping.model.WareActivityInfo;

import java.util.List;

/**
 * A data plan on sale for a SIM card (prices in yuan, flow in MB, duration in days); mode 1 is
 * a new plan.
 */
public class SimFlowPackage implements Comparable<SimFlowPackage> {
    public long id;
    public String ratePlanCode;
    public String packageName;
    public int category;
    public int type;
    public int mode;
    public double flow;
    public int duration;
    public double price;
    public double salePrice;
    public double originPrice;
    public double discountPrice;
    public int discount;
    public int point;
    public double pointDisCountFee;
    public double salePointDisCountFee;
    public String effectDate;
    public String dlginfo;
    public String useinfo;
    public List<WareActivityInfo> activityInfos;

    /** The running activity with the best price, or null. */
    public WareActivityInfo getProperActivityInfo() {
        if (activityInfos == null || activityInfos.isEmpty()) {
            return null;
        }
        return activityInfos.get(0);
    }

    /** Cheaper first. */
    @Override
    public int compareTo(SimFlowPackage other) {
        return Double.compare(price, other.price);
    }
}
