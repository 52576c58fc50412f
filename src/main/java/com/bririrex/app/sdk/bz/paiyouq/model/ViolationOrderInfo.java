/*
 * Jackson-mapped, serializable violation-handling order whose equality and hash rest only on
 * orderId.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * 违章代办订单；status 2 已办结，3 退款申请中，4 已退款
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViolationOrderInfo implements Serializable {
    public String orderId;
    public String plate;
    public int status;
    public double userPayNum;
    public long createTime;

    @JsonIgnore
    public boolean isOrderComplete() {
        // Only status 2 counts as complete; 3 (refund requested) and 4 (refunded) give false.
        return status == 2;
    }

    @Override
    public boolean equals(Object o) {
        // Two orders with the same orderId are equal whatever their status or price, and two null
        // ids are also equal, matching hashCode, which gives 0 for null.
        return o instanceof ViolationOrderInfo && Objects.equals(orderId, ((ViolationOrderInfo) o).orderId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(orderId);
    }
}
