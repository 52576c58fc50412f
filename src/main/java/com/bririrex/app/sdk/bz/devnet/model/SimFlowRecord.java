package com.bririrex.app.sdk.bz.devnet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data used in one month ("yyyy-MM") and the plans bought in it.
 */
public class SimFlowRecord {
    public String month;
    public double usageFlow;
    public List<FlowBuyRecord> ratePlan = new ArrayList<>();

    public static class FlowBuyRecord {
        /** 1 yearly plan paid monthly, 2 add-on plan */
        public int ratePlanType;
        /** KB */
        public double ratePlanFlow;
    }

    /** Newest month first; returns list. */
    public static ArrayList<SimFlowRecord> sort(ArrayList<SimFlowRecord> list) {
        Collections.sort(list, (a, b) -> String.valueOf(b.month).compareTo(String.valueOf(a.month)));
        return list;
    }
}
