/*
 * Records one notice already read, keyed by device, show type and activity, or by order ids, so
 * the notice can be checked before it is shown again.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import java.util.Objects;
import java.util.Set;

/**
 * 已读过的延保活动提示(按设备、展示类型、活动或订单)
 */
public class WareActivityHaveReadBean {
    public String devUUid;
    public int showType;        //3 待支付订单
    public int activityId;
    public Set<String> orderIdList;

    /**
     * The device comparison is null-safe, so two null uuids count as equal.
     */
    public boolean isEquals(String devUUid, int showType, int activityId) {
        return Objects.equals(this.devUUid, devUUid) && this.showType == showType && this.activityId == activityId;
    }

    public boolean isEqualsOrderId(String orderId) {
        return orderIdList != null && orderIdList.contains(orderId);
    }
}
